/*
 * Response to a start-game request: queue position and status, play time, stream details, a nested
 * CloudGame and the room. The getters read through game and room with null checks and return 0,
 * null or false when either is missing, so callers need no checks of their own. updateRoomInfo
 * replaces the room, and every room-based getter then reads the new one.
 */
package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.model.game.GameQuality;
import com.renlaro.app.model.game.GameToolInfo;
import com.renlaro.app.model.room.RoomInfo;

import java.util.List;

/**
 * 玩游戏返回的数据
 */
@Keep
public class StartGameResult {

    /**
     * 排队状态
     */
    public int status;
    /**
     * 位置
     */
    public int position;
    /**
     * 预计等待时间
     */
    public long estimateWaitTime;
    /**
     * 转后台时间
     */
    public long leftConfirmTime;
    /**
     * 本次玩游戏总时长
     */
    public long totalTime;
    /**
     * 本次玩游戏剩余时长
     */
    public long leftTime;
    /**
     * 游戏玩家节点
     */
    public String nodeCode;
    /**
     * 启动游戏的观战token
     */
    public String token;
    /**
     * 推流类型
     */
    public int pushType;
    /**
     * 推流视频地址
     */
    public String pushVideoUrl;
    /**
     * 推流逾期时间戳
     */
    public long pushUrlExpireTime;
    /**
     * 游戏信息
     */
    public CloudGame game = new CloudGame();
    public long scheduleId;
    public int canFailReEnter;
    /**
     * 玩家序号
     */
    public int playerIndex;
    public List<StartGameTip> topTips;
    public List<String> bottomTips;
    public List<GameQuality> gameQualities;
    public String lookInfoTip;
    public RoomInfo room;
    public List<GameToolInfo> queueGameTools;
    public String scId;

    /**
     * A negative index is clamped, so -1 gives 0; values of 0 and above pass through.
     */
    public int getPlayerIndex() {
        return playerIndex < 0 ? 0 : playerIndex;
    }

    public long getGameEstimateLoadTime() {
        return game == null ? 0 : game.gameEstimateLoadTime;
    }

    public String getSupplierGameId() {
        return game == null ? null : game.supplierGameId;
    }

    /**
     * Only the value 1 counts as multiplayer; 0, any other value, or a null game gives false.
     */
    public boolean isMultiPlayer() {
        return game != null && game.isMultiPlayer == 1;
    }

    public String getSupplierId() {
        return game == null ? null : game.supplierId;
    }

    public int getGameId() {
        return game == null ? 0 : game.gameId;
    }

    public String getGameName() {
        return game == null ? null : game.gameName;
    }

    public String getGameIcon() {
        return game == null ? null : game.logoUrl;
    }

    public String getGameLoadingCover() {
        return game == null ? null : game.loadingCoverUrl;
    }

    public void updateRoomInfo(RoomInfo roomInfo) {
        room = roomInfo;
    }

    /**
     * A room counts as official only when its type equals 1; a null room gives false.
     */
    public boolean isOfficialRoom() {
        return room != null && room.type == 1;
    }

    public long getRoomId() {
        return room == null ? 0 : room.id;
    }

    public long getChatGroupId() {
        return room == null ? 0 : room.groupId;
    }

    public int getLookNumber() {
        return room == null ? 0 : room.onLookNumber;
    }

    public int getApplyCount() {
        return room == null ? 0 : room.applyQueueSize;
    }

    /**
     * Ids of 0 or below are rejected first. After that, the id matches if it equals the owner's
     * userId or appears in adminList. For example, with owner 42 and admins [7], ids 42 and 7 give
     * true, 5 gives false and 0 gives false.
     */
    public boolean isRoomAdmin(long targetId) {
        if (targetId <= 0) {
            return false;
        }

        return room != null
                && (room.adminList != null || room.ownerInfo != null)
                && ((room.ownerInfo != null && room.ownerInfo.userId == targetId)
                || (room.adminList != null && room.adminList.contains(targetId)));
    }

    /**
     * pushType, canFailReEnter, playerIndex and queueGameTools are not included in this string.
     * game is printed through CloudGame's default toString, since CloudGame does not override it.
     */
    @Override
    public String toString() {
        return "StartGameResult{" +
                "status=" + status +
                ", position=" + position +
                ", estimateWaitTime=" + estimateWaitTime +
                ", leftConfirmTime=" + leftConfirmTime +
                ", totalTime=" + totalTime +
                ", leftTime=" + leftTime +
                ", nodeCode=" + nodeCode +
                ", token='" + token + '\'' +
                ", scheduleId=" + scheduleId +
                ", pushVideoUrl='" + pushVideoUrl + '\'' +
                ", pushUrlExpireTime=" + pushUrlExpireTime +
                ", game=" + game +
                ", topTips=" + topTips +
                ", bottomTips=" + bottomTips +
                ", lookInfoTip='" + lookInfoTip + '\'' +
                ", gameQualities=" + gameQualities +
                ", room=" + room +
                ", scId=" + scId +
                '}';
    }
}
