/*
 * Logging contract that both loggers here implement: a format-and-arguments method for each level,
 * throwable variants for warn and error, a stack dump and a loggable check.
 */
package com.renlaro.app.libraries.channel;

public interface Logger {

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void warnThrowable(Throwable throwable);

    void error(String format, Object... args);

    void errorThrowable(Throwable throwable);

    void verbose(String format, Object... args);

    void fine(String format, Object... args);

    void severe(String format, Object... args);

    void logStackTrace(String prefix);

    boolean isLoggable();

}
