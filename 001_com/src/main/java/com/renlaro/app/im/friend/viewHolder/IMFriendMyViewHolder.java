/*
 * Binds an IMFriend into a row that shows one subtitle chosen by state: the room name with a
 * go-play button while roomId is positive, otherwise the summary, otherwise nothing. A separate
 * line shows the game being played when gameId is positive, and an online icon appears only for
 * onLineStatus 1. setData casts the item and delegates to bindData, which records the item in the
 * base class first. Taps on the whole row go to the holder's listener when that listener
 * implements OnFriendClickListener.
 */
package com.renlaro.app.im.friend.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;

public class IMFriendMyViewHolder extends BaseViewHolder<Object> {
    public static final int LAYOUT_ID = R.layout.im_layout_friend_list_my;
    private TextView tvUserName;
    private ImageLoadView avatarView;
    private TextView desView;
    private TextView roomView;
    private TextView playingView;
    private ImageView onlineIcon;

    private TextView goPlayView;

    @Override
    public void setData(Object data) {
        // Items that are not IMFriend fail this cast; null reaches bindData.
        final IMFriend friend = (IMFriend)data;
        bindData(friend);
    }

    public IMFriendMyViewHolder(View itemView) {
        super(itemView);
        tvUserName = findView(R.id.tv_user_name);
        avatarView = findView(R.id.iv_avatar);
        desView = findView(R.id.tv_des);
        roomView = findView(R.id.tv_room);
        playingView = findView(R.id.tv_playing);
        onlineIcon = findView(R.id.iv_online);
        goPlayView = findView(R.id.tv_go_play);
    }

    public void bindData(final IMFriend friend) {
        super.setData(friend);
        // Null still overwrites the stored data but leaves all views as they were last bound.
        if (friend == null) {
            return;
        }

        tvUserName.setText(friend.name);

        if (friend.roomId > 0) {
            desView.setVisibility(View.GONE);
            roomView.setVisibility(View.VISIBLE);
            goPlayView.setVisibility(View.VISIBLE);
            roomView.setText(friend.roomName);
            goPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the click, then asks the room service to enter the bound friend's room,
                    // ignoring both its result and its errors.
                    BizLogBuilder.map("btn_click").putValue("element", "trace").commitAsync();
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
            // A null or empty summary hides all three subtitle views. A friend in no room with no
            // summary then shows only name, avatar and the optional playing line.
            if (friend.summary == null || friend.summary.length() <= 0) {
                goPlayView.setVisibility(View.GONE);
                roomView.setVisibility(View.GONE);
                desView.setVisibility(View.GONE);
            } else {
                roomView.setVisibility(View.GONE);
                desView.setVisibility(View.VISIBLE);
                desView.setText(friend.summary);
                goPlayView.setVisibility(View.GONE);
            }

        }

        // This is checked apart from roomId. For example, roomId 0 with gameId 5 shows the summary
        // and the playing line together.
        if (friend.gameId > 0) {
            playingView.setVisibility(View.VISIBLE);
            playingView.setText("正在玩 " + friend.gameName);
        } else {
            playingView.setVisibility(View.GONE);
        }

        onlineIcon.setVisibility(1 == friend.onLineStatus ? View.VISIBLE : View.GONE);


        ImageLoadHelper.loadRounded(avatarView, friend.avatar);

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
     * View type 1 for this row layout.
     */
    public static int getViewType() {
        return 1;
    }

}
