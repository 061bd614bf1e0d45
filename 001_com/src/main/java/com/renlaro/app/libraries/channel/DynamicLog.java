/*
 * Writes log lines under one fixed tag. The enabled switch silences only debug and info; warnings
 * and errors always reach logcat.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

class DynamicLog {

    static boolean enabled;

    private static final String TAG = "dynamic_loader";

    public static void logDebug(Object message, Object... params) {
        if (enabled) {
            Log.d(TAG, toMessage(message, params));
        }
    }

    public static void logInfo(Object message, Object... params) {
        if (enabled) {
            Log.i(TAG, toMessage(message, params));
        }
    }

    public static void logWarn(Object message, Object... params) {
        // A Throwable is logged with an empty message so that its stack trace is kept, and any
        // params are ignored in that case.
        if (message instanceof Throwable) {
            Log.w(TAG, "", (Throwable) message);
        } else {
            Log.w(TAG, toMessage(message, params));
        }
    }

    public static void logError(Object message, Object... params) {
        if (message instanceof Throwable) {
            Log.e(TAG, "", (Throwable) message);
        } else {
            Log.e(TAG, toMessage(message, params));
        }
    }

    private static String toMessage(Object message, Object... params) {
        String msg = message == null ? "null" : message.toString();

        return formatMessage(msg, params);
    }

    private static String formatMessage(String msg, Object... params) {

        if (msg == null) {
            return "";
        }

        // Formats only when arguments are given, so "100%" logged without params stays as it is.
        // If formatting fails, a warning is logged and the raw message is returned.
        if (params != null && params.length > 0) {
            try {
                msg = String.format(msg, params);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }

        return msg;
    }

}
