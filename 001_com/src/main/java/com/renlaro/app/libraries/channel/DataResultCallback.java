/*
 * Callback that takes parsed data on success, or a code and message on failure.
 */
package com.renlaro.app.libraries.channel;

public interface DataResultCallback<T> {

    void onSuccess(T data);

    void onFailure(String code, String message);
}
