/*
 * Shows a text message preview by putting its content into the msg_txt view; the share item is not
 * used.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.share.R;

public class TextMessageHolder extends ImMessageHolder<MessageTextData> {

    /**
     * Must not get an initializer, because initViews assigns it during the super constructor and
     * an initializer would run afterwards and reset it to null.
     */
    private TextView textView;

    public TextMessageHolder(Context context, MessageTextData data,ImShareItem shareItem) {
        super(context, data,shareItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_im_content_item_text;
    }

    @Override
    protected void initViews() {
        textView = findView(R.id.msg_txt);
    }

    @Override
    protected void bind(MessageTextData data,ImShareItem shareItem) {
        textView.setText(data.content);
    }
}
