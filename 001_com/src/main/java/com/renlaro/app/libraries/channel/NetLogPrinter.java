package com.renlaro.app.libraries.channel;

/**
 * Routes network log calls to Log2 under one tag, with each level mapped to a logging level.
 */
public class NetLogPrinter implements NetLogger.Printer {
    private static final String TAG = "NetLog";

    @Override
    public void traceObject(Object message, Object... args) {
        Log2.verbose(TAG, String.valueOf(message), args);
    }

    @Override
    public void debugObject(Object message, Object... args) {
        Log2.debug(TAG, String.valueOf(message), args);
    }

    @Override
    public void warnObject(Object message, Object... args) {
        Log2.warn(TAG, String.valueOf(message), args);
    }

    @Override
    public void errorObject(Object message, Object... args) {
        Log2.error(TAG, String.valueOf(message), args);
    }

    @Override
    public void trace(String message, Object... args) {
        Log2.verbose(TAG, message, args);
    }

    /**
     * debug is logged at verbose and info at debug, one level lower than their names.
     */
    @Override
    public void debug(String message, Object... args) {
        Log2.verbose(TAG, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        Log2.debug(TAG, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        Log2.warn(TAG, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        Log2.error(TAG, message, args);
    }

    @Override
    public void fatal(String message, Object... args) {
        Log2.error(TAG, message, args);
    }

    /**
     * Reports itself as disabled.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
