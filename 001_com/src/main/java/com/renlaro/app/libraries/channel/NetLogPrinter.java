/*
 * Forwards NetLog.Logger calls to ImLog under the fixed tag "NetLog", converting Object messages
 * with String.valueOf. Levels do not map one to one: info and fatal go to error, debugText goes to
 * verbose, and infoText goes to debug. isEnabled reports false.
 */
package com.renlaro.app.libraries.channel;

/**
 * Routes network log calls to ImLog under one tag, with each level mapped to a logging level.
 */
public class NetLogPrinter implements NetLog.Logger {
    private static final String TAG = "NetLog";

    @Override
    public void verbose(Object message, Object... args) {
        // A null message becomes the text "null" through String.valueOf(Object).
        ImLog.verbose(TAG, String.valueOf(message), args);
    }

    @Override
    public void debug(Object message, Object... args) {
        ImLog.debug(TAG, String.valueOf(message), args);
    }

    @Override
    public void warn(Object message, Object... args) {
        ImLog.warn(TAG, String.valueOf(message), args);
    }

    @Override
    public void info(Object message, Object... args) {
        ImLog.error(TAG, String.valueOf(message), args);
    }

    @Override
    public void verboseText(String message, Object... args) {
        ImLog.verbose(TAG, message, args);
    }

    @Override
    public void debugText(String message, Object... args) {
        ImLog.verbose(TAG, message, args);
    }

    @Override
    public void infoText(String message, Object... args) {
        ImLog.debug(TAG, message, args);
    }

    @Override
    public void warnText(String message, Object... args) {
        ImLog.warn(TAG, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        ImLog.error(TAG, message, args);
    }

    @Override
    public void fatal(String message, Object... args) {
        ImLog.error(TAG, message, args);
    }

    /**
     * Returns false unconditionally; what NetLog does with this flag is decided by its caller.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
