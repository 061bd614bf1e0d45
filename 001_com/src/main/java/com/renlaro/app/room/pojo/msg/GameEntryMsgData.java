/*
 * Pairs a room with a user as one message payload.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;

@Keep
public class GameEntryMsgData {
    public RoomInfo        roomInfo;
    public UserDetail userInfo;

    /**
     * Returns true only when both fields are set, so a payload missing either one fails.
     */
    public boolean isValid() {
        return roomInfo != null && userInfo != null;
    }
}
