package com.renlaro.app.im.friend.model;

import android.support.annotation.Keep;

import com.renlaro.app.model.user.User;

/**
 * Response model for one friend entry, carrying room, game, follow and online state on top of the
 * user fields it inherits.
 */
@Keep
public class IMFriend extends User {

    // 所在游戏房间 ID
    public long roomId;
    // 所在游戏房间名称
    public String roomName;
    // 正在玩的游戏 ID
    public long gameId;
    // 正在玩的游戏名称
    public String gameName;
    // 关注状态：1、3 为已关注
    public int followStatus;
    // 个性签名
    public String summary;
    // 是否在线：1 在线
    public int onLineStatus;

    /**
     * 点击好友 事件回调
     */
    public interface OnFriendClickListener {
        /**
         * Receives the bound friend when its avatar or row is clicked, depending on the view
         * holder.
         */
        void onFriendClick(IMFriend friend);
    }
}
