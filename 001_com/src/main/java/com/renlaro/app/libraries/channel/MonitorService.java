/*
 * Contract for tracking operations identified by a numeric code, with start and end overloads.
 */
package com.renlaro.app.libraries.channel;

/**
 * 监控
 */
public interface MonitorService {
    void start(long code);

    void start(long code, int timeOut);

    void start(long code, boolean logEnabled);

    void end(long code, int time);

    void end(long code, boolean logEnabled);

}
