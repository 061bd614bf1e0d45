package com.renlaro.app.libraries.channel;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image loaded: getDrawable() is the image, isIntermediate() tells an intermediate (preview) result, which this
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

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public boolean isIntermediate() {
        return false;
    }
}
