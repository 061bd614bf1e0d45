/*
 * Renders a single-image content row. The inherited row binding runs first. The image view is then
 * sized from the message's image dimensions and loaded. Tapping the image opens a one-item media
 * previewer that logs an event when the picture is saved.
 */
package com.renlaro.app.socialgroup.viewholder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;

public class ContentChannelImageViewHolder extends ContentChannelHasImageViewHolder {

    private final ImageLoadView imageView;

    @Override
    public void setData(Object data) {
        bindItem((ContentChannelItem) data);
    }


    public ContentChannelImageViewHolder(View itemView) {
        super(itemView);

        // play() is called once here and its view added to the container, so each holder keeps the
        // same image view for its whole lifetime.
        imageView = play();
        container.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setOnClickListener(this);
    }

    @Override
    public void bindItem(ContentChannelItem item) {
        super.bindItem(item);

        if (item.content != null) {
            MessageImageData imageData = (MessageImageData) item.content.getDataObject();
            if (imageData != null) {
                // calcSize returns a two-element array, width at index 0 and height at index 1,
                // and both are written straight into the view's existing layout params before
                // loading.
                int[] iamgeWH = ImageLoadHelper.calcSize(imageData.width, imageData.height);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = iamgeWH[0];
                lp.height = iamgeWH[1];

                ImageLoadHelper.loadImage(imageView, imageData.url);

                // Returning here skips the fallback below, which would otherwise reload the view
                // with a null URL.
                return;
            }
        }

        // 默认显示
        ImageLoadHelper.loadImage(imageView, null);
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            ContentChannelItem item = (ContentChannelItem) getData();
            if (item == null || item.content == null) return;
            MessageImageData imageData = (MessageImageData) item.content.getDataObject();
            if (imageData != null) {
                ArrayList<PreViewItem> items = new ArrayList<>();
                items.add(PreViewItem.newImageItem(imageData.url));
                // The list holds a single entry, so the start index is 0, and the tapped view is
                // passed as the view the previewer opens from.
                MediaPreviewer.openFromView(items, 0, v, new IResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        // The result bundle may be null, and only an explicit true under the
                        // save-status key triggers the log. The game id is 0 when the item has no
                        // game info.
                        if (null != bundle && bundle.getBoolean("pic_save_status", false)) {
                            BizLogBuilder.map("association_pic_save")
                                .putValue("status", "zpd")
                                .putValue("type", "nr")
                                .putValue("game_id", item.gameInfo == null ? 0L : item.gameInfo.gameId)
                                .commitAsync();
                        }
                    }
                });
            }
        } else {
            super.onClick(v);
        }
    }
}
