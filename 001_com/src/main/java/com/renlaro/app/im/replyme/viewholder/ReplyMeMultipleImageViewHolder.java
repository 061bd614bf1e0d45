package com.renlaro.app.im.replyme.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;

/**
 * Row whose original post mixes images and text: its summary text and its first image.
 */
public class ReplyMeMultipleImageViewHolder extends BaseReplyMeViewHolder {

    private ImageLoadView contentImage;
    private TextView contentText;

    public ReplyMeMultipleImageViewHolder(View itemView) {
        super(itemView);
        this.contentImage = (ImageLoadView) findView(R.id.iv_content);
        this.contentText = (TextView) findView(R.id.tv_content);
    }

    @Override
    public void setData(Object data) {
        bind((ReplyMe) data);
    }

    @Override
    public void bind(ReplyMe replyMe) {
        super.bind(replyMe);
        contentText.setText(replyMe.originContent == null || replyMe.originContent.data == null
            ? "" : describeMessage(replyMe.originContent.data));
        String firstImage = null;
        MultiImgTxtMessage message = parseData(replyMe, MultiImgTxtMessage.class);
        if (message != null && message.messageList != null) {
            for (DataTypeProvider item : message.messageList) {
                if (item instanceof MultiContentImage) {
                    firstImage = ((MultiContentImage) item).path;
                    break;
                }
            }
        }
        // A null URL clears the old image of a recycled row.
        ImageLoadHelper.loadImage(contentImage, firstImage);
    }
}
