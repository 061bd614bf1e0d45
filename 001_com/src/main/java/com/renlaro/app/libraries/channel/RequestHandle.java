package com.renlaro.app.libraries.channel;

/**
 * Handle to a running request; cancel() marks it cancelled and may fire the listener's failure
 * callback with code -2.
 */
public interface RequestHandle {

    /**
     * 返回请求是否被取消
     *
     * @return boolean
     */
    boolean isCancelled();

    /**
     * 返回请求是否已结束
     *
     * @return boolean
     */
    boolean isDone();

    /**
     * 取消本次网络请求
     * @return boolean
     */
    boolean cancel();
}
