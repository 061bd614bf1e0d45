/*
 * Routes log calls to a Logger registered per mode, usually a request's format mode, and prefixes
 * each message with the tag for that mode. A mode with no logger makes every call a no-op and
 * makes isEnabled return false. The format arguments are passed to the Logger untouched, so
 * formatting them is up to the Logger. A Throwable passed to logInfo or logWarn goes to the
 * Logger's info or warn method without a tag.
 */
package com.renlaro.app.libraries.channel;

import android.util.SparseArray;

public class NetLog {

    /**
     * Public registry: callers put a Logger under a mode, and nothing is registered here.
     */
    public static final SparseArray<Logger> loggers = new SparseArray<>();

    private static final SparseArray<String> tagNames = new SparseArray<>();

    static {
        tagNames.put(0, "ANET");
        tagNames.put(1, "MTOP");
        tagNames.put(2, "ANET_FILE");
        tagNames.put(3, "LINK");
	    tagNames.put(4, "SDK_ACG");
	    tagNames.put(5, "SDK_IM");
	    tagNames.put(6, "SDK_TTG");
        tagNames.put(8, "SDK_GAME");
        tagNames.put(8, "SDK_PAY");
    }

    public static void logVerbose(int mode, Object msg, Object ... format) {
        Logger logger = loggers.get(mode);
        if (logger != null) {
            logger.debugText(formatMessage(mode, msg), format);
        }
    }

    public static void logDebug(int mode, Object msg, Object ... format) {
        Logger logger = loggers.get(mode);
        if (logger != null) {
            logger.infoText(formatMessage(mode, msg), format);
        }
    }

    public static void logInfo(int mode, Object msg, Object ... format) {
        Logger logger = loggers.get(mode);
        if (logger != null) {
            if (msg instanceof Throwable) {
                logger.info((Throwable) msg);
            } else {
                logger.warnText(formatMessage(mode, msg), format);
            }
        }
    }

    public static void logWarn(int mode, Object msg, Object ... format) {
        Logger logger = loggers.get(mode);
        if (logger != null) {
            if (msg instanceof Throwable) {
                logger.warn((Throwable) msg);
            } else {
                logger.error(formatMessage(mode, msg), format);
            }
        }
    }

    public static void logVerboseText(int type, String msg, Object ... format) {
        Logger logger = loggers.get(type);
        if (logger != null) {
            logger.verboseText(formatMessage(type, msg), format);
        }
    }

    public static void logDebugText(int type, String msg, Object ... format) {
        Logger logger = loggers.get(type);
        if (logger != null) {
            logger.fatal(formatMessage(type, msg), format);
        }
    }

    /**
     * Returns false when the mode has no logger, otherwise whatever that logger reports.
     */
    public static boolean isEnabled(int mode) {
        Logger logger = loggers.get(mode);
        if (logger != null) {
            return logger.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Mode 1 with "hi" gives "NetType#MTOP >> hi"; a mode without a tag, such as the default
     * format -1, prints "null" as the tag, and a null message prints "null".
     */
    private static String formatMessage(int mode, Object msg) {
        return String.format("NetType#%s >> %s", tagNames.get(mode), msg == null ? "null" : msg.toString());
    }

    /**
     * Implementations are put in loggers, and each NetLog method forwards to one of these methods
     * after adding the tag.
     */
    public interface Logger {

        void verbose(Object msg, Object ... format);
        void verboseText(String msg, Object ... format);

        boolean isEnabled();

        void debug(Object msg, Object ... format);
        void debugText(String msg, Object ... format);

        void info(Object msg, Object ... format);
        void infoText(String msg, Object ... format);

        void warn(Object msg, Object ... format);
        void warnText(String msg, Object ... format);

        void error(String msg, Object ... format);
        void fatal(String msg, Object ... format);
    }
}
