package com.renlaro.app.libraries.channel;

import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.room.pojo.RoomLiveInfo;

/**
 * Told when a room's live stream starts, changes or ends.
 */
public interface RoomLiveListener {

    void onLiveStarted(RoomInfo roomInfo, RoomLiveInfo liveRoomInfo, long currentLiveUserId);

    void onLiveChanged(RoomInfo roomInfo, RoomLiveInfo liveRoomInfo, long currentLiveUserId);

    void onLiveEnded(RoomInfo roomInfo, long currentLiveUserId);
}
