/*
 * Binds an IMFriend into a list row showing the name and rounded avatar. While the friend is in a
 * room, the row also shows the room name and a button that logs a click and asks the room service
 * to enter that room. The adapter calls setData, which casts the item and delegates to bindData.
 * bindData stores the item through the base class before binding views, even when the item is
 * null. Avatar taps reach the holder's listener only when that listener implements
 * OnFriendClickListener.
 */
package com.renlaro.app.im.friend.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;

public class IMFriendMomentsViewHolder extends BaseViewHolder<Object> {
    public static final int LAYOUT_ID = R.layout.im_layout_friend_list_moments;
    private TextView tvUserName;
    private ImageLoadView avatarView;
    private TextView roomView;

    private LinearLayout subtitleLayout;

    private TextView goPlayView;

    @Override
    public void setData(Object data) {
        // Any item that is not an IMFriend fails this cast; null passes through to bindData.
        final IMFriend friend = (IMFriend)data;
        bindData(friend);
    }

    public IMFriendMomentsViewHolder(View itemView) {
        super(itemView);

        tvUserName = findView(R.id.tv_user_name);
        avatarView = findView(R.id.iv_avatar);
        roomView = findView(R.id.tv_room);
        subtitleLayout = findView(R.id.ll_subtitle);
        goPlayView = findView(R.id.tv_go_play);
    }

    public void bindData(final IMFriend friend) {
        super.setData(friend);
        // A null friend still replaces the stored data but leaves every view as it was last bound.
        if (friend == null) {
            return;
        }

        tvUserName.setText(friend.name);
        // The subtitle and go-play button are shown while the friend is in a room and hidden,
        // with the click handler cleared, when roomId is 0.
        if (friend.roomId > 0) {
            subtitleLayout.setVisibility(View.VISIBLE);
            roomView.setText("正在 " + friend.roomName + " 中");
            goPlayView.setVisibility(View.VISIBLE);
            goPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logged gameId, roomId and userId are read from the friend that was bound
                    // when this listener was set.
                    BizLogBuilder.map("btn_click").putValue("element", "trace").putValue("gameId", friend.gameId).putValue("roomId", friend.roomId).putValue("userId", friend.userId).commitAsync();
                    // The enter-room result and any error are ignored here.
                    ServiceLocator.getRoomService().enterRoom(friend.roomId, new ServiceResultCallback() {
                        @Override
                        public void onSuccess(Object result) {

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                }
            });

        } else {
            subtitleLayout.setVisibility(View.GONE);
            roomView.setText("");
            goPlayView.setVisibility(View.GONE);
            goPlayView.setOnClickListener(null);
        }


        ImageLoadHelper.loadRounded(avatarView, friend.avatar);

        if (getListener() instanceof IMFriend.OnFriendClickListener) {
            final IMFriend.OnFriendClickListener clickListener = (IMFriend.OnFriendClickListener)getListener();
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onFriendClick(friend);
                }
            });
        }


    }

    /**
     * View type 3, distinct from the 1 and 2 returned by the other friend row holders.
     */
    public static int getViewType() {
        return 3;
    }

}
