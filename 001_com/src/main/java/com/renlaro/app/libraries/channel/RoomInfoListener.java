package com.renlaro.app.libraries.channel;

/**
 * Follows the current room's info: the onlooker count, a new room name and a new welcome text.
 */
public interface RoomInfoListener {

    void onOnlookerCountChanged(int count);

    void onRoomNameChanged(String roomName);

    void onWelcomeTipChanged(String welcomeTip);
}
