/*
 * One image entry of a multi-part message, reporting type "pic" and convertible into a MediaItem
 * with its size.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import com.renlaro.app.model.media.MediaItem;

@Keep
public class MultiContentImage implements DataTypeProvider {

    /**
     * Holds a local file path until MultiImgTxtMessage.setUrlForImage replaces it with the
     * uploaded URL.
     */
    public String path;
    public int width;
    public int height;

    public MultiContentImage() {
    }

    public MultiContentImage(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public MediaItem toMediaItem() {
        return MediaItem.newImageItem(path).setWidth(width).setHeight(height);
    }

    @Override
    public String getDataType() {
        return "pic";
    }
}
