/*
 * Fixed code-and-message pairs reported when initialization fails; the private constructor limits
 * instances to the four constants declared here.
 */
package com.renlaro.app.libraries.channel;

/**
 * 初始化时的错误码和错误消息
 */
public class InitErrorCode {

    /**
     * 返回的错误Code
     */
    private final int code;

    /**
     * 错误消息
     */
    private final String message;

    /**
     * Private, so instances can be compared by identity as well as by getCode().
     */
    private InitErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static final InitErrorCode APP_MISSING = new InitErrorCode(20191030, "无法获取application对象，请检查传入参数");

    public static final InitErrorCode APP_ID_MISSING = new InitErrorCode(20191031, "appId缺失，请检查初始化传入参数正确性");

    public static final InitErrorCode SDK_INIT_FAILED = new InitErrorCode(20191032, "初始化SDK失败");

    public static final InitErrorCode API_INIT_FAILED = new InitErrorCode(20191033, "初始化接口失败");

}
