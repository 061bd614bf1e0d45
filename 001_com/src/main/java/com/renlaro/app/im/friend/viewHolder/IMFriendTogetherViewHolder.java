/*
 * Binds an IMFriend into a row with name, summary, rounded avatar, online icon and a follow button
 * wired to the friend's user id and current follow state. A successful follow change writes the
 * returned state back into the bound IMFriend, so the button's click log and any later rebind of
 * the same object see it. setData casts the item and delegates to bindData. Row taps go to the
 * holder's listener only when that listener implements OnFriendClickListener.
 */
package com.renlaro.app.im.friend.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;

public class IMFriendTogetherViewHolder extends BaseViewHolder<Object> {
    public static final int LAYOUT_ID = R.layout.im_layout_friend_list_together;
    private TextView userNameView;
    private ImageLoadView avatarView;
    private TextView desView;
    private FollowBtn followBtn;
    private ImageView onlineIcon;

    @Override
    public void setData(Object data) {
        // Items that are not IMFriend fail this cast; null is passed on.
        final IMFriend friend = (IMFriend)data;
        bindData(friend);
    }

    public IMFriendTogetherViewHolder(View itemView) {
        super(itemView);
        userNameView = findView(R.id.tv_user_name);
        avatarView = findView(R.id.iv_avatar);
        desView = findView(R.id.tv_des);
        followBtn = findView(R.id.btn_follow);
        onlineIcon = findView(R.id.iv_online);
    }

    public void bindData(final IMFriend friend) {
        super.setData(friend);
        // Null replaces the stored data yet leaves the views as they were last bound.
        if (friend == null) {
            return;
        }

        userNameView.setText(friend.name);
        desView.setText(friend.summary);
        ImageLoadHelper.loadRounded(avatarView, friend.avatar);

        followBtn.setFollowUserId(friend.userId);
        followBtn.setEnableForState(true, true, true, true);
        followBtn.setFollowState(friend.followStatus);
        followBtn.setCallback(new DataResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // Keeps the model in step with the button, both for the log label below and for
                // rebinding.
                friend.followStatus = result;
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Errors are shown as a short toast built from the code and message.
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String elementStr = "follow";

                // Statuses 1 and 3 count as followed, so a click on a followed friend is logged as
                // unfollow. A friend with status 0, for example, logs follow.
                if(friend.followStatus == 1 || friend.followStatus == 3){
                    elementStr = "unfollow";
                }
                BizLogBuilder.map("btn_click").putValue("element", elementStr).commitAsync();
            }
        });

        // 1 为在线
        onlineIcon.setVisibility(1 == friend.onLineStatus ? View.VISIBLE : View.GONE);

        if (getListener() instanceof IMFriend.OnFriendClickListener) {
            final IMFriend.OnFriendClickListener clickListener = (IMFriend.OnFriendClickListener)getListener();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onFriendClick(friend);
                }
            });
        }

    }

    /**
     * View type 2 for this row layout.
     */
    public static int getViewType() {
        return 2;
    }

}
