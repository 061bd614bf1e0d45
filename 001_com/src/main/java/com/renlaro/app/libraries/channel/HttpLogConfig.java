package com.renlaro.app.libraries.channel;

import android.util.Log;

/**
 * Log switch of the HTTP request code: messages are printed only in debug mode.
 */
public final class HttpLogConfig {

    private static final String TAG = "HttpRequest";
    private static volatile boolean debug;

    private HttpLogConfig() {
    }

    public static void setDebug(boolean debug) {
        HttpLogConfig.debug = debug;
    }

    public static void log(Object... parts) {
        if (debug) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                sb.append(part);
            }
            Log.d(TAG, sb.toString());
        }
    }

    public static void logError(Throwable t) {
        if (debug) {
            Log.w(TAG, t);
        }
    }
}
