/*
 * Destination for committed log entries; flush pushes out any entries held back.
 */
package com.renlaro.app.libraries.channel;

public interface AcLogSink {
    /**
     * 添加日志
     */
    void add(AbstractAcLog log);
    void flush();
}
