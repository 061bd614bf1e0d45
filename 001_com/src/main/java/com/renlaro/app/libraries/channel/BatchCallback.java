/*
 * Callback that receives every request of a batch mapped to its response.
 */
package com.renlaro.app.libraries.channel;

import java.util.Map;

/**
 * 批处理请求 Callback
 */
public interface BatchCallback {

    void onComplete(Map<HttpClient, NetResponse> responseList);
}
