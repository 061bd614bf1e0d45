/*
 * Adapts an OnPreparedListener to Invoker: the name "onPrepared" triggers the listener, any other
 * name is ignored, and invoke always returns null.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;

import java.util.Map;

class OnPreparedListenerStub implements Invoker {

    private final UVideoPlayer.OnPreparedListener mListener;

    public OnPreparedListenerStub(UVideoPlayer.OnPreparedListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onPrepared".equals(method)) {
            mListener.onPrepared();
        }
        return null;
    }

}
