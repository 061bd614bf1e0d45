/*
 * Pairs a room with live details as one message payload.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.room.pojo.RoomLiveInfo;

@Keep
public class RoomLiveMsgData {

    public RoomInfo        roomInfo;
    public RoomLiveInfo    liveInfo;

    /**
     * Returns true only when both the room and the live details are non-null.
     */
    public boolean isValid() {
        return roomInfo != null && liveInfo != null;
    }
}
