/*
 * Callback for an operation with no result value: success, or an error code, message and extra
 * args.
 */
package com.renlaro.app.libraries.channel;

/**
 * 通用的回调
 */
public interface ActionCallback {

    void onSuccess();

    void onError(int errorCode, String errorMessage, Object... args);
}
