package com.renlaro.app.libraries.channel;

/**
 * Outcome of an operation: a result on success, or code and message.
 */
public interface ResultCallback7 {
    public void onSuccess(Object result);

    public void onFailure(int code, String msg);
}
