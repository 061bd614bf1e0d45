/*
 * Binds one chat message to a list row that shows the message text and the sender's avatar. The
 * text is set at once. The avatar comes from an asynchronous user lookup, and the callback checks
 * that the row still holds a message from that user before loading it, because the holder may have
 * been rebound in the meantime.
 */
package com.renlaro.app.cloudgame.view;

import com.renlaro.app.cloudgame.R;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

public class DanmakuItemViewHolder extends cn.gardero.hradapter.viewholder.BaseViewHolder {

    private final ImageLoadView avatarView;
    private final TextView contentView;

    public DanmakuItemViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.user_avatar_iv);
        contentView = itemView.findViewById(R.id.danmaku_tv);
    }

    @Override
    public void onItemSelected(Object data) {
        bindMessage((MessageInfo) data);
    }

    public void bindMessage(MessageInfo messageInfo) {
        // Hands the message to the base class before the null check; the user callback below reads
        // it back through getData() to compare senders.
        super.onItemSelected(messageInfo);
        if (messageInfo == null) {
            return;
        }
        String uid = messageInfo.getAppUid();
        // Messages in state 8 show a placeholder text instead of their summary.
        if (messageInfo.getState() == 8) {
            contentView.setText("...");
        } else {
            contentView.setText(MessageCenter.getSummaryText(messageInfo));
        }
        MessageCenter.getInstance().getUserInfo(uid, new UserCallback() {
            @Override
            public void onGetUser(@Nullable User user) {
                // Reads the holder's data when the lookup returns, not the captured message, so a
                // late result for a recycled row is discarded.
                MessageInfo currentData = (MessageInfo) DanmakuItemViewHolder.this.getData();
                if (user == null || currentData == null || !TextUtils.equals(user.userIdString(), currentData.getAppUid())) {
                    //如果用户id不匹配了，就不要设置头像了
                    return;
                }

                ImageLoadHelper.loadImage(avatarView, user.avatar);
            }
        });
    }
}
