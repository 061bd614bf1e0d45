package com.renlaro.app.libraries.channel;

import android.util.Log;

/**
 * 请求的结果回调，主要包装了一层异常的回调（{@link #onFailure(Object, Throwable)}），接口具体使用方实现.
 */
public abstract class AbstractResultCallback<R> implements HttpResultCallback<R> {

    private static final String TAG = "ccn";

    /**
     * 回调处理成功的结果.
     *
     * @param r 在线程池中返回的异步结果.
     */
    public abstract void onSuccess(R r);

    /**
     * 请求异常失败的结果.
     *
     * @param r     异常失败的回调结果.
     * @param error 异常.
     */
    @Override
    public void onFailure(R r, Throwable error) {
        // Default failure handling only logs the stack trace; the result argument is ignored and
        // the request is not retried.
        Log.e(TAG, Log.getStackTraceString(error));
    }
}
