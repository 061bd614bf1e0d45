/*
 * Row for a reply whose original post is a link card. After the shared bind, it decodes the
 * original payload as a URL parse result and shows its title, URL and preview image.
 */
package com.renlaro.app.im.replyme.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class ReplyMeLinkViewHolder extends BaseReplyMeViewHolder {

    private ImageView contentImage;
    private TextView contentText;
    private TextView linkText;

    public ReplyMeLinkViewHolder(View itemView) {
        super(itemView);
        this.contentImage = (ImageView) findView(R.id.iv_content);
        this.contentText = (TextView) findView(R.id.tv_content);
        this.linkText = (TextView) findView(R.id.tv_link);
    }

    @Override
    public void setData(Object data) {
        bind((ReplyMe) data);
    }

    @Override
    public void bind(ReplyMe replyMe) {
        super.bind(replyMe);
        UrlParseResultMessage messageData = parseData(replyMe, UrlParseResultMessage.class);
        // When decoding fails, all three views are reset, so nothing shown comes from an entry
        // bound earlier to this recycled holder.
        if (messageData == null) {
            ImageLoadHelper.loadImage(contentImage, null);
            contentText.setText("");
            linkText.setText("");
        } else {
            contentText.setText(messageData.title);
            linkText.setText(messageData.getUrl());
            ImageLoadHelper.loadImage(contentImage, messageData.getImage());
        }
    }
}
