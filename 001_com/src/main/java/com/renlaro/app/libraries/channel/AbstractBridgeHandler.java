/*
 * Base class that lets a handler implement only the synchronous path. The asynchronous call runs
 * handleSync on the calling thread, then reports the value through the callback on the UI thread.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

public abstract class AbstractBridgeHandler implements BridgeHandler {
    @Override
    public void handleAsync(@NonNull final BridgeContainer container, final String method, final JSONObject args, final BridgeCallback callback) {
        final Object result = handleSync(container, method, args);
        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result counts as failure, so a subclass that returns null for an unknown
                // method reports false with an empty message.
                callback.onResult(result != null, "", result);
            }
        });
    }

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
        return null;
    }
}
