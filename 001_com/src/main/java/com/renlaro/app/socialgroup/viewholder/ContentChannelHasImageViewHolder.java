package com.renlaro.app.socialgroup.viewholder;

import android.view.View;

import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.SocialGroupResources;

/**
 * 包含图片的一些统一处理
 */
public abstract class ContentChannelHasImageViewHolder extends ContentChannelItemViewHolder {

    public ContentChannelHasImageViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates the shared image layout without attaching it, so each subclass picks its own layout
     * params when adding it to the container.
     */
    protected ImageLoadView play() {
        return (ImageLoadView) inflater.inflate(SocialGroupResources.Layout2.sg_vh_image_content, container, false);
    }
}
