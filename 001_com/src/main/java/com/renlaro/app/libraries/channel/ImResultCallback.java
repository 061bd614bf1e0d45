/*
 * Generic callback delivering either a result of type T or an error code, message and optional
 * args.
 */
package com.renlaro.app.libraries.channel;

/**
 * 通用的回调
 */
public interface ImResultCallback<T> {

    void onResult(T value);

    void onError(int errorCode, String errorMessage, Object... args);
}
