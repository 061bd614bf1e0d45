/*
 * Defines plain int error codes 1 to 10 and a few ImErrorCode constants that pair a code with a
 * user-facing message.
 */
package com.renlaro.app.libraries.channel;

public class ImErrorCode {

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;

    /**
     * Codes 2 to 9 have ints but no ImErrorCode instance.
     */
    public static final ImErrorCode ERROR_1 = new ImErrorCode(CODE_1, "不支持的消息");
    public static final ImErrorCode ERROR_10 = new ImErrorCode(CODE_10, "发送过于频繁，请稍候再试");
    /**
     * Codes 11 to 13 exist only as instances, with no matching int constant.
     */
    public static final ImErrorCode ERROR_11 = new ImErrorCode(11, "无效用户ID，请登录后再试");
    public static final ImErrorCode NOT_FOUND_MESSAGE = new ImErrorCode(12, "NOT_FOUND_MESSAGE ");
    public static final ImErrorCode NOT_FOUND_CONVERSATION = new ImErrorCode(13, "NOT_FOUND_CONVERSATION ");

    private int code;
    private String message;

    /**
     * The private constructor means the static constants are the only instances.
     */
    private ImErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives the code as text for string-typed error APIs, so ERROR_10 returns "10".
     */
    public String getCodeString() {
        return String.valueOf(code);
    }

    public String getMessage() {
        return message;
    }
}
