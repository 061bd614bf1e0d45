package com.renlaro.app.libraries.channel;

/**
 * An image failed to load.
 */
public class FailureEvent {
    private final String url;
    private final Throwable cause;

    public FailureEvent(String url, Throwable cause) {
        this.url = url;
        this.cause = cause;
    }

    public String getUrl() {
        return url;
    }

    public Throwable getCause() {
        return cause;
    }
}
