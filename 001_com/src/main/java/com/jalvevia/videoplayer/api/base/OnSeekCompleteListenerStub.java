/*
 * Adapts an OnSeekCompleteListener to Invoker: the name "onSeekComplete" triggers the listener,
 * other names are ignored, and invoke always returns null.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;

import java.util.Map;

public class OnSeekCompleteListenerStub implements Invoker {

    private final UVideoPlayer.OnSeekCompleteListener mListener;

    public OnSeekCompleteListenerStub(UVideoPlayer.OnSeekCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onSeekComplete".equals(method)) {
            mListener.onSeekComplete();
        }
        return null;
    }

}
