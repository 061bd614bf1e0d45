package com.renlaro.app.libraries.channel;

/**
 * A log store driven by HeartbeatManager: flushed on the first beat, and uploaded by priority on
 * the second (high) and third (low) beats, each at its own interval in milliseconds.
 */
public interface HeartbeatConfig {
    void flush();

    void upload(int priority);

    int getFlushInterval();

    int getHighPrioritySendInterval();

    int getLowPrioritySendInterval();
}
