/*
 * Shows an image message by loading its url into the msg_img view; the share item is not used.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.share.R;

public class ImageMessageHolder extends ImMessageHolder<MessageImageData> {

    /**
     * Must stay without an initializer, because initViews assigns it during the super constructor
     * and an initializer would run afterwards and reset it to null.
     */
    ImageLoadView imageView;

    public ImageMessageHolder(Context context, MessageImageData data,ImShareItem shareItem) {
        super(context, data,shareItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_im_content_item_img;
    }

    @Override
    protected void initViews() {
        imageView = findView(R.id.msg_img);
    }

    @Override
    protected void bind(MessageImageData data,ImShareItem shareItem) {
        ImageLoadHelper.loadImage(imageView,data.url);
    }
}
