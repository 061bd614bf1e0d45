/*
 * Adapts an OnInfoListener to Invoker. For "onInfo" it reads "code" as an int, "extra" as a long
 * and "msg" as a String from the map, and calls the listener in that order. Other names are
 * ignored and null is returned.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;
import com.jalvevia.videoplayer.api.util.MapUtil;

import java.util.Map;

class OnInfoListenerStub implements Invoker {

    private final UVideoPlayer.OnInfoListener mListener;

    public OnInfoListenerStub(UVideoPlayer.OnInfoListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onInfo".equals(method)) {
            mListener.onInfo(
                    MapUtil.getInt(params, "code"),
                    MapUtil.getLong(params, "extra"),
                    MapUtil.getString(params, "msg")
            );
        }
        return null;
    }

}
