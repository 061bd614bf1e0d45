/*
 * Wraps another Logger and, when a static sink is set, also copies each message to the sink with a
 * one-letter level. Every call first formats the message here for the sink, then passes the raw
 * format and arguments to the delegate, which formats them again by its own rules. All instances
 * share the sink, and setSink can replace or clear it at any time. Stack-trace requests and
 * isLoggable go only to the delegate.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

public class ForwardingLogger implements Logger {

    private static final String LEVEL_DEBUG = "D";
    private static final String LEVEL_INFO = "I";
    private static final String LEVEL_WARN = "W";
    private static final String LEVEL_ERROR = "E";
    private static final String LEVEL_VERBOSE = "V";
    /**
     * Static, so one sink receives output from every ForwardingLogger; null turns copying off.
     */
    private static LeveledLogSink sink;
    private final Logger delegate;

    /**
     * 设置额外接收日志的对象。
     */
    public static void setSink(LeveledLogSink sink) {
        ForwardingLogger.sink = sink;
    }

    public ForwardingLogger(Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isLoggable() {
        // Reports whatever the delegate returns.
        return delegate.isLoggable();
    }

    @Override
    public void warnThrowable(Throwable throwable) {
        if (sink != null) {
            // The sink gets only the stack trace text, with no caller prefix.
            String ex = Log.getStackTraceString(throwable);
            sink.write(LEVEL_WARN, ex);
        }
        delegate.warnThrowable(throwable);
    }

    @Override
    public void errorThrowable(Throwable throwable) {
        if (sink != null) {
            String ex = Log.getStackTraceString(throwable);
            sink.write(LEVEL_ERROR, ex);
        }
        delegate.errorThrowable(throwable);
    }

    @Override
    public void debug(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            // The sink receives the level letter whether or not the delegate filters out this
            // level.
            sink.write(LEVEL_DEBUG, msg);
        }
        delegate.debug(format, args);
    }

    @Override
    public void info(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            sink.write(LEVEL_INFO, msg);
        }
        delegate.info(format, args);
    }

    @Override
    public void warn(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            sink.write(LEVEL_WARN, msg);
        }
        delegate.warn(format, args);
    }

    @Override
    public void error(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            sink.write(LEVEL_ERROR, msg);
        }
        delegate.error(format, args);
    }

    @Override
    public void verbose(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            sink.write(LEVEL_VERBOSE, msg);
        }
        delegate.verbose(format, args);
    }

    @Override
    public void fine(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            // fine reaches the sink as a verbose line.
            sink.write(LEVEL_VERBOSE, msg);
        }
        delegate.fine(format, args);
    }

    @Override
    public void severe(String format, Object... args) {
        if (sink != null) {
            String msg = formatMessage(format, args);
            // severe reaches the sink as an error line.
            sink.write(LEVEL_ERROR, msg);
        }
        delegate.severe(format, args);
    }

    @Override
    public void logStackTrace(String tag) {
        // Not copied to the sink.
        delegate.logStackTrace(tag);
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

        // Formats only when arguments exist: ("id=%d", 7) gives "id=7", while ("id=%d") with no
        // arguments passes through as "id=%d".
        if (args != null && args.length > 0) {
            // If String.format throws, formatted keeps its empty starting value, so the sink
            // receives "" for that call; a null format also yields "".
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
