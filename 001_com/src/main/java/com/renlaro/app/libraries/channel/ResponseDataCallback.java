package com.renlaro.app.libraries.channel;

public interface ResponseDataCallback<T> {

    /**
     * Success callback that also gets the raw response.
     */
    void onSuccess(EmptyResponse2 response2, T data);

    void onFailure(EmptyResponse2 response2, String code, String message);
}
