/*
 * Pairs a room with a user as one message payload mapped by fastjson.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;

@Keep
public class RoomUserMsgData {
    /**
     * The JSON key roomInfo fills the field room, so the Java name can differ from the key.
     */
    @JSONField(name = "roomInfo")
    public RoomInfo room;
    /**
     * In the same way, the key userInfo fills user.
     */
    @JSONField(name = "userInfo")
    public UserDetail user;
}
