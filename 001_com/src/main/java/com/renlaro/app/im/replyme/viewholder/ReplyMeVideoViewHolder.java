/*
 * Row for a reply whose original post is a video. After the shared bind, it decodes the original
 * payload as video data and sizes the thumbnail and the play overlay to the same box. The longer
 * side is fixed at 140dp and the other side keeps the video's aspect ratio, using the displayed
 * orientation.
 */
package com.renlaro.app.im.replyme.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class ReplyMeVideoViewHolder extends BaseReplyMeViewHolder {

    private ImageLoadView contentImage;
    private View playLayout;

    public ReplyMeVideoViewHolder(View itemView) {
        super(itemView);
        this.contentImage = (ImageLoadView) findView(R.id.iv_content);
        this.playLayout = findView(R.id.rl_play);
    }

    @Override
    public void setData(Object data) {
        bind((ReplyMe) data);
    }

    @Override
    public void bind(ReplyMe replyMe) {
        super.bind(replyMe);
        MessageVideoData messageVideoData = parseData(replyMe, MessageVideoData.class);
        if (messageVideoData == null) {
            ImageLoadHelper.loadImage(contentImage, null);
        } else {
            ViewGroup.LayoutParams contentLayoutParams = contentImage.getLayoutParams();
            ViewGroup.LayoutParams playLayoutParams = playLayout.getLayoutParams();
            // A rotation of 90 or 270 swaps width and height, so the box follows the displayed
            // orientation. For example, a 1280x720 video rotated 90 is treated as 720 wide and
            // 1280 high.
            int width = messageVideoData.rotate == 90 || messageVideoData.rotate == 270 ? messageVideoData.height : messageVideoData.width;
            int height = messageVideoData.rotate == 90 || messageVideoData.rotate == 270 ? messageVideoData.width : messageVideoData.height;
            //固定长边为140dp

            if (width > height) {
                contentLayoutParams.width = playLayoutParams.width = DensityUtil.dpToPx(getContext(), 140.0F);
                contentLayoutParams.height = playLayoutParams.height = (int) (1.0f * height * DensityUtil.dpToPx(getContext(), 140.0F) / width);
            } else if (width < height) {
                contentLayoutParams.width = playLayoutParams.width = (int) (1.0f * width * DensityUtil.dpToPx(getContext(), 140.0F) / height);
                contentLayoutParams.height = playLayoutParams.height = DensityUtil.dpToPx(getContext(), 140.0F);
            } else {
                contentLayoutParams.width = playLayoutParams.width = DensityUtil.dpToPx(getContext(), 140.0F);
                contentLayoutParams.height = playLayoutParams.height = DensityUtil.dpToPx(getContext(), 140.0F);
            }
            // The thumbnail loads after the layout params have been set in place on both views.
            ImageLoadHelper.loadImage(contentImage, messageVideoData.thumb);
        }
    }
}
