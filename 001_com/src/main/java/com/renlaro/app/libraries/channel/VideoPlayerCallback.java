/*
 * Callback that delivers either a result object or a failure code and message.
 */
package com.renlaro.app.libraries.channel;

public interface VideoPlayerCallback {
    public void onSuccess(Object result);

    public void onFailure(int code, String msg);
}
