/*
 * Shows a video message as a cover image with a duration label, and tapping the cover opens a full
 * video preview. The constructor finds both views inside the base class's subContainer.
 * bindContent sizes the cover from the video's dimensions, loads the thumbnail and sets a click
 * listener that captures this message's data. When the content or its video data is missing, it
 * clears the image and removes the click listener, so a reused holder does not keep opening an
 * earlier video.
 */
package com.renlaro.app.im.message.viewholder.content;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.im.message.viewholder.IMBaseMessageContentViewHolder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.videoloader.VideoPreviewFragment;

/**
 * 视频消息 ViewHolder
 */
public class IMMessageContentVideoViewHolder extends IMBaseMessageContentViewHolder {

    private final ImageLoadView coverView;
    private final TextView durationView;

    public IMMessageContentVideoViewHolder(View itemView) {
        super(itemView);

        // Both views live in subContainer, which the base class fills from the layout
        // returned by getSubContentLayoutId().
        coverView = subContainer.findViewById(R.id.iv_video_cover);
        durationView = subContainer.findViewById(R.id.tv_video_duration);
        // This click target only lasts until the first bind, because bindContent replaces or
        // clears the cover's listener every time.
        coverView.setOnClickListener(this);
    }

    @Override
    protected int getSubContentLayoutId() {
        return R.layout.im_layout_message_video;
    }

    @Override
    protected void bindContent(final ContentMessageContent messageContent, MessageInfo message) {
        if (messageContent == null || messageContent.content == null) {
            ImageLoadHelper.loadImage(coverView, null);
            coverView.setOnClickListener(null);
            return;
        }
        final MessageVideoData videoData = messageContent.content.getDataObject(MessageVideoData.class);
        if (videoData == null) {
            ImageLoadHelper.loadImage(coverView, null);
            coverView.setOnClickListener(null);
            return;
        }

        // A clip rotated a quarter turn is shown with width and height swapped. For example,
        // 1920x1080 with rotate 90 is passed to calcSize as (1080, 1920), which gives a portrait
        // cover.
        boolean rotated = videoData.rotate == 90 || videoData.rotate == 270;
        int[] size = ImageLoadHelper.calcSize(rotated ? videoData.height : videoData.width, rotated ? videoData.width : videoData.height);
        // The cover's existing layout params are changed in place, with calcSize's first value as
        // width and its second as height.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];

        ImageLoadHelper.loadImage(coverView, videoData.thumb);
        durationView.setText(TimeUtils.formatClockDuration(messageContent.duration));
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks content again at tap time because the captured messageContent
                // object's field may have been set to null after binding.
                if (messageContent.content == null) {
                    return;
                }
                // The stored width and height are passed unswapped along with rotate, so the
                // preview receives the raw values and applies the rotation itself.
                VideoPreviewFragment.launch(videoData.url, videoData.thumb, videoData.rotate, videoData.width, videoData.height);
            }
        });
    }
}
