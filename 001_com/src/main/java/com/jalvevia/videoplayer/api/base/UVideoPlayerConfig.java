package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.util.MapBuilder;

import java.util.HashMap;
import java.util.Map;

//Config For Player
public class UVideoPlayerConfig {
    //网络超时，单位 : 毫秒
    public int mNetworkTimeout;
    //网络重试次数
    public int mNetworkRetryCount;
    //最大延迟，单位 : 毫秒
    public int mMaxDelayTime;
    //停止时是否清除画面
    public boolean mClearFrameWhenStop;
    //起播缓冲，单位 : 毫秒
    public int mStartBufferDuration;
    //高水位缓冲，单位 : 毫秒
    public int mHighBufferDuration;
    //最大缓冲，单位 : 毫秒
    public int mMaxBufferDuration;

    public static Map<String, Object> toMap(UVideoPlayerConfig config) {
        if (config == null) return new HashMap<>();
        return new MapBuilder().put("mNetworkTimeout", config.mNetworkTimeout)
                .put("mNetworkRetryCount", config.mNetworkRetryCount)
                .put("mMaxDelayTime", config.mMaxDelayTime)
                .put("mClearFrameWhenStop", config.mClearFrameWhenStop)
                .put("mStartBufferDuration", config.mStartBufferDuration)
                .put("mHighBufferDuration", config.mHighBufferDuration)
                .put("mMaxBufferDuration", config.mMaxBufferDuration).build();
    }
}
