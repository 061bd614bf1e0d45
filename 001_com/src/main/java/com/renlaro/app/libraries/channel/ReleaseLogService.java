package com.renlaro.app.libraries.channel;

/**
 * The release log service reached through ServiceLocator.getReleaseLogService(): collects the release logs
 * on demand, from the log sinks added to it.
 */
public interface ReleaseLogService {
    void start();

    void collectLogs(LogCallback callback);

    void addListener(LogSink listener);

    void removeListener(LogSink listener);
}
