package com.renlaro.request;

/**
 * Result of RequestBuilder.sendAsync, delivered on the main thread.
 */
public interface RequestCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String error);
}
