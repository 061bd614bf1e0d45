/*
 * Pairs a room with a game as one message payload, and neither field is checked for null.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.room.RoomInfo;

@Keep
public class RoomConfigMsgData {
    public RoomInfo roomInfo;
    public Game     gameInfo;
}
