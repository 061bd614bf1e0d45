package com.renlaro.app.libraries.channel;

public interface NetStatListener {
    /**
     * 发起请求
     */
    void onRequest(RequestBuilder request);

    /**
     * 成功
     */
    void onSuccess(RequestBuilder request, EmptyResponse2 response);

    /**
     * 失败
     */
    void onFailure(RequestBuilder request, EmptyResponse2 response);
}
