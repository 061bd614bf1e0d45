package com.renlaro.app.businessbase.modelapi.room;

import android.app.Dialog;
import android.os.Bundle;

import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.room.RoomInfo;

public interface RoomService {

    /**
     * Action name broadcast when a user's MAC ban status in a room changes.
     */
    String MAC_BAN_STATUS_ACTION = "room_user_mac_ban_status_change";

    /**
     * 回到挂起的房间，没有则创建房间
     */
    void enterOrCreateRoom();

    void enterRoom(long roomId, ServiceResultCallback callback);

    void enterRoomWithCallback(boolean isMute, long roomId, ServiceResultCallback callback);

    void quickJoin(int roomMode);

    /**
     * The outcome of the create request is delivered to the callback as a Bundle.
     */
    void createRoom(String gameName, long gameId, ServiceResultCallback<Bundle> callback);

    /**
     * Shows the room's apply-queue dialog; horizontal picks its horizontal layout (dialog_user_list_h).
     */
    Dialog showQueueDialog(long roomId, boolean horizontal);

    RoomInfo getCurrentRoom();

    Game getCurrentGame();

    void addRoomListener(RoomEventListener listener);

    void removeRoomListener(RoomEventListener listener);

    /**
     * 开麦
     */
    boolean tryOpenMic();

    /**
     * 闭麦
     */
    boolean tryCloseMic();

    /**
     * 离开房间的语音频道
     */
    void exitVoiceChannel(VoidResultCallback callback);

    /**
     * 说话状态
     */
    SpeakStaus getSpeakStatus();
}
