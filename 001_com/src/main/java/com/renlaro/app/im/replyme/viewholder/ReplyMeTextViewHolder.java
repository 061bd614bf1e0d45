/*
 * Row for a reply whose original post is text; it shows the decoded text after the shared fields.
 */
package com.renlaro.app.im.replyme.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.im.replyme.model.pojo.ReplyMe;

public class ReplyMeTextViewHolder extends BaseReplyMeViewHolder {

    /**
     * 内容.
     */
    private TextView contentText;

    public ReplyMeTextViewHolder(View itemView) {
        super(itemView);
        this.contentText = (TextView) findView(R.id.tv_content);
    }

    @Override
    public void setData(Object data) {
        bind((ReplyMe) data);
    }

    @Override
    public void bind(ReplyMe replyMe) {
        super.bind(replyMe);
        MessageTextData messageTextData = parseData(replyMe, MessageTextData.class);
        // Falls back to "" when decoding fails or the content is null.
        contentText.setText(messageTextData != null && messageTextData.content != null ? messageTextData.content : "");
    }
}
