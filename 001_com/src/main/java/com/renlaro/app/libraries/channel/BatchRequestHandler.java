/*
 * Base for batch receivers: sendRequest sends one request synchronously through the shared
 * NetClient, and subclasses can override it.
 */
package com.renlaro.app.libraries.channel;

import java.util.Map;

public abstract class BatchRequestHandler {

    protected NetResponse sendRequest(HttpClient builder) {
        return NetClient.getInstance().request(builder);
    }

    public abstract void onComplete(Map<HttpClient, NetResponse> responseList);
}
