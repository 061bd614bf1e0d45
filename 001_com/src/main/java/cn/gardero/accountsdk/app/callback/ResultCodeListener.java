/*
 * Receives a single result code: 100 for login, 101 for register and 102 for user cancel.
 */
package cn.gardero.accountsdk.app.callback;

/**
 * 统一处理登录结果码
 *
 */
public interface ResultCodeListener {
    /**
     * 登录成功
     */
    int CODE_LOGIN = 100;
    /**
     * 注册成功
     */
    int CODE_REGISTER = 101;
    /**
     * 用户取消
     */
    int CODE_CANCEL = 102;

    void onResultCode(int code);
}
