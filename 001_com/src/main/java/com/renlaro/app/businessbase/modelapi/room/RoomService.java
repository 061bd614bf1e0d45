package com.renlaro.app.businessbase.modelapi.room;

import android.app.Dialog;
import android.os.Bundle;

import com.renlaro.app.libraries.channel.RoomLeaveCallback;
import com.renlaro.app.libraries.channel.ResultCallback;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.room.RoomInfo;

public interface RoomService {

    /**
     * Action name broadcast when a user's MAC ban status in a room changes.
     */
    String MAC_BAN_STATUS_ACTION = "room_user_mac_ban_status_change";

    RoomInfo getCurrentRoom();

    Game getCurrentGame();

    void addRoomListener(RoomEventListener listener);

    void removeRoomListener(RoomEventListener listener);

    void addCallback(RoomLeaveCallback callback);

    /**
     * The outcome of the join request is delivered to the callback as a Bundle.
     */
    void requestJoinRoom(String roomId, long ownerId, ResultCallback<Bundle> callback);

    /**
     * 主动退出房间
     */
    void leaveRoom();

    boolean isInRoom();

    /**
     * 我是否是房间主人
     *
     * @return true -> 房主, false -> 不是房主
     */
    boolean isOwner();

    /**
     * isMac picks the MAC-ban form of the dialog rather than the plain ban.
     */
    Dialog createBanDialog(long roomId, boolean isMac);

    /**
     * 查询用户的在房间内的语音信息
     *
     * @param userId   查询的目标用户id
     * @param callback callback
     */
    void requestUserInfo(long userId, ResultCallback callback);

    /**
     * 设置房间模式
     *
     * @param mode 模式
     */
    void setRoomMode(int mode);

    /**
     * 房主设置开麦/闭麦
     *
     * @param micOn    true-> 开麦设置为true，反之 false
     * @param userId   rtc用户id
     * @param callback 回调
     */
    void setMicMute(boolean micOn, long userId, ResultCallback callback);

    /**
     * 说话状态
     */
    SpeakStaus getSpeakStatus();
}
