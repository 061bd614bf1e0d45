/*
 * Callback that receives the raw response together with either the parsed data or the failure
 * details.
 */
package com.renlaro.app.libraries.channel;

public interface ResponseDataCallback<T> {

    void onSuccess(NetResponse response, T data);

    void onFailure(NetResponse response, String code, String message);
}
