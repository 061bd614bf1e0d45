package com.renlaro.app.libraries.channel;

public interface ResponseDataCallback<T> {

    /**
     * Success callback that also gets the raw response.
     */
    void onSuccess(NetResponse response2, T data);

    void onFailure(NetResponse response2, String code, String message);
}
