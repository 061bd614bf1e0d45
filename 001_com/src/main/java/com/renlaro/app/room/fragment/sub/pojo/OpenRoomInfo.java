/*
 * Holds one open room's public fields for the room list, including watcher and game-seat counts,
 * and derives two flags from the integer codes.
 */
package com.renlaro.app.room.fragment.sub.pojo;

import android.support.annotation.Keep;

@Keep
public class OpenRoomInfo {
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
     * 围观人数
     */
    public int onlookNumber;
    /**
     * 房间名称
     */
    public String name;
    /**
     * 1-官方
     */
    public int type;
    /**
     * 1-直播
     */
    public int liveType;
    /**
     * 正在游戏人数
     */
    public int currentGamePositionNumber;
    /**
     * 房主uid
     */
    public long ownerId;
    /**
     * 游戏位数量
     */
    public int gamePositionNumber;

    /**
     * 是否是官方房间
     *
     * @return 是否是官方
     */
    public boolean isOfficialRoom() {
        // Only the value 1 counts as official; any other type, including 0, returns false.
        return type == 1;
    }

    /**
     * 是否是直播房间
     *
     * @return 是否是直播房间
     */
    public boolean isLiveRoom() {
        // Only liveType 1 returns true; any other value returns false.
        return liveType == 1;
    }
}
