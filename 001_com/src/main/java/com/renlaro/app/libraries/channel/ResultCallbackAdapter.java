package com.renlaro.app.libraries.channel;

/**
 * Raw callback that reports both success and failure through onResponse as a single
 * EmptyResponse2.
 */
public abstract class ResultCallbackAdapter implements DataResultCallback {

    @Override
    public void onSuccess(Object o) {
        // The data is assumed to be an EmptyResponse2; any other type throws ClassCastException.
        handleSuccess((EmptyResponse2) o);
    }

    public void handleSuccess(EmptyResponse2 emptyResponse2) {
        onResponse(emptyResponse2);
    }

    @Override
    public final void onFailure(String s, String s1) {
        // A failure is wrapped in a new response marked failed, so onResponse always gets a
        // non-null object.
        EmptyResponse2 emptyResponse2 = new EmptyResponse2();
        emptyResponse2.setSuccess(false);
        emptyResponse2.setError(new EmptyResponse2.NetError(s, s1, "NETWORK_RESPONSE_EXCEPTION"));
        onResponse(emptyResponse2);
    }

    public abstract void onResponse(EmptyResponse2 emptyResponse2);
}
