/*
 * Adapts an OnRenderingStartListener to Invoker: the name "onRenderingStart" triggers the
 * listener, other names are ignored, and invoke always returns null.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;

import java.util.Map;

class OnRenderingStartListenerStub implements Invoker {

    private UVideoPlayer.OnRenderingStartListener mListener;

    public OnRenderingStartListenerStub(UVideoPlayer.OnRenderingStartListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onRenderingStart".equals(method)) {
            mListener.onRenderingStart();
        }
        return null;
    }

}
