package com.renlaro.app.libraries.channel;

/**
 * Tagged log of the HTTPDNS and link code; messages are format strings with arguments and go to
 * ImLog.
 */
public final class HttpDnsLogger {

    private HttpDnsLogger() {
    }

    public static void debug(String tag, String format, Object... args) {
        ImLog.debug(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        ImLog.info(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        ImLog.warn(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        ImLog.error(tag, format, args);
    }

    public static void errorf(String tag, String format, Object... args) {
        ImLog.error(tag, format, args);
    }

    public static void error(String tag, Throwable tr, String format, Object... args) {
        ImLog.error(tag, format, args);
        ImLog.error(tag, tr);
    }
}
