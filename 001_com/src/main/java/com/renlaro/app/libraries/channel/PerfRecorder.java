package com.renlaro.app.libraries.channel;

/**
 * 监控数据记录器，负责记录
 */
public interface PerfRecorder {

    /**
     * 记录一个性能数据
     */
    public void record(PerfEntry entry);

    /**
     * 写入本地文件
     */
    public void flush();
}
