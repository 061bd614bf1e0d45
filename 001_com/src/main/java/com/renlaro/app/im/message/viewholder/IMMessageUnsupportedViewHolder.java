/*
 * Fallback row for message types the list cannot render: shows the sender's name, avatar and
 * title, with avatar tap and long-press reported to the action listener. It uses view type 0.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.imageload.ImageLoadView;

public class IMMessageUnsupportedViewHolder extends IMMessageBaseViewHolder {

    public static final int LAYOUT_ID = R.layout.im_layout_message_list_unsupported;

    private TextView userNameView;
    private TextView contentView;
    private ImageLoadView avatarView;

    public IMMessageUnsupportedViewHolder(View itemView) {
        super(itemView);

        userNameView = findView(R.id.tv_user_name);
        contentView = findView(R.id.tv_content);
        avatarView = findView(R.id.iv_avatar);
        // titleView is declared in the base class. It is filled here so bindUserInfo can set the
        // sender title.
        titleView = findView(R.id.tv_user_title);
    }

    @Override
    public void bind(MessageInfo data) {
        super.bind(data);

        if (data == null) {
            return;
        }

        // Runs only for a non-null message, after super.bind.
        bindUserInfo(data, userNameView, avatarView, titleView);

        // Avatar handlers are attached only when the listener implements MessageActionListener.
        // Tapping reports action 1.
        if (getListener() instanceof MessageActionListener) {
            MessageActionListener l = (MessageActionListener) getListener();
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1: avatar clicked
                    l.onAction(data, 1);
                }
            });
            avatarView.setOnLongClickListener((view) -> onAvatarLongClick(l, data, view));
        }
    }

    /**
     * Reports action 9. Returning true consumes the long press so no click follows.
     */
    private static boolean onAvatarLongClick(MessageActionListener actionListener, MessageInfo info, View v) {
        // 9: avatar long-pressed
        actionListener.onAction(info, 9);
        return true;
    }

    public static int getMessageViewType() {
        return 0;
    }
}
