package com.renlaro.app.libraries.channel;

import android.content.Context;

/**
 * Stand-in for the image library's cache and loader set-up (not served): nothing to set up.
 */
public final class ImageInitializer {
    private ImageInitializer() {
    }

    public static void setup(Context context) {
    }

    public static void finishSetup() {
    }
}
