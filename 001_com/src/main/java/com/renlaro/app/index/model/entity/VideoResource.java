/*
 * Video source descriptor with format, size, resolution label and URL.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;

@Keep
public class VideoResource {
    public String format;
    public int height;
    public String resolution;
    public String videoUrl;
    public int width;

    /**
     * Sets only the URL; the other fields keep their defaults.
     */
    public VideoResource(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public VideoResource() {
    }
}
