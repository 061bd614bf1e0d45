/*
 * Adapts an OnVideoSizeChangedListener to Invoker. For "onVideoSizeChanged" it reads the ints
 * "videoWidth" and "videoHeight" through MapUtil and passes them in that order. Other names are
 * ignored, and the result is always null.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;
import com.jalvevia.videoplayer.api.util.MapUtil;

import java.util.Map;

class OnVideoSizeChangeListenerStub implements Invoker {

    private UVideoPlayer.OnVideoSizeChangedListener mListener;

    public OnVideoSizeChangeListenerStub(UVideoPlayer.OnVideoSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onVideoSizeChanged".equals(method)) {
            mListener.onVideoSizeChanged(
                    MapUtil.getInt(params, "videoWidth"),
                    MapUtil.getInt(params, "videoHeight")
            );
        }
        return null;
    }

}
