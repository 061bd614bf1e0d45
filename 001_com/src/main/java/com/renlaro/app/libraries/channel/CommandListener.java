package com.renlaro.app.libraries.channel;

/**
 * The device service reached through ServiceLocator.getDeviceService(): collects the release logs
 * on demand, from the log sinks added to it.
 */
public interface CommandListener {
    void start();

    void collectLogs(LogCallback callback);

    void addListener(LogSink listener);

    void removeListener(LogSink listener);
}
