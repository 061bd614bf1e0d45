/*
 * Receives a count event as a tc string plus an error code.
 */
package com.renlaro.app.libraries.channel;

/**
 * 统计监听
 */
public interface CounterListener {
    void notifyCount(String tc, int errorCode);
}
