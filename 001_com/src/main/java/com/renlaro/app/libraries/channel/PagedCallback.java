/*
 * Callback that takes data plus an extension value, or a failure code and message.
 */
package com.renlaro.app.libraries.channel;

public interface PagedCallback<T, E> {

    void onSuccess(T data, E extension);

    void onFailure(String code, String message);
}
