/*
 * Gives image-bearing content rows a shared helper, play(), which inflates the image layout
 * against the inherited container without attaching it, so callers add it themselves.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.view.View;

import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * 包含图片的一些统一处理
 */
public abstract class ContentChannelHasImageViewHolder extends ContentChannelItemViewHolder {

    public ContentChannelHasImageViewHolder(View itemView) {
        super(itemView);
    }

    protected ImageLoadView play() {
        return (ImageLoadView) inflater.inflate(R.layout.sg_vh_image_content, container, false);
    }
}
