package com.renlaro.app.libraries.channel;

public interface NetStatListener {
    /**
     * 发起请求
     */
    void onRequest(HttpClient request);

    /**
     * 成功
     */
    void onSuccess(HttpClient request, EmptyResponse2 response);

    /**
     * 失败
     */
    void onFailure(HttpClient request, EmptyResponse2 response);
}
