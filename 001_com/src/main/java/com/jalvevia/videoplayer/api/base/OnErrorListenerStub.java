/*
 * Adapts an OnErrorListener to Invoker. For "onError" it reads the "code", "msg" and "extra"
 * entries through MapUtil and passes them as int, String and String; other names do nothing and
 * null is returned.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;
import com.jalvevia.videoplayer.api.util.MapUtil;

import java.util.Map;

class OnErrorListenerStub implements Invoker {

    private final UVideoPlayer.OnErrorListener mListener;

    public OnErrorListenerStub(UVideoPlayer.OnErrorListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onError".equals(method)) {
            mListener.onError(
                    MapUtil.getInt(params, "code"),
                    MapUtil.getString(params, "msg"),
                    MapUtil.getString(params, "extra")
            );
        }
        return null;
    }

}
