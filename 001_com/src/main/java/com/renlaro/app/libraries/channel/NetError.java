package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

/**
 * A failed request's code and message, and the text to show the user for it.
 */
public class NetError {

    private final String code;
    private final String message;

    private NetError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static NetError create(String code, String message) {
        return new NetError(code, message);
    }

    /**
     * The server's message, or the code when the server gave none.
     */
    public String getDisplayMessage() {
        return TextUtils.isEmpty(message) ? "请求失败(" + code + ")" : message;
    }
}
