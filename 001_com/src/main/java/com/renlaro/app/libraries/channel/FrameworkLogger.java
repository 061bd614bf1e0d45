package com.renlaro.app.libraries.channel;

import android.util.Log;

/**
 * Logging is gated on the static FrameworkConfig.logEnabled, which is false until a config enables
 * it.
 */
public class FrameworkLogger {

    public static void debug(String tag, String message) {
        if (FrameworkConfig.logEnabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (FrameworkConfig.logEnabled) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (FrameworkConfig.logEnabled) {
            Log.w(tag, message);
        }
    }


    public static void error(String tag, String message) {
        if (FrameworkConfig.logEnabled) {
            Log.e(tag, message);
        }
    }
}
