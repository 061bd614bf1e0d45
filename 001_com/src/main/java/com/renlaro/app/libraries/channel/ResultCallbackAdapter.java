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

    public void handleSuccess(NetResponse response) {
        onResponse(response);
    }

    @Override
    public final void onFailure(String code, String message) {
        // A failure is wrapped in a new response marked failed, so onResponse always gets a
        // non-null object.
        NetResponse response = new NetResponse();
        response.setSuccess(false);
        response.setError(new NetResponse.NetError(code, message, "NETWORK_RESPONSE_EXCEPTION"));
        onResponse(response);
    }

    public abstract void onResponse(NetResponse response);
}
