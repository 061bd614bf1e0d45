/*
 * Holds one room invitation as public fields: the room id, type, name and live type, the owner
 * uid, the sharing user's nickname, avatar and gender, and the share time.
 */
package com.renlaro.app.room.fragment.sub.pojo;

import android.support.annotation.Keep;

@Keep
public class InviteRoomInfo {

    /**
     * 房间id
     */
    public long id;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 用户头像
     */
    public String avatarUrl;
    /**
     * 房间类型
     */
    public int type;
    /**
     * 房间名称
     */
    public String name;
    /**
     * 用户性别
     */
    public int gender;
    /**
     * 直播类型
     */
    public int liveType;
    /**
     * 房主uid
     */
    public long ownerId;
    /**
     * 分享时间
     */
    public long shareTime;
}
