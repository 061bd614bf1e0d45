package com.renlaro.app.libraries.channel;

/**
 * HTTP请求异步回调.
 */
public interface HttpResultCallback<R> {

    /**
     * 请求成功的回调.
     */
    void onSuccess(R r);

    /**
     * 请求失败的回调.
     */
    void onFailure(R r, Throwable t);
}
