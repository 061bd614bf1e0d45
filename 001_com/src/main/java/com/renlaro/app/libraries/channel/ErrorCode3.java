/*
 * Fixed set of SDK error codes, each pairing a numeric code with a Chinese message; the private
 * constructor means only these four constants exist.
 */
package com.renlaro.app.libraries.channel;

public class ErrorCode3 {
    public static final ErrorCode3 ERR_NO_APPLICATION = new ErrorCode3(20191030, "无法获取application对象，请检查传入参数");
    public static final ErrorCode3 ERR_NO_APP_ID = new ErrorCode3(20191031, "appId缺失，请检查初始化传入参数正确性");
    public static final ErrorCode3 ERR_INIT_SDK_FAILED = new ErrorCode3(20191032, "初始化SDK失败");
    public static final ErrorCode3 ERR_INIT_API_FAILED = new ErrorCode3(20191033, "初始化接口失败");
    /**
     * Both fields are final, so each constant never changes.
     */
    private final int code;
    private final String message;

    private ErrorCode3(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
