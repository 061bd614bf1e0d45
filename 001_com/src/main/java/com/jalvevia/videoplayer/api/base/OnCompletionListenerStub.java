/*
 * Adapts an OnCompletionListener to Invoker: a call named "onCompletion" is forwarded to the
 * listener, any other name is ignored, and the result is always null.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;

import java.util.Map;

class OnCompletionListenerStub implements Invoker {

    private final UVideoPlayer.OnCompletionListener mListener;

    public OnCompletionListenerStub(UVideoPlayer.OnCompletionListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onCompletion".equals(method)) {
            mListener.onCompletion();
        }
        return null;
    }

}
