package com.renlaro.app.libraries.channel;

/**
 * Raw callback that reports both success and failure through onResponse as a single
 * NetResponse.
 */
public abstract class ResultCallbackAdapter implements DataResultCallback {

    @Override
    public void onSuccess(Object o) {
        // The data is assumed to be a NetResponse; any other type throws ClassCastException.
        handleSuccess((NetResponse) o);
    }

    public void handleSuccess(NetResponse emptyResponse2) {
        onResponse(emptyResponse2);
    }

    @Override
    public final void onFailure(String s, String s1) {
        // A failure is wrapped in a new response marked failed, so onResponse always gets a
        // non-null object.
        NetResponse emptyResponse2 = new NetResponse();
        emptyResponse2.setSuccess(false);
        emptyResponse2.setError(new NetResponse.NetError(s, s1, "NETWORK_RESPONSE_EXCEPTION"));
        onResponse(emptyResponse2);
    }

    public abstract void onResponse(NetResponse emptyResponse2);
}
