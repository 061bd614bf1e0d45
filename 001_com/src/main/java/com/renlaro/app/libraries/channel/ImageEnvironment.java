package com.renlaro.app.libraries.channel;

/**
 * Stand-in for the image library's environment set-up (not served): nothing to set up.
 */
public final class ImageEnvironment {
    private ImageEnvironment() {
    }

    public static void setup() {
    }
}
