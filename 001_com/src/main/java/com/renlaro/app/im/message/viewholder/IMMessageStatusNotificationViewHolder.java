/*
 * Shows a status-notification message as plain text in a sender-colored bubble, without a
 * long-press menu.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.messageapi.messageinfo.StatusNotificationMessage;

public class IMMessageStatusNotificationViewHolder extends IMMessageBaseUserViewHolder {

    /**
     * Looked up once by the initializer, then replaced in the constructor by the view found inside
     * contentContainer.
     */
    private TextView contentView = findView(R.id.tv_content);

    public IMMessageStatusNotificationViewHolder(View itemView) {
        super(itemView);
        contentView = contentContainer.findViewById(R.id.tv_content);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.im_layout_message_text;
    }

    @Override
    public void bind(MessageInfo data) {
        if (data == null) {
            return;
        }

        super.bind(data);

        contentContainer.setBackground(getContext().getResources().getDrawable(
            isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));

        // The data object is cast to StatusNotificationMessage. A null object leaves the previous
        // text in place.
        StatusNotificationMessage dataObject = (StatusNotificationMessage) data.getDataObject();
        if (dataObject != null) {
            contentView.setText(dataObject.content);
        }
    }

    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        return null;
    }
}
