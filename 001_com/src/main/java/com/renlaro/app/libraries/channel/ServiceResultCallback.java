/*
 * Callback pair: onSuccess receives the result, and onError receives a numeric code and a message.
 */
package com.renlaro.app.libraries.channel;

public interface ServiceResultCallback<T> {

    void onSuccess(T data);

    void onError(int code, String message);
}
