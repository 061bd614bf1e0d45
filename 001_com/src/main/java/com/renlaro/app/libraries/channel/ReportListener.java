/*
 * Host hook for recording warning, error and info text under a tag.
 */
package com.renlaro.app.libraries.channel;

/**
 * 错误日志上报监听器
 */
public interface ReportListener {
    /**
     * Interface fields are implicitly public static final, so this is a constant false that every
     * implementer shares.
     */
    boolean ENABLED = false;

    void recordWarning(String tag, String text);

    void recordError(String tag, String text);

    void recordInfo(String tag, String text);
}
