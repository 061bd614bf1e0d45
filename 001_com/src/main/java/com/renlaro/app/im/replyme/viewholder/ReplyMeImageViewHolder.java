/*
 * Row for a reply whose original post is an image. After the shared bind, it decodes the original
 * payload as image data and loads its URL into the content image.
 */
package com.renlaro.app.im.replyme.viewholder;

import com.renlaro.app.im.R;
import android.view.View;

import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class ReplyMeImageViewHolder extends BaseReplyMeViewHolder {

    /**
     * 图片.
     */
    private ImageLoadView contentImage;

    public ReplyMeImageViewHolder(View itemView) {
        super(itemView);
        this.contentImage = (ImageLoadView) findView(R.id.iv_content);
    }

    @Override
    public void setData(Object data) {
        bind((ReplyMe) data);
    }

    @Override
    public void bind(ReplyMe replyMe) {
        super.bind(replyMe);
        MessageImageData messageImageData = parseData(replyMe, MessageImageData.class);
        // A payload that fails to decode loads null instead of a URL, so the view is still given
        // an image source for this entry.
        if (messageImageData == null) {
            ImageLoadHelper.loadImage(contentImage, null);
        } else {
            ImageLoadHelper.loadImage(contentImage, messageImageData.url);
        }
    }
}
