/*
 * Describes an image or video by URL with optional thumb, width, height, rotation, duration and
 * size. The type is fixed at construction: the private constructor is reachable only through
 * newVideoItem and newImageItem, and isVideo and isImage compare against it. The chained setters
 * return the same instance, e.g. newImageItem(url).setWidth(720).setHeight(1280).
 */
package com.renlaro.app.model.media;

import android.support.annotation.Keep;

@Keep
public class MediaItem {

    private static final String MIME_TYPE_VIDEO = "video";
    private static final String MIME_TYPE_IMAGE = "image";

    public String url;
    public String thumb;
    public int width;
    public int height;
    public int rotation;
    public long duration;
    public long size;

    /**
     * Final and set only by the factories, so an item never switches between video and image, and
     * isVideo and isImage never both return true.
     */
    private final String mMimeType;

    private MediaItem(String mimeType) {
        mMimeType = mimeType;
    }

    public boolean isVideo() {
        return MIME_TYPE_VIDEO.equals(mMimeType);
    }

    public boolean isImage() {
        return MIME_TYPE_IMAGE.equals(mMimeType);
    }

    public MediaItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public MediaItem setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public MediaItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public MediaItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public MediaItem setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public MediaItem setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public MediaItem setSize(long size) {
        this.size = size;
        return this;
    }

    public static MediaItem newVideoItem(String url, String thumb) {
        MediaItem item = new MediaItem(MIME_TYPE_VIDEO);
        item.url = url;
        item.thumb = thumb;
        return item;
    }

    /**
     * Image items leave thumb null unless setThumb is called.
     */
    public static MediaItem newImageItem(String url) {
        MediaItem item = new MediaItem(MIME_TYPE_IMAGE);
        item.url = url;
        return item;
    }
}
