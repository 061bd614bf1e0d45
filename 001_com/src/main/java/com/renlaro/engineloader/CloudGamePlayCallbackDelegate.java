/*
 * Wraps a possibly null CloudGameCallback and exposes it two ways. The CloudGameCallback methods
 * forward directly, but only when a callback is present. invoke(String, Map) is called with a
 * method name and unpacks the map into those same typed methods. @Keep stops code shrinking from
 * removing or renaming the class and its members, so invoke can be found by name.
 */
package com.renlaro.engineloader;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.CloudGameCallback;
import com.renlaro.app.libraries.channel.MapUtils;
import com.jalvevia.videoplayer.api.Invoker;

import java.util.Map;

@Keep
public class CloudGamePlayCallbackDelegate implements CloudGameCallback, Invoker {
    private final CloudGameCallback mCallback;

    public CloudGamePlayCallbackDelegate(CloudGameCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCloudGameError(boolean playable, int errorCode, String message) {
        if (mCallback != null) {
            mCallback.onCloudGameError(playable, errorCode, message);
        }
    }

    @Override
    public void onCloudGameInfo(int infoCode, Map<String, Object> extra) {
        if (mCallback != null) {
            mCallback.onCloudGameInfo(infoCode, extra);
        }
    }

    @Override
    public void onCloudGameStart() {
        if (mCallback != null) {
            mCallback.onCloudGameStart();
        }
    }

    @Override
    public void onCloudGameVideoFrameData(byte[] data) {
        if (mCallback != null) {
            mCallback.onCloudGameVideoFrameData(data);
        }
    }

    @Override
    public void onCloudGameAudioFrameData(byte[] data) {
        if (mCallback != null) {
            mCallback.onCloudGameAudioFrameData(data);
        }
    }

    @Override
    public final Object invoke(String methodName, Map<String, Object> params) {
        if ("onCloudGameError".equals(methodName)) {
            // An error arriving with a null map is dropped rather than reported; the other
            // branches read from the map without this check.
            if (params != null) {
                boolean playable = MapUtils.getBoolean(params, "playable");
                int error_code = MapUtils.getInt(params, "code");
                String message = MapUtils.getString(params, "message");
                onCloudGameError(playable, error_code, message);
            }
        } else if ("onCloudGameInfo".equals(methodName)) {
            int info_code = MapUtils.getInt(params, "code");
            // The whole params map, including its "code" entry, is passed on as the extra data.
            Map<String, Object> extra = params;
            onCloudGameInfo(info_code, extra);
        } else if ("onCloudGameStart".equals(methodName)) {
            onCloudGameStart();
        } else if ("onCloudGameVideoFrameData".equals(methodName)) {
            // The "data" entry is cast straight to byte[], so a value of another type throws
            // ClassCastException out of invoke.
            onCloudGameVideoFrameData((byte[]) MapUtils.getValue(params, "data"));
        } else if ("onCloudGameAudioFrameData".equals(methodName)) {
            onCloudGameAudioFrameData((byte[]) MapUtils.getValue(params, "data"));
        }
        return null;
    }
}
