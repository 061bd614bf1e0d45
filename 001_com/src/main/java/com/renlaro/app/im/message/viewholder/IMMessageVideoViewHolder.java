/*
 * Renders a video message as a sized cover thumbnail with a duration label, inside the chat bubble
 * supplied by IMMessageBaseUserViewHolder. The superclass inflates getContentLayoutId into
 * contentContainer, and the constructor then finds the cover and duration views. setData forwards
 * to bind, which runs the superclass bind first and then fills the views from the MessageVideoData
 * payload. Tapping the cover opens VideoPreviewFragment with the video's url, thumb, rotation and
 * raw dimensions, and buildLongPressMenu extends the superclass menu.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.im.util.ImageOptionsUtil;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.videoloader.VideoPreviewFragment;

public class IMMessageVideoViewHolder extends IMMessageBaseUserViewHolder {

    private ImageLoadView coverView;
    private TextView durationView;

    /**
     * Padding for quoted messages, in pixels. It is computed from 10dp on first use and then
     * cached, so 0 means not yet computed.
     */
    private int referencePadding;

    @Override
    public void setData(MessageInfo o) {
        bind(o);
    }

    /**
     * The cover and duration views are looked up in contentContainer, so the superclass must have
     * inflated the layout returned by getContentLayoutId() before this runs.
     */
    public IMMessageVideoViewHolder(View itemView) {
        super(itemView);
        coverView = (ImageLoadView) contentContainer.findViewById(R.id.iv_video_cover);
        durationView = (TextView) contentContainer.findViewById(R.id.tv_video_duration);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.im_layout_message_video;
    }

    @Override
    public void bind(final MessageInfo data) {
        super.bind(data);

        if (data == null) {
            return;
        }

        // Quoted messages get a blue or gray bubble, depending on isSelf, plus uniform padding.
        // Other messages reset the padding to 0, because the same holder can be bound to a quoted
        // message and later to a plain one.
        if (data.isReferMessage()) {
            if (referencePadding == 0) {
                referencePadding = DensityUtil.dp2px(getContext(), 10.0F);
            }
            contentContainer.setBackground(getContext().getResources().getDrawable(
                isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));
            contentContainer.setPadding(referencePadding, referencePadding, referencePadding, referencePadding);
        } else {
            contentContainer.setPadding(0, 0, 0, 0);
        }

        final MessageVideoData videoData = (MessageVideoData) data.getDataObject();
        if (videoData == null) {
            return;
        }

        // A rotation of 90 or 270 means the stored width and height are swapped for display. For
        // example, width 1920, height 1080 and rotate 90 ask calcSize for a 1080 by 1920 box.
        boolean isRotated = videoData.rotate == 90 || videoData.rotate == 270;
        int[] size = ImageLoadHelper.calcSize(isRotated ? videoData.height : videoData.width,
            isRotated ? videoData.width : videoData.height);
        int coverWidth = size[0];
        int coverHeight = size[1];
        ImageLoader.ImageOptions options = ImageOptionsUtil.getErrorImageOptions().copy().resize(coverWidth, coverHeight);
        String thumb = videoData.thumb;
        // A local copy of the thumbnail, when MessageMediaUtil finds one, is loaded in preference
        // to the thumb value itself. A null thumb is still passed to loadImage with the same
        // options.
        if (thumb == null) {
            ImageLoadHelper.loadImage(coverView, null, options);
        } else {
            String localPath = MessageMediaUtil.getLocalPath(thumb);
            if (localPath != null) {
                ImageLoadHelper.loadImage(coverView, localPath, options);
            } else {
                ImageLoadHelper.loadImage(coverView, thumb, options);
            }
        }

        // The cover view is given the computed box so that its size matches the scaled cover
        // image.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = coverWidth;
        layoutParams.height = coverHeight;
        coverView.setLayoutParams(layoutParams);

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPreviewFragment.launch(videoData.url, videoData.thumb, videoData.rotate, videoData.width,
                    videoData.height);
            }
        });

        durationView.setText(TimeUtils.formatClockDuration(videoData.duration));
    }

    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        // Adds report, forward, multi-select and reply items after the superclass items, then
        // calls addMenuItems for any further entries.
        MessageLongPressMenu menu = super.buildLongPressMenu();
        menu.addReportItem();
        menu.addForwardItem();
        menu.addMultiSelectItem();
        menu.addReplyItem(getData());
        addMenuItems(menu);
        return menu;
    }
}
