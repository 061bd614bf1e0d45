/*
 * Serializable list of room summaries. Each Info holds the room id, name and type, seat count,
 * owner id, owner nickname and avatar, live type and viewer count. @Keep stops code shrinking from
 * removing or renaming these classes.
 */
package com.renlaro.app.share.model.entity;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class RoomInfos implements Serializable {
    public ArrayList<Info> list;

    @Keep
    public static class Info implements Serializable {
        public long Id;
        public String nickname;
        public int gamePositionNumber;//位置数
        public int type;//房间类型
        public long ownerId;//房主id
        public String name;//房间名
        public String avatarUrl;//房主头像
        public int liveType;    //直播类型
        public int onlookNumber;//观看人数
    }
}
