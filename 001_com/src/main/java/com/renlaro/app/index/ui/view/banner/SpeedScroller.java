/*
 * Scroller that ignores any duration passed to startScroll and always uses its own duration field
 * instead. That is 800 ms unless setDuration changes it, so every scroll it drives takes the same
 * time.
 */
package com.renlaro.app.index.ui.view.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * 以固定时长滚动的 Scroller
 *
 */
class SpeedScroller extends Scroller {
    private int duration = 800;

    SpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    void setDuration(int duration) {
        this.duration = duration;
    }
}
