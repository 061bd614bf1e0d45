/*
 * Holds one sync value, syncMillisecond, which fastjson binds from the JSON key of the same name.
 */
package com.renlaro.app.room.pojo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RoomSpeakConfig {

    @JSONField(name = "syncMillisecond")
    private int syncMillisecond;

    public int getSyncMillisecond() {
        return syncMillisecond;
    }

    public void setSyncMillisecond(int syncMillisecond) {
        this.syncMillisecond = syncMillisecond;
    }
}
