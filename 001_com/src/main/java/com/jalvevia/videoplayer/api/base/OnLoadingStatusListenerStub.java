/*
 * Routes three method names to one OnLoadingStatusListener. "onLoadingBegin" and "onLoadingEnd"
 * carry no arguments, while "onLoadingProgress" reads an int "percent" and a float "netSpeed" from
 * the map through MapUtil. Any other name does nothing, and the result is always null.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.Invoker;
import com.jalvevia.videoplayer.api.util.MapUtil;

import java.util.Map;

class OnLoadingStatusListenerStub implements Invoker {

    private final UVideoPlayer.OnLoadingStatusListener mListener;

    public OnLoadingStatusListenerStub(UVideoPlayer.OnLoadingStatusListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("onLoadingBegin".equals(method)) {
            mListener.onLoadingBegin();
        } else if ("onLoadingEnd".equals(method)) {
            mListener.onLoadingEnd();
        } else if ("onLoadingProgress".equals(method)) {
            int percent = MapUtil.getInt(params, "percent");
            float netSpeed = MapUtil.getFloat(params, "netSpeed");
            mListener.onLoadingProgress(percent, netSpeed);
        }
        return null;
    }

}
