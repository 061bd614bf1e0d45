/*
 * Video row that draws its content in code rather than through a sub view model. After the base
 * bind it parses the message data as MessageVideoData, sizes and loads a thumbnail, sets a click
 * that opens VideoPreviewFragment, and shows the formatted duration.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.util.ImageOptionsUtil;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.app.videoloader.VideoPreviewFragment;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public class VideoViewHolder extends BaseHeaderReplyViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_list_video;

    private final ImageLoadView thumbView;
    private final TextView durationView;

    /**
     * The views are looked up under itemView once, after the base constructor has built the
     * bindings.
     */
    public VideoViewHolder(ViewGroup container, boolean detail) {
        super(container, detail);
        thumbView = itemView.findViewById(R.id.iv_content);
        durationView = itemView.findViewById(R.id.tv_video_duration);
    }

    public VideoViewHolder(ViewGroup container, ContentOriginInfo info , MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        // With no sub view model, the base bind only loads the container view model; the video
        // content is handled in bind below.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }

    @Override
    public void bind(MessageInfo object) {
        super.bind(object);
        // super.bind still receives a null message; only the video part is skipped.
        if (object == null) {
            return;
        }

        MessageVideoData videoData = JsonUtils.parseObject(object.getData(), MessageVideoData.class);
        // When parsing yields null, the thumbnail, size, click and duration keep whatever an
        // earlier bind set.
        if (videoData != null) {
            // A rotation of 90 or 270 swaps width and height before sizing. For example, width
            // 1920, height 1080 and rotate 90 pass 1080 as width and 1920 as height to calcSize,
            // which gives a portrait box.
            boolean rotate = videoData.rotate == 90 || videoData.rotate == 270;
            int[] size = ImageLoadHelper.calcSize(rotate ? videoData.height : videoData.width,
                    rotate ? videoData.width : videoData.height);
            int width = size[0];
            int height = size[1];
            ImageLoader.ImageOptions options = ImageOptionsUtil.getErrorImageOptions()
                    .resize(width, height);

            String thumb = videoData.thumb;
            // A null thumb still calls loadImage, with a null path and the error options. A
            // non-null thumb prefers the local path from MessageMediaUtil and falls back to the
            // thumb string itself.
            if (thumb == null) {
                ImageLoadHelper.loadImage(thumbView, null, options);
            } else {
                String thumbPath = MessageMediaUtil.getLocalPath(thumb);
                if (thumbPath != null) {
                    ImageLoadHelper.loadImage(thumbView, thumbPath, options);
                } else {
                    ImageLoadHelper.loadImage(thumbView, thumb, options);
                }
            }
            // The layout params are set to the computed size so the thumbnail box matches the
            // resized image.
            ViewGroup.LayoutParams para = thumbView.getLayoutParams();
            para.width = width;
            para.height = height;
            thumbView.setLayoutParams(para);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview receives the raw width, height and rotate, not the swapped
                    // values.
                    VideoPreviewFragment.launch(videoData.url, videoData.thumb, videoData.rotate, videoData.width, videoData.height);
                }
            });

            durationView.setText(TimeUtils.formatClockDuration(videoData.duration));
        }
    }
}
