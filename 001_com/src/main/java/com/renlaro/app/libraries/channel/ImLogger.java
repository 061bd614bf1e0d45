/*
 * Formats each message with java.util.Formatter and writes it to logcat under the logger's tag.
 * Once enableLogcat has created a FileLogWriter, each message also goes to that writer. All levels
 * share one reusable builder and formatter, guarded by a lock.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

import java.util.Formatter;
import java.util.Locale;

public class ImLogger extends AbstractLogger {

    /**
     * Used only as the builder's initial capacity, so longer messages are not cut.
     */
    public static final int MAX_MESSAGE_LENGTH = 250;

    private final Object lock = new Object();
    private StringBuilder builder;
    private Formatter formatter;
    private FileLogWriter fileWriter;

    public ImLogger(String tag) {
        super(tag);
    }

    @Override
    public void enableLogcat() {
        super.enableLogcat();
        // File output starts only after this call. Before it, every level writes to logcat alone.
        fileWriter = new FileLogWriter();
    }

    @Override
    public void verbose(String format, Object... argumentList) {
        String message = format(1, format, argumentList);

        Log.v(tag, message);

        if (fileWriter != null) {
            fileWriter.log(message);
        }
    }

    @Override
    public void debug(String format, Object... argumentList) {
        String message = format(2, format, argumentList);

        Log.d(tag, message);

        if (fileWriter != null) {
            fileWriter.log(message);
        }
    }

    @Override
    public void info(String format, Object... argumentList) {
        String message = format(4, format, argumentList);

        Log.i(tag, message);

        if (fileWriter != null) {
            fileWriter.log(message);
        }
    }

    @Override
    public void warn(String format, Object... argumentList) {
        String message = format(8, format, argumentList);

        Log.w(tag, message);

        if (fileWriter != null) {
            fileWriter.log(message);
        }
    }

    @Override
    public void error(String format, Object... argumentList) {
        String message = format(16, format, argumentList);

        Log.e(tag, message);

        if (fileWriter != null) {
            fileWriter.log(message);
        }
    }

    protected String format(int logLevel, String format, Object... argumentList) {
        synchronized (lock) {
            if (builder == null) {
                builder = new StringBuilder(MAX_MESSAGE_LENGTH);
            } else {
                // The formatter appends into this builder, so clearing it drops the previous
                // message before the next one is written.
                builder.setLength(0);
            }

            if (formatter == null) {
                // The locale is fixed at the first format call, so later changes to the default
                // locale do not apply.
                formatter = new Formatter(builder, Locale.getDefault());
            }

            try {
                formatter.format(format, argumentList);
                // substring copies the text out, so the returned message survives the next reuse
                // of the builder.
                return builder.substring(0);
            } catch (Throwable ignored) {
                // Example: the format "n=%d" with the argument "x" fails the conversion and yields
                // "n=%d;x".
                return fallbackFormat(format, argumentList);
            }
        }
    }

    private String fallbackFormat(String format, Object[] argumentList) {
        StringBuilder fallback = new StringBuilder(format);

        for (Object item : argumentList) {
            fallback.append(';').append(item);
        }

        return fallback.toString();
    }

}
