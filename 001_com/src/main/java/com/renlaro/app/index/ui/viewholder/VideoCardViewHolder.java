/*
 * Base for cards with a VideoLayoutWrapper: subclasses assign videoLayout, which getVideoLayout
 * exposes, and visible-ratio updates pass straight to the parent.
 */
package com.renlaro.app.index.ui.viewholder;

import android.view.View;

import com.renlaro.app.index.video.VideoLayoutWrapper;

public class VideoCardViewHolder<D> extends IndexBaseViewHolder<D> {

    private static final int DEFAULT_DELAY = 300;

    VideoLayoutWrapper videoLayout;

    public VideoCardViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateVisibleRatio(float percent) {
        super.updateVisibleRatio(percent);
    }

    public VideoLayoutWrapper getVideoLayout() {
        return videoLayout;
    }
}
