/*
 * Shows an invite-card chat message in one of two mirrored halves of the same item layout: the
 * right half when the logged-in user sent it and the left half otherwise. onBindMessage first
 * points the shared view fields at the chosen half and shows only that half. It then runs the base
 * class's common and user-info binding against those views, and fills the game icon, room title
 * and description from the message's JSON data. Card and avatar handlers forward numbered actions
 * to the holder's listener, but only when that listener is a MessageActionListener. Holders are
 * reused, so each non-null bind reassigns the view fields and the visibility of both halves.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.ImageLoader;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.UserManager;
import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * 邀请卡片消息ViewHolder
 */
public class IMMessageGameInviteViewHolder extends IMMessageBaseViewHolder {

    public static final int LAYOUT_GAME_INVITE = R.layout.im_layout_message_list_game_invite;
    public static final int LAYOUT_GAME_INVITE_GROUP = R.layout.im_layout_message_list_game_invite_group;
    /**
     * Message type values that getInviteType and getGroupInviteType expose to callers.
     */
    private static final int INVITE = 3;
    private static final int GROUP_INVITE = 9;
    /**
     * 用户名
     */
    private TextView userNameView;
    /**
     * 房间名称
     */
    private TextView roomTitleView;
    /**
     * 房间描述
     */
    private TextView roomDescView;
    /**
     * 头像
     */
    private ImageLoadView avatarView;
    /**
     * 游戏图标
     */
    private ImageLoadView gameIconView;
    /**
     * 容器
     */
    private LinearLayout containerView;

    @Override
    public void onBindData(Object t) {
        // The cast is unchecked, so any object other than a MessageInfo or null throws
        // ClassCastException. A null passes through, and onBindMessage returns right after the
        // base call.
        onBindMessage((MessageInfo) t);
    }

    public IMMessageGameInviteViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindMessage(MessageInfo t) {
        // The base bind runs first, even for a null message.
        super.onBindMessage(t);
        if (t == null) {
            return;
        }

        // A message counts as the user's own only when someone is logged in and the sender uid,
        // converted by Long.valueOf, equals the current user id. A logged-out viewer therefore
        // sees every card on the left.
        boolean isCurrentUser = UserManager.getInstance().isLogin()
            && Long.valueOf(t.getAppUid()) == UserManager.getInstance().getUserId();

        LinearLayout messageLeft = (LinearLayout) findView(R.id.ll_message_left);
        LinearLayout messageRight = (LinearLayout) findView(R.id.ll_message_right);
        if (isCurrentUser) {
            // 右面
            userNameView = (TextView) findView(R.id.tv_user_name_r);
            roomTitleView = (TextView) findView(R.id.tv_room_title_r);
            roomDescView = (TextView) findView(R.id.tv_room_des_r);
            avatarView = (ImageLoadView) findView(R.id.iv_avatar_r);
            gameIconView = (ImageLoadView) findView(R.id.iv_game_icon_r);
            containerView = (LinearLayout) findView(R.id.ll_container_r);
            statusView = (ImageView) findView(R.id.iv_status_r);
            // The right half shows no user title, so bindUserInfo gets null for it. statusView and
            // userTitleView are inherited fields that the base binding reads.
            userTitleView = null;
            messageLeft.setVisibility(View.GONE);
            messageRight.setVisibility(View.VISIBLE);
        } else {
            // 左面
            userNameView = (TextView) findView(R.id.tv_user_name_l);
            roomTitleView = (TextView) findView(R.id.tv_room_title_l);
            roomDescView = (TextView) findView(R.id.tv_room_des_l);
            avatarView = (ImageLoadView) findView(R.id.iv_avatar_l);
            gameIconView = (ImageLoadView) findView(R.id.iv_game_icon_l);
            containerView = (LinearLayout) findView(R.id.ll_container_l);
            statusView = (ImageView) findView(R.id.iv_status_l);
            userTitleView = (TextView) findView(R.id.tv_user_title);
            messageLeft.setVisibility(View.VISIBLE);
            messageRight.setVisibility(View.GONE);
        }
        // These calls must follow the side selection, because both write into whichever views were
        // just assigned above.
        bindMessageCommon(t);
        bindUserInfo(t, userNameView, avatarView, userTitleView);

        // 更新消息内容
        JSONObject object = JsonUtils.parse(t.getData(), JSONObject.class);
        // The data is read as a JSON object with the keys imageUrl, title, content and roomId.
        // Each text is set only when its key is present, so a missing key leaves the text from the
        // previous bind in place.
        if (object != null) {
            // 设置游戏图标
            String url = object.getString("imageUrl");
            if (url != null) {
                ImageLoader.load(gameIconView, url);
            }
            // 设置房间名称
            String roomTitle = object.getString("title");
            if (roomTitle != null && roomTitleView != null) {
                roomTitleView.setText(roomTitle);
            }
            // 设置房间描述
            String roomDesc = object.getString("content");
            if (roomDesc != null && roomDescView != null) {
                roomDescView.setText(roomDesc);
            }
            // Only cards with a positive roomId become clickable. Otherwise any click listener
            // from a previous bind is removed from the reused container.
            if (object.getIntValue("roomId") > 0 && getListener() instanceof MessageActionListener) {
                MessageActionListener actionListener = (MessageActionListener) getListener();
                containerView.setOnClickListener(view -> onContainerClick(actionListener, t, view));
            } else {
                containerView.setOnClickListener(null);
            }
        }

        updateMessageState(t.getState());
        // The long-press handler returns true, so it consumes every long press on the card. It is
        // set on each bind, whether or not the JSON parsed.
        containerView.setOnLongClickListener(IMMessageGameInviteViewHolder::onContainerLongClick);

        // 注册事件监听
        if (getListener() instanceof MessageActionListener) {
            // The avatar gets both a tap handler and a long-press handler. Both receive the same
            // message instance that was bound here.
            MessageActionListener actionListener = (MessageActionListener) getListener();
            avatarView.setOnClickListener(view -> onAvatarClick(actionListener, t, view));
            avatarView.setOnLongClickListener(view -> onAvatarLongClick(actionListener, t, view));
        }
    }

    private static void onContainerClick(MessageActionListener actionListener, MessageInfo t, View ignored) {
        // A card tap sends action code 5. The avatar handlers below send codes 1 and 9 to the same
        // listener.
        actionListener.onMessageAction(t, 5);
    }

    private static boolean onContainerLongClick(View ignored) {
        return true;
    }

    private static void onAvatarClick(MessageActionListener actionListener, MessageInfo t, View ignored) {
        actionListener.onMessageAction(t, 1);
    }

    private static boolean onAvatarLongClick(MessageActionListener actionListener, MessageInfo t, View ignored) {
        actionListener.onMessageAction(t, 9);
        return true;
    }

    public static int getInviteType() {
        return INVITE;
    }

    public static int getGroupInviteType() {
        return GROUP_INVITE;
    }

}
