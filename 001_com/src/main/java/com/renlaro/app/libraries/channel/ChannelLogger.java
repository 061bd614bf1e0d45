/*
 * Static forwarder from log calls to one ReportListener sink. Calls made while no sink is set are
 * dropped. isEnabled returns false whether or not a sink is set.
 */
package com.renlaro.app.libraries.channel;

public class ChannelLogger {
    private static ReportListener sink;

    public static void setSink(ReportListener sink) {
        ChannelLogger.sink = sink;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void logInfo(String tag, String message) {
        if (sink != null) {
            sink.recordInfo(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (sink != null) {
            sink.recordError(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (sink != null) {
            sink.recordWarning(tag, message);
        }
    }
}
