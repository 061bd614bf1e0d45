package com.renlaro.app.libraries.channel;

/**
 * Codec of the gateway's hidden keys. It decodes nothing here: the key stays unset and the secure
 * channel's own failure path runs.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    public static String decode(String hidden) {
        return null;
    }
}
