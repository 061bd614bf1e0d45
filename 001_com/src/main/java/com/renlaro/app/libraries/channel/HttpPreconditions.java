package com.renlaro.app.libraries.channel;

/**
 * Argument checks of the HTTP clients.
 */
public final class HttpPreconditions {

    private HttpPreconditions() {
    }

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " == null");
        }
        return value;
    }
}
