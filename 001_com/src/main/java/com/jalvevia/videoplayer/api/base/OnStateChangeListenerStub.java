/*
 * Adapts an OnStateChangedListener to Invoker. For "onStateChanged" it reads the int under
 * "status" through MapUtil and passes it on; other names are ignored, and null is always returned.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;
import com.jalvevia.videoplayer.api.util.MapUtil;

import java.util.Map;

class OnStateChangeListenerStub implements Invoker {

    private final UVideoPlayer.OnStateChangedListener mListener;

    public OnStateChangeListenerStub(UVideoPlayer.OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onStateChanged".equals(method)) {
            mListener.onStateChanged(MapUtil.getInt(params, "status"));
        }
        return null;
    }

}
