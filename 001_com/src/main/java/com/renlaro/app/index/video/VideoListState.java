/*
 * A process-wide singleton map from a video id to its last VideoViewState; setState replaces any
 * earlier state for that id, and getState returns null for unknown ids.
 */
package com.renlaro.app.index.video;

import android.support.annotation.Nullable;

import com.renlaro.app.videoloader.pojo.VideoViewState;

import java.util.HashMap;

/**
 * 记录视频列表中各视频的状态
 */
public enum VideoListState {
    INSTANCE;

    private HashMap<String, VideoViewState> mStateMap = new HashMap<>();

    @Nullable
    public VideoViewState getState(String id) {
        return mStateMap.get(id);
    }

    public void setState(String id, VideoViewState state) {
        mStateMap.put(id, state);
    }
}
