package cn.gardero.accountsdk.library.network.common;

/**
 * Message texts of the account SDK's local error codes (-1: SDK not set up, -2: not logged in,
 * -3: login type not supported, -9999: no login info).
 */
public class ErrorCode {

    public static String getMessage(int code) {
        switch (code) {
            case -1:
                return "账号SDK未初始化";
            case -2:
                return "用户未登录";
            case -3:
                return "不支持的登录方式";
            case -9999:
                return "登录信息不存在";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
