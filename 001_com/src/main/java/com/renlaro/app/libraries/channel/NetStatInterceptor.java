/*
 * Reports each request that passes through the chain to NetTechStatManager. Before proceeding it
 * announces the request. Once the response returns, it reports success or failure according to
 * response.isSuccess(). The response is returned unchanged.
 */
package com.renlaro.app.libraries.channel;

public class NetStatInterceptor implements Interceptor {
    private NetStatListener listener;

    public NetStatInterceptor() {
        listener = NetTechStatManager.getInstance();
    }

    @Override
    public NetResponse intercept(Chain chain) {
        HttpClient request = chain.getRequest();
        notifyRequest(chain.getRequest());
        NetResponse response = chain.proceed(request);
        notifyResult(request, response);
        return response;
    }

    private void notifyRequest(HttpClient request) {
        if (listener != null) {
            listener.onRequest(request);
        }
    }

    private void notifyResult(HttpClient request, NetResponse response) {
        if (listener != null) {
            if (response.isSuccess()) {
                listener.onSuccess(request, response);
            } else {
                listener.onFailure(request, response);
            }
        }
    }
}
