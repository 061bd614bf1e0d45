/*
 * Sends formatted log lines to the Android system log under one fixed tag, and most lines start
 * with the calling class, method and line number. Each level method first tests its bit against
 * the level mask, then builds the text with formatMessage and the prefix with callerTag before
 * writing. Throwable variants add the stack trace text from Log.getStackTraceString. logStackTrace
 * and currentStackTrace walk the current thread's stack and skip its first four frames.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

import java.util.Map;

/**
 * 系统 Log 转发
 */
public class AndroidLogger implements Logger {

    /**
     * Bit values, which isLevelEnabled checks as masks.
     */
    private static final int LEVEL_NONE = 0;
    /**
     * Each level owns one distinct bit, so a mask can turn on any mix of levels; for example 0x02
     * | 0x08 = 0x0A would allow only debug and warn.
     */
    private static final int LEVEL_VERBOSE = 0x01;
    private static final int LEVEL_DEBUG = 0x02;
    private static final int LEVEL_INFO = 0x04;
    private static final int LEVEL_WARN = 0x08;
    private static final int LEVEL_ERROR = 0x10;
    private static final int LEVEL_SEVERE = 0x20;
    private static final int LEVEL_ALL = 0xFF;

    private static String TAG = "TTGLog";
    /**
     * The mask tested by isLevelEnabled; the constructor sets it once and nothing changes it
     * afterwards.
     */
    private final int level;

    public AndroidLogger() {
        // With level fixed at 0xFF, every level bit (0x01 to 0x20) is set, so
        // everything is logged.
        this.level = LEVEL_ALL;
    }

    @Override
    public boolean isLoggable() {
        return false;
    }

    @Override
    public void debug(String format, Object... args) {
        if (isLevelEnabled(LEVEL_DEBUG)) {
            String msg = formatMessage(format, args);
            // Output looks like "ClassName.method#42 message" under TAG.
            Log.d(TAG, String.format("%s %s", callerTag(), msg));
        }
    }

    @Override
    public void info(String format, Object... args) {
        if (isLevelEnabled(LEVEL_INFO)) {
            String msg = formatMessage(format, args);
            Log.i(TAG, String.format("%s %s", callerTag(), msg));
        }
    }

    @Override
    public void warn(String format, Object... args) {
        if (isLevelEnabled(LEVEL_WARN)) {
            String msg = formatMessage(format, args);
            Log.w(TAG, String.format("%s %s", callerTag(), msg));
        }
    }

    @Override
    public void warnThrowable(Throwable throwable) {
        if (isLevelEnabled(LEVEL_WARN)) {
            // The stack trace text starts on a new line after the caller prefix.
            Log.w(TAG, String.format("%s Throwable:\n%s", callerTag(), Log.getStackTraceString(throwable)));
        }
    }

    public void warnWithThrowable(Throwable throwable, String format, Object... args) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            String msg = formatMessage(format, args);
            Log.w(TAG, String.format("%s %s\nThrowable:\n%s", callerTag(), msg, Log.getStackTraceString(throwable)));
        }
    }

    @Override
    public void error(String format, Object... args) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            String msg = formatMessage(format, args);
            Log.e(TAG, String.format("%s %s", callerTag(), msg));
        }
    }

    @Override
    public void errorThrowable(Throwable throwable) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            Log.e(TAG, String.format("%s Throwable:\n%s", callerTag(), Log.getStackTraceString(throwable)));
        }
    }

    public void errorWithThrowable(Throwable throwable, String format, Object... args) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            String msg = formatMessage(format, args);
            Log.e(TAG, String.format("%s %s\nThrowable:\n%s", callerTag(), msg, Log.getStackTraceString(throwable)));
        }
    }

    @Override
    public void verbose(String format, Object... args) {
        if (isLevelEnabled(LEVEL_VERBOSE)) {
            String msg = formatMessage(format, args);
            // Unlike debug, info, warn and error, verbose uses the caller prefix itself as the tag
            // and writes only the message, without the shared TAG; severe below does the same at
            // error priority.
            Log.v(callerTag(), msg);
        }
    }

    @Override
    public void fine(String format, Object... args) {
        // fine has no bit of its own, so the verbose bit filters it.
        verbose(format, args);
    }

    @Override
    public void severe(String format, Object... args) {
        if (isLevelEnabled(LEVEL_SEVERE)) {
            String msg = formatMessage(format, args);
            Log.e(callerTag(), msg);
        }
    }

    private String formatMessage(String format, Object... args) {
        //
        // Without parameters the message is printed as is. If formatting fails,
        // the warning is logged and the raw format is returned.
        //
        String formatted = "";
        if (format == null) {
            return formatted;
        }

        // Formatting runs only when there is at least one argument, so text with a literal '%' and
        // no arguments passes through unchanged: ("100%", no args) stays "100%".
        if (args != null && args.length > 0) {
            try {
                formatted = String.format(format, args);
            } catch (Exception e) {
                // This writes the exception under TAG before falling back to the raw format.
                Log.w(TAG, e);
                formatted = format;
            }
        } else {
            formatted = format;
        }

        return formatted;
    }

    private String callerTag() {
        // Takes the frame at index 4. The first frames belong to the stack capture and this
        // logger's own methods, so which caller index 4 names depends on how many calls sit
        // between the logging site and here; adding a wrapper layer shifts it.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String className = caller.getClassName();
        // Keeps only the simple class name: "a.b.Foo" gives "Foo"; with no dot, lastIndexOf
        // returns -1 and substring(0) keeps the whole name.
        className = className.substring(className.lastIndexOf('.') + 1);
        // For example "Foo.bar#42".
        return className + "." + caller.getMethodName() + "#" + caller.getLineNumber();
    }

    @Override
    public void logStackTrace(String tag) {
        if (!isLevelEnabled(LEVEL_DEBUG)) {
            return;
        }

        // Takes all threads' stacks and picks the current one; if the map has no entry for this
        // thread, nothing is logged.
        Map<Thread, StackTraceElement[]> dump = Thread.getAllStackTraces();
        StackTraceElement[] stackTraces = dump.get(Thread.currentThread());
        if (stackTraces != null) {
            // The tag here is the full class name of frame 4, not the simple name that callerTag
            // uses.
            String callerTag = stackTraces[4].getClassName();
            StringBuilder content = new StringBuilder();
            content.append("#StackTrace of : ").append(tag).append('\n');
            int startIndex = 0;
            for (StackTraceElement stackTrace : stackTraces) {
                // Frames 0 to 3 are skipped, the same offset that callerTag uses.
                if (startIndex >= 4) {
                    content.append("at ")
                        .append(stackTrace.toString()).append('\n');
                }
                ++startIndex;
            }
            // Written at verbose priority under TAG, although the debug bit gates it.
            Log.v(TAG, String.format("%s %s", callerTag, content.toString()));
        }
    }

    /**
     * Same walk as logStackTrace, but it returns the text and checks no level; it returns an empty
     * string when the current thread has no entry in the map.
     */
    public String currentStackTrace() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        StackTraceElement[] stackTraces = threads.get(Thread.currentThread());
        if (stackTraces != null) {
            StringBuilder content = new StringBuilder();
            int startIndex = 0;
            for (StackTraceElement stackTrace : stackTraces) {
                if (startIndex >= 4) {
                    content.append("at ")
                        .append(stackTrace.toString()).append('\n');
                }
                ++startIndex;
            }
            return content.toString();
        }
        return "";
    }

    /**
     * Logs only when the requested level's bit is set in the configured one.
     */
    private boolean isLevelEnabled(int requestedLevel) {
        // With level 0xFF, requestedLevel 0x10 gives 0xFF & 0x10 = 0x10, which is nonzero, so the
        // level is on; a level of 0 would turn everything off.
        return (level & requestedLevel) != 0;
    }
}
