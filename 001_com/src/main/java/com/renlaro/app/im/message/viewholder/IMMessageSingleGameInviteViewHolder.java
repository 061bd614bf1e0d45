/*
 * Shows a game-invite card with icon, title and description read from the message's JSON data.
 * When the data carries a positive roomId, tapping the card reports action 5 to the message action
 * listener. No long-press menu is offered for these cards.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class IMMessageSingleGameInviteViewHolder extends IMMessageBaseUserViewHolder {

    private TextView titleView3;
    private TextView descView;
    private ImageLoadView iconView;

    public IMMessageSingleGameInviteViewHolder(View itemView) {
        super(itemView);

        titleView3 = findView(R.id.tv_room_title);
        descView = findView(R.id.tv_room_des);
        iconView = findView(R.id.iv_game_icon);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.im_layout_message_list_game_invite;
    }

    @Override
    public void bind(MessageInfo data) {
        if (data == null) {
            return;
        }

        super.bind(data);

        contentContainer.setBackgroundResource(isSelf
            ? R.drawable.cg_chatbox_blue
            : R.drawable.cg_chatbox_gray);

        // Parsed with fastjson. Null from a failed parse skips all card fields and the click
        // handler.
        JSONObject jsonObject = JsonUtils.parseObject(data.getData(), JSONObject.class);
        if (jsonObject != null) {
            String url = jsonObject.getString("imageUrl");
            if (url != null) {
                ImageLoadHelper.loadImage(iconView, url);
            }
            String title = jsonObject.getString("title");
            // Each field is set only when both the JSON value and its view exist, so a missing key
            // leaves the view's current text as is.
            if (title != null && titleView3 != null) {
                titleView3.setText(title);
            }
            String desc = jsonObject.getString("content");
            if (desc != null && descView != null) {
                descView.setText(desc);
            }
            // getIntValue yields 0 for a missing key, which fails the positive check and leaves
            // the card without a click handler.
            int roomId = jsonObject.getIntValue("roomId");

            if (roomId > 0 && getListener() instanceof MessageActionListener) {
                MessageActionListener l = (MessageActionListener) getListener();
                contentContainer.setOnClickListener((v) -> onInviteClick(l, data, v));
            }
        }
    }

    /**
     * Static so the lambda holds only the listener and message, not the holder.
     */
    private static void onInviteClick(MessageActionListener listener, MessageInfo message, View v) {
        // 5: invite card clicked
        listener.onAction(message, 5);
    }

    /**
     * Returning null means no long-press menu for invite cards.
     */
    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        return null;
    }
}
