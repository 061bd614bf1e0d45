/*
 * Video entry of a multi-part message that reuses the image fields and inherits the "pic" type.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import com.renlaro.app.model.media.MediaItem;

@Keep
public class MultiContentVideo extends MultiContentImage {

    public long duration;
    public int rotate;
    public String videoUrl;

    public MultiContentVideo() {
    }

    /**
     * Overrides the image conversion; the video URL goes in alongside the inherited path, duration
     * and rotation.
     */
    @Override
    public MediaItem toMediaItem() {
        return MediaItem.newVideoItem(videoUrl, path)
            .setDuration(duration)
            .setRotation(rotate)
            .setWidth(this.width)
            .setHeight(this.height);
    }
}
