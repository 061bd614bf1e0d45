/*
 * Keeps one shared, replaceable logger behind static methods, so callers log without holding a
 * logger instance. Each verbose, debug, info, warn or error call first asks the current logger
 * whether its own level value is loggable. Only then does it prefix the message with the calling
 * thread's name and the tag, and hand it to the matching logger method.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

/**
 * 日志
 *
 */
public final class ImLog {

    public static final String TAG = "IM_SDK";

    /**
     * Static and shared by every call in the process; it starts as an ImLogger built with TAG
     * until setLogger replaces it.
     */
    private static AbstractLogger logger = new ImLogger(TAG);

    private ImLog() {
    }

    /**
     * A null argument is ignored, so the field never becomes null and the static methods can
     * dereference it without checks.
     */
    public static void setLogger(AbstractLogger logger) {
        if (logger != null) {
            ImLog.logger = logger;
        }
    }

    /**
     * Initializes whichever logger is current at call time; a logger passed to setLogger
     * afterwards does not receive this context and level.
     */
    public static void log(SdkContext context, int level) {
        logger.init(context, level);
    }

    public static boolean isLoggable(int logLevel) {
        return logger.isLoggable(logLevel);
    }

    /**
     * A null message becomes empty; for example, tag "Net" and message null on thread "main" yield
     * "[main] Net >> ".
     */
    public static String formatMessage(String tag, String message) {
        if (message == null) {
            message = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(Thread.currentThread().getName()).append("] ");
        sb.append(tag).append(" >> ").append(message);
        return sb.toString();
    }

    public static void verbose(String tag, String message, Object... args) {
        // The level check comes first, so a message that would be dropped is never formatted.
        if (isLoggable(1)) {
            message = formatMessage(tag, message);
            logger.verbose(message, args);
        }
    }

    public static void debug(String tag, String message, Object... args) {
        if (isLoggable(2)) {
            message = formatMessage(tag, message);
            logger.debug(message, args);
        }
    }

    public static void info(String tag, String message, Object... args) {
        if (isLoggable(4)) {
            message = formatMessage(tag, message);
            logger.info(message, args);
        }
    }

    public static void warn(String tag, String message, Object... args) {
        if (isLoggable(8)) {
            message = formatMessage(tag, message);
            logger.warn(message, args);
        }
    }

    public static void error(String tag, String message, Object... args) {
        if (isLoggable(16)) {
            message = formatMessage(tag, message);
            logger.error(message, args);
        }
    }

    /**
     * The Throwable variants turn the stack trace into the message text and pass no format
     * arguments.
     */
    public static void verbose(String tag, Throwable tr) {
        if (isLoggable(1)) {
            String message = formatMessage(tag, Log.getStackTraceString(tr));
            logger.verbose(message);
        }
    }

    public static void debug(String tag, Throwable tr) {
        if (isLoggable(2)) {
            String message = formatMessage(tag, Log.getStackTraceString(tr));
            logger.debug(message);
        }
    }

    public static void info(String tag, Throwable tr) {
        if (isLoggable(4)) {
            String message = formatMessage(tag, Log.getStackTraceString(tr));
            logger.info(message);
        }
    }

    public static void warn(String tag, Throwable tr) {
        if (isLoggable(8)) {
            String message = formatMessage(tag, Log.getStackTraceString(tr));
            logger.warn(message);
        }
    }

    public static void error(String tag, Throwable tr) {
        if (isLoggable(16)) {
            String message = formatMessage(tag, Log.getStackTraceString(tr));
            logger.error(message);
        }
    }

}
