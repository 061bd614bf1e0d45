/*
 * Callbacks for a request's start and for its successful or failed outcome, with the response
 * passed for outcomes.
 */
package com.renlaro.app.libraries.channel;

public interface NetStatListener {
    /**
     * 发起请求
     */
    void onRequest(HttpClient request);

    /**
     * 成功
     */
    void onSuccess(HttpClient request, NetResponse response);

    /**
     * 失败
     */
    void onFailure(HttpClient request, NetResponse response);
}
