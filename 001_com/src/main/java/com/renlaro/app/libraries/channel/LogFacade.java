/*
 * Static entry points over a single logger chain that copies to any sink set on ForwardingLogger
 * and then writes to the system log. Methods that take an object turn it into text with
 * toLogString and use that text as the format for the remaining arguments. The warn and error
 * variants send Throwable objects to the stack-trace methods instead. debug, info, warn and error
 * are plain aliases of their Object-suffixed forms.
 */
package com.renlaro.app.libraries.channel;

public class LogFacade {
    /**
     * Built once when the class loads; every call goes through ForwardingLogger first and then
     * AndroidLogger.
     */
    private static final Logger LOGGER = new ForwardingLogger(new AndroidLogger());

    public static void debugObject(Object object, Object... args) {
        // The object's text serves as the format, so a '%' in it is interpreted when arguments are
        // given: debugObject("[index=%s]", 2) logs "[index=2]".
        LOGGER.debug(LogFacade.toLogString(object), args);
    }

    public static void infoObject(Object object, Object... args) {
        LOGGER.info(LogFacade.toLogString(object), args);
    }

    public static void warnObject(Object object, Object... args) {
        // For a Throwable, only its stack trace is logged and any arguments are dropped.
        if (object instanceof Throwable) {
            LOGGER.warnThrowable((Throwable) object);
        } else {
            LOGGER.warn(LogFacade.toLogString(object), args);
        }
    }

    public static void errorObject(Object object, Object... args) {
        if (object instanceof Throwable) {
            LOGGER.errorThrowable((Throwable) object);
        } else {
            LOGGER.error(LogFacade.toLogString(object), args);
        }
    }

    public static void debug(Object object, Object... args) {
        debugObject(object, args);
    }

    public static void info(Object object, Object... args) {
        infoObject(object, args);
    }

    public static void warn(Object object, Object... args) {
        warnObject(object, args);
    }

    public static void error(Object object, Object... args) {
        errorObject(object, args);
    }

    public static void warnThrowable(Throwable throwable) {
        // Same as calling warn with a Throwable.
        warnObject(throwable);
    }

    public static void verbose(String format, Object... args) {
        LOGGER.verbose(format, args);
    }

    /**
     * Does exactly what verbose does.
     */
    public static void verboseAlt(String text, Object... args) {
        LOGGER.verbose(text, args);
    }

    public static void fine(String format, Object... args) {
        LOGGER.fine(format, args);
    }

    public static void severe(String format, Object... args) {
        LOGGER.severe(format, args);
    }

    public static boolean isLoggable() {
        return LOGGER.isLoggable();
    }

    public static void logStackTrace(String tag) {
        LOGGER.logStackTrace(tag);
    }

    public static String toLogString(Object o) {
        // null becomes the text "null", so callers can pass null objects.
        return o == null ? "null" : o.toString();
    }

    private String formatMessage(String format, Object... args) {
        //
        // Sometimes there are no provided parameters for the format() method, in which case
        // just print the message without considering parameters. The wrapped format will be
        // accounted for in order to prevent showing raw '%s's or other format surrogates.
        //
        String formatted = "";
        if (format == null) {
            return formatted;
        }

        if (args != null && args.length > 0) {
            try {
                formatted = String.format(format, args);
            } catch (Exception e) {
                // ignore
            }
        } else {
            formatted = format;
        }

        return formatted;
    }
}
