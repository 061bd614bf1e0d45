/*
 * Creates danmaku item holders for Barrage data on a DanmakuScreen, inflating either the layout
 * given to the constructor or the holder's default layout.
 */
package com.renlaro.app.room.video;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalvevia.videoplayer.api.base.DanmakuScreen;
import com.renlaro.app.model.live.Barrage;

public class DanmakuBarrageAdapter extends DanmakuScreen.Adapter<Barrage> {

    private int layoutId;

    public DanmakuBarrageAdapter() {
    }

    public DanmakuBarrageAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected DanmakuScreen.ItemHolder onCreateItemHolder(int type, LayoutInflater inflater, ViewGroup parent) {
        // A layoutId of 0, as left by the no-argument constructor, falls back to
        // DanmakuBarrageHolder's default item layout.
        final int layout = (layoutId != 0 ? layoutId : DanmakuBarrageHolder.layoutId);
        return new DanmakuBarrageHolder(type, inflater.inflate(layout, parent, false));
    }
}
