/*
 * Shows a video message inside a content channel row. The constructor inflates the video layout
 * into the base holder's container and looks up the cover and duration views once. bindItem first
 * lets the base class bind the item, then reads MessageVideoData from the item's content. With
 * that data it sizes and loads the cover, fills in the duration and wires a click that opens the
 * video preview.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.videoloader.VideoPreviewFragment;

public class ContentChannelVideoViewHolder extends ContentChannelItemViewHolder {

    private final ImageLoadView coverImage;
    private final TextView durationText;

    @Override
    public void setData(Object obj) { bindItem((ContentChannelItem) obj); }

    public ContentChannelVideoViewHolder(View itemView) {
        super(itemView);
        container.addView(inflater.inflate(R.layout.sg_vh_video_content, container, false));

        coverImage = (ImageLoadView) container.findViewById(R.id.iv_video_cover);
        durationText = (TextView) container.findViewById(R.id.tv_video_duration);
    }

    @Override
    public void bindItem(ContentChannelItem item) {
        super.bindItem(item);

        if (item == null || item.content == null) {
            return;
        }

        final MessageVideoData videoData = item.content.getDataObject(MessageVideoData.class);
        // Holders are reused, so when there is no video data the click and the cover are cleared
        // rather than left over from an earlier item.
        if (videoData == null) {
            coverImage.setOnClickListener(null);
            ImageLoadHelper.loadImage(coverImage, (String) null);
            return;
        }

        // 竖方向拍照才需要做旋转
        boolean needRotate = videoData.rotate == 90
            || videoData.rotate == 270;

        // 计算图片显示尺寸
        int[] size = ImageLoadHelper.calcSize(
            needRotate ? videoData.height : videoData.width,
            needRotate ? videoData.width : videoData.height);

        // calcSize received width and height swapped for a 90 or 270 degree rotation, so a
        // 1920x1080 file with rotate 90 is sized as 1080 wide by 1920 high. The result is written
        // straight into the cover's existing layout params.
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];

        ImageLoadHelper.loadImage(coverImage, videoData.thumb);
        durationText.setText(TimeUtils.formatClockDuration(videoData.duration));

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview gets the raw, unswapped width and height together with the rotation,
                // leaving it to apply the rotation itself.
                VideoPreviewFragment.launch(
                    videoData.url,
                    videoData.thumb,
                    videoData.rotate,
                    videoData.width,
                    videoData.height
                );
            }
        });
    }
}
