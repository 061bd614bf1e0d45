/*
 * Thin wrapper over android.util.Log that writes every message under one tag. A Throwable is
 * logged with its stack trace and an empty message, other objects by toString, and null as the
 * text "null".
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

public class AfuLogger {

    private static final String TAG = "Afu_log";

    public static void logDebug(Object str) {
        Log.d(TAG, str == null ? "null" : str.toString());
    }

    public static void logWarning(Object str) {
        if (str instanceof Throwable) {
            Log.w(TAG, "", (Throwable) str);
        } else {
            Log.w(TAG, str == null ? "null" : str.toString());
        }
    }

    public static void logError(Object str) {
        if (str instanceof Throwable) {
            Log.e(TAG, "", (Throwable) str);
        } else {
            Log.e(TAG, str == null ? "null" : str.toString());
        }
    }
}
