package com.renlaro.app.libraries.channel;

/**
 * An image load started.
 */
public class StartEvent {
    public final String url;

    public StartEvent(String url) {
        this.url = url;
    }
}
