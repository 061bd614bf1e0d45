/*
 * Shows a single image inside a shared-content message whose outer frame comes from
 * IMBaseMessageContentViewHolder. The superclass inflates getSubContentLayoutId into subContainer.
 * bindContent sizes and loads the image from the MessageImageData in the content. A tap on the
 * image re-reads the payload through getData and opens MediaPreviewer with that one URL, while
 * other clicks go to the superclass handler.
 */
package com.renlaro.app.im.message.viewholder.content;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.im.message.viewholder.IMBaseMessageContentViewHolder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.ContentMessageData;

import java.util.ArrayList;

public class IMMessageContentImageViewHolder extends IMBaseMessageContentViewHolder {

    private final ImageLoadView imageView;

    public IMMessageContentImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageLoadView) subContainer.findViewById(R.id.iv_image);
        // The holder itself is the click listener, so onClick must tell the image apart from views
        // the superclass registers.
        imageView.setOnClickListener(this);
    }

    @Override
    protected int getSubContentLayoutId() {
        return R.layout.im_vh_image_content;
    }

    @Override
    protected void bindContent(ContentMessageContent content, MessageInfo dataInfo) {
        // Missing content or image data passes null to loadImage and returns before any sizing.
        if (content == null || content.content == null) {
            ImageLoadHelper.loadImage(imageView, null);
            return;
        }
        MessageImageData imageData = content.content.getDataObject(MessageImageData.class);
        if (imageData == null) {
            ImageLoadHelper.loadImage(imageView, null);
            return;
        }

        // calcSize maps the source width and height to display dimensions. These are written into
        // the existing layout params before the URL is loaded.
        int[] size = ImageLoadHelper.calcSize(imageData.width, imageData.height);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        ImageLoadHelper.loadImage(imageView, imageData.url);
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            MessageInfo data = getData();
            if (data == null) {
                return;
            }

            // The payload is read again from the current message rather than kept from
            // bindContent, so the preview follows whatever message the holder shows now.
            ContentMessageData messageData = (ContentMessageData) data.getDataObject();
            if (messageData == null || messageData.content == null) {
                return;
            }

            ContentMessageContent content = messageData.content;
            if (content != null && content.content != null) {
                MessageImageData imageData = content.content.getDataObject(MessageImageData.class);
                if (imageData != null) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(imageData.url);
                    // The preview opens at index 0 of a one-item list. Its result callback logs a
                    // pic_save statistic with the superclass statBundle each time it fires.
                    MediaPreviewer.openUrls(imageUrls, 0, new IResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {
                            BizLogBuilder.map(buildStatKey("pic_save")).addBundle(statBundle).commitAsync();
                        }
                    });
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
