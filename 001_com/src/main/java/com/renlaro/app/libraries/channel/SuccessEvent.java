package com.renlaro.app.libraries.channel;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image loaded: a() is the image, h() tells an intermediate (preview) result, which this
 * loader never gives.
 */
public class SuccessEvent {
    private final String url;
    private final BitmapDrawable drawable;

    public SuccessEvent(String url, BitmapDrawable drawable) {
        this.url = url;
        this.drawable = drawable;
    }

    public String getUrl() {
        return url;
    }

    public BitmapDrawable a() {
        return drawable;
    }

    public boolean h() {
        return false;
    }
}
