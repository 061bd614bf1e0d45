/*
 * Keeps one mutable snapshot of a room as the current user sees it: that user, the room settings,
 * the game, the seat list, the live stream and past videos, all read and changed in place. Role
 * checks compare user ids against the owner, adminList and adminInfoList. Seat changes go through
 * addUserToPosition and the removeUserFromPosition overloads, and the viewer and queue counters
 * are clamped at zero. The raw seat list may be unsorted, or differ in length from
 * gamePositionNumber, until getGamePositionList normalizes it and stamps each occupant's role and
 * the room id. Parcel writing and reading must keep the same field order.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.live.LiveInfo;
import com.renlaro.app.model.live.LiveVideoResource;
import com.renlaro.app.model.room.AdminInfo;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Keep
public class RoomDetail implements Parcelable {
    /**
     * A single shared instance whose fields are public and mutable, so any write through it is
     * seen by every holder of EMPTY.
     */
    public static final RoomDetail EMPTY = new RoomDetail();

    /**
     * The no-arg constructor leaves every field holding an empty object or list, so the accessors
     * dereference them without null checks; the Parcel constructor replaces them with whatever was
     * read.
     */
    public UserDetail currentUserInfo = new UserDetail();
    public RoomInfo roomInfo = new RoomInfo();
    public Game gameInfo = new Game();
    public List<GamePosition> gamePositionInfo = new ArrayList<>();
    public RoomLiveInfo liveInfo = new RoomLiveInfo();
    public
    @JSONField(name = "historyVideoList")
    List<VideoInfo> historyVideoList = new ArrayList<>();

    public RoomDetail() {
    }

    /**
     * Copies the current room and game settings into a RoomBuild through its builder;
     * autoGamePosition is passed as the raw int, not through isGameAutoPosition.
     */
    public RoomBuild toRoomBuild() {
        return new RoomBuild.Builder().setGameId(getGameId())
                .setGameName(getGameName())
                .setGameIcon(getGameIconUrl())
                .setGamePositionTotalNumber(getPositionNum())
                .setRoomWelcomeMessage(getWelcomeTip())
                .setType(getRoomType())
                .setLiveType(getRoomLiveType())
                .setRoomId(getRoomId())
                .setRoomName(getRoomName())
                .setPassword(getPassword())
                .setAutoGamePosition(roomInfo.autoGamePosition)
                .setGameSupportLive(gameInfo.supportLive)
                .build();
    }

    /**
     * Sets playing to 1 on the first seat whose userId field equals the user's id, but only when
     * that seat also has userInfo; with no such seat nothing changes.
     */
    public void addGamingUser(UserDetail userDetail) {
        for (GamePosition gp : gamePositionInfo) {
            if (gp.userInfo != null && gp.userId == userDetail.userId) {
                gp.playing = 1;
                break;
            }
        }
    }

    /**
     * Mirror of addGamingUser that sets playing back to 0 on the first matching occupied seat.
     */
    public void removeGamingUser(UserDetail userDetail) {
        for (GamePosition gp : gamePositionInfo) {
            if (gp.userInfo != null && gp.userId == userDetail.userId) {
                gp.playing = 0;
                break;
            }
        }
    }

    /**
     * True when the current user is an admin, the owner or a super admin.
     */
    public boolean isManager() {
        return isAdmin() || isOwner() || isSuperAdmin();
    }

    /**
     * Official rooms report false whatever autoGamePosition holds, and setAutoPosition leaves them
     * unchanged.
     */
    public boolean isGameAutoPosition() {
        return !isOfficialRoom() && roomInfo.autoGamePosition == 1;
    }

    public void setAutoPosition(boolean auto) {
        if (isOfficialRoom()) {
            return;
        }
        roomInfo.autoGamePosition = auto ? 1 : 0;
    }

    /**
     * Reads adminList, a list of ids kept apart from adminInfoList, so addAdmin and
     * removeSuperAdmin do not change this result.
     */
    public boolean isAdmin() {
        for (Long adminUserId : roomInfo.adminList) {
            if (currentUserInfo.userId == adminUserId) {
                return true;
            }
        }

        return false;
    }

    public boolean isAdmin(long userId) {
        for (Long adminUserId : roomInfo.adminList) {
            if (userId == adminUserId) {
                return true;
            }
        }

        return false;
    }

    /**
     * An adminInfoList entry counts as super admin when its type is anything other than 1; null
     * entries are skipped.
     */
    public boolean isSuperAdmin() {
        for (AdminInfo adminInfo : roomInfo.adminInfoList) {
            if (adminInfo != null && adminInfo.type != 1) {
                if (currentUserInfo.userId == adminInfo.userId) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isSuperAdmin(long userId) {
        for (AdminInfo adminInfo : roomInfo.adminInfoList) {
            if (adminInfo != null && adminInfo.type != 1) {
                if (userId == adminInfo.userId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing if any entry already has this userId, whatever its type, so it cannot change
     * the type of an existing admin.
     */
    public void addAdmin(long userId, int type) {
        boolean hasUserId = false;
        for (AdminInfo adminInfo : roomInfo.adminInfoList) {
            if (userId == adminInfo.userId) {
                hasUserId = true;
                break;
            }
        }

        if (!hasUserId) {
            AdminInfo adminInfo = new AdminInfo(userId, type);
            roomInfo.adminInfoList.add(adminInfo);
        }
    }

    /**
     * Removes only the first non-type-1 entry for the user; type-1 entries for the same id stay.
     * The iterator's remove avoids a ConcurrentModificationException during the loop.
     */
    public void removeSuperAdmin(long userId) {
        Iterator<AdminInfo> it = roomInfo.adminInfoList.iterator();
        while (it.hasNext()) {
            AdminInfo adminInfo = it.next();
            if (adminInfo != null && adminInfo.type != 1) {
                if (userId == adminInfo.userId) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Unlike isOwner(), there is no zero guard, so userId 0 matches an owner whose id is also 0.
     */
    public boolean isOwner(long userId) {
        return userId == roomInfo.ownerInfo.userId;
    }

    /**
     * 是否是房主
     */
    public boolean isOwner() {
        // The zero check keeps an unset current user (id 0) from counting as owner when
        // ownerInfo.userId is also 0.
        return currentUserInfo.userId != 0 && currentUserInfo.userId == roomInfo.ownerInfo.userId;
    }

    public long getOwnerId() {
        return roomInfo.ownerInfo.userId;
    }

    public long getCurrentUserId() {
        return currentUserInfo.userId;
    }

    public boolean isOfficialRoom() {
        // 1: 官方房间
        return getRoomType() == 1;
    }

    public int getRoomLiveType() {
        return roomInfo.liveType;
    }

    public boolean isVideoLiveRoom() {
        // 1: 视频直播房间
        return getRoomLiveType() == 1;
    }

    public int getRoomType() {
        return roomInfo.type;
    }

    public long getRoomId() {
        return roomInfo.id;
    }

    /**
     * A room id of 0 never matches, even when roomId is 0 too.
     */
    public boolean inSameRoom(long roomId) {
        if (getRoomId() == 0) {
            return false;
        }

        return getRoomId() == roomId;
    }

    public long getGameId() {
        return gameInfo.gameId;
    }

    public String getGameName() {
        return gameInfo.gameName;
    }

    public String getGameIconUrl() {
        return gameInfo.logoUrl;
    }

    /**
     * A null argument leaves the current game in place.
     */
    public void setGameInfo(Game info) {
        if (info == null) {
            return;
        }
        this.gameInfo = info;
    }

    public String getRoomTitle() {
        return getRoomName();
    }

    public int getPositionNum() {
        return roomInfo.gamePositionNumber;
    }

    public void setPositionNum(int newPositionNum) {
        roomInfo.gamePositionNumber = newPositionNum;
    }

    /** 该方法会有歧义 位置的开关 */
    public boolean getPositionSwitch() {
        return roomInfo.gamePositionApplyType == 1;
    }

    /**
     * Stores 1 for true and 2 for false; getPositionSwitch treats only 1 as on.
     */
    public void setPositionSwitch(boolean canApply) {
        roomInfo.gamePositionApplyType = canApply ? 1 : 2;
    }

    public void setRoomName(String roomName) {
        roomInfo.name = roomName;
    }

    /**
     * @return 房间名称
     */
    public String getRoomName() {
        return roomInfo.name;
    }

    public void setWelcomeTip(String tips) {
        roomInfo.welcomeMessage = tips;
    }

    public String getWelcomeTip() {
        return roomInfo.welcomeMessage;
    }

    public String getPassword() {
        return roomInfo.password;
    }

    public void setPassword(String password) {
        roomInfo.password = password;
    }

    public void setCurrentUserId(long userId) {
        currentUserInfo.userId = userId;
    }

    /**
     * Adds or subtracts one and clamps at zero, so decrementing 0 stays 0 and decrementing 5 gives
     * 4.
     */
    public void changeRoomLookNum(boolean isAdd) {
        int oLookRoomNum = roomInfo.onLookNumber;
        int newLooNum = isAdd ? oLookRoomNum + 1 : oLookRoomNum - 1;
        if (newLooNum < 0) {
            newLooNum = 0;
        }
        roomInfo.onLookNumber = newLooNum;
    }

    /**
     * Negative values are ignored and zero is accepted.
     */
    public void setOnLookNum(int onLookNum) {
        if (onLookNum < 0) {
            return;
        }
        roomInfo.onLookNumber = onLookNum;
    }

    public int getRoomLookNum() {
        return roomInfo.onLookNumber;
    }

    /**
     * Same clamped plus-or-minus-one step as changeRoomLookNum, applied to applyQueueSize.
     */
    public void changeQueueSize(boolean isAdd) {
        int size = roomInfo.applyQueueSize;
        int newSize = isAdd ? size + 1 : size - 1;
        if (newSize < 0) {
            newSize = 0;
        }
        roomInfo.applyQueueSize = newSize;
    }

    public void setQueueSize(int queueSize) {
        if (queueSize < 0) {
            return;
        }
        roomInfo.applyQueueSize = queueSize;
    }

    public int getQueueSize() {
        return roomInfo.applyQueueSize;
    }

    /**
     * Returns false for a seat without a user or with user id 0. An existing entry with the same
     * seat number is updated in place rather than having a second entry added. A seat number not
     * yet in the list is appended only when it does not exceed gamePositionNumber.
     */
    public boolean addUserToPosition(GamePosition newPosition) {
        if (newPosition.userInfo == null || newPosition.userInfo.userId == 0) {
            return false;
        }

        for (GamePosition position : gamePositionInfo) {
            if (position.gamePosition == newPosition.gamePosition) {
                if (position.userInfo != null) {
                    // Compares the stored occupant's userInfo.userId with the incoming seat's
                    // userId field.
                    if (position.userInfo.userId == newPosition.userId) {
                        // 同一人已在该位置 不做更新
                        return false;
                    } else {
                        // 位置上了原有人 直接替换
                        position.userInfo = newPosition.userInfo;
                        position.userId = newPosition.userId;
                        position.playing = newPosition.playing;

                        // 自己上麦 不更变麦克风状态
                        if (newPosition.userId != ServiceLocator.getAccountService().getUserId()) {
                            position.mikeStatus = newPosition.mikeStatus;
                        }
                    }
                } else {
                    position.userInfo = newPosition.userInfo;
                    position.userId = newPosition.userId;
                    position.playing = newPosition.playing;

                    // 自己上麦 不更变麦克风状态
                    if (newPosition.userId != ServiceLocator.getAccountService().getUserId()) {
                        position.mikeStatus = newPosition.mikeStatus;
                    }
                }
                // Reached after either branch has updated the matching seat.
                return true;
            }
        }

        // A seat not in the list is appended only when its number is within the position count;
        // order is restored later by normalizeGamePositions.
        if (newPosition.gamePosition <= roomInfo.gamePositionNumber) {
            // 超出位置数量的数据会被忽略
            gamePositionInfo.add(newPosition);
            return true;
        }
        return false;
    }

    /**
     * Clears the seat only when both the seat number and the occupant match, resetting userId to 0
     * and mikeStatus to 1; returns false if no entry matches.
     */
    public boolean removeUserFromPosition(GamePosition newPosition) {
        for (GamePosition position : gamePositionInfo) {
            // 位置相同
            if (position.gamePosition == newPosition.gamePosition) {
                // 占位者相同
                if (position.getUserId() == newPosition.userId) {
                    position.userInfo = null;
                    position.userId = 0;
                    position.mikeStatus = 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other overload, this keeps looping and clears every seat the user holds.
     */
    public void removeUserFromPosition(long userId) {

        for (GamePosition position : gamePositionInfo) {
            if (position.userInfo != null && position.userInfo.userId == userId) {
                position.userInfo = null;
                position.userId = 0;
                position.mikeStatus = 1;
            }
        }
    }

    /**
     * Goes through getGamePositionList, so it first sorts and pads or trims the seat list and
     * restamps roles; padded seats are created with only their number.
     */
    public boolean hasEmptyPosition() {
        for (GamePosition position : getGamePositionList()) {
            if (position.isPositionFree()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the current user id is 0 or the user holds no seat; it searches the raw
     * list in its current order.
     */
    public GamePosition getCurrentInPosition() {
        if (getCurrentUserId() == 0) {
            return null;
        }
        for (GamePosition position : gamePositionInfo) {
            if (position.userInfo != null && position.userInfo.userId == getCurrentUserId()) {
                return position;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the current user is not seated, otherwise that seat's number.
     */
    public int getCurrentGamePositionPosition() {
        GamePosition position = getCurrentInPosition();
        if (position != null) {
            return position.gamePosition;
        }

        return -1;
    }

    /**
     * Same match as getCurrentInPosition, returning only whether a seat was found.
     */
    public boolean hasInPosition() {
        if (getCurrentUserId() == 0) {
            return false;
        }
        for (GamePosition position : gamePositionInfo) {
            if (position.userInfo != null && position.userInfo.userId == getCurrentUserId()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInPosition(long userId) {
        for (GamePosition position : gamePositionInfo) {
            if (position.userInfo != null && position.userInfo.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回位置上的占位人数
     */
    public int getPositionUserNum() {
        // Counts over the raw list without normalizing, so seats that getGamePositionList would
        // pad or trim are not considered.
        int num = 0;
        for (GamePosition position : gamePositionInfo) {
            if (!position.isPositionFree()) {
                num++;
            }
        }

        return num;
    }

    public int getApplyStatus() {
        return currentUserInfo.applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        currentUserInfo.applyStatus = applyStatus;
    }

    /**
     * Only applyStatus 1 counts as applying.
     */
    public boolean underApply() {
        return getApplyStatus() == 1;
    }

    public void setSpeakStatus(int status) {
        currentUserInfo.speakStatus = status;
    }

    /**
     * Every speakStatus except 2 allows sending.
     */
    public boolean canSendMsg() {
        return currentUserInfo.speakStatus != 2;
    }

    public void setMacStatus(int status) {
        currentUserInfo.mikeStatus = status;
    }

    /**
     * Only mikeStatus 1 allows speaking.
     */
    public boolean canSpeak() {
        return currentUserInfo.mikeStatus == 1;
    }

    /**
     * 是否关注
     *
     * @return boolean true:已关注
     */
    public boolean hasFollowed() {
        // Follow values 1 and 3 both count as followed.
        return currentUserInfo.follow == 1 || currentUserInfo.follow == 3;
    }

    public int getFollowStatus() {
        return currentUserInfo.follow;
    }

    /**
     * Returns the first entry with that seat number from the raw list, or null when none has it.
     */
    public GamePosition findPositionByPosition(int position) {
        for (GamePosition gp : gamePositionInfo) {
            if (gp.gamePosition == position) {
                return gp;
            }
        }

        return null;
    }

    public GamePosition findPositionByUserId(long userId) {

        for (GamePosition gp : gamePositionInfo) {
            if (gp.userInfo != null && gp.userInfo.userId == userId) {
                return gp;
            }
        }

        return null;
    }

    public boolean isPublic() {
        return roomInfo.isSecret == 0;
    }

    /**
     * The top share entry always shows in official rooms; otherwise the room must be public or the
     * user a manager.
     */
    public boolean canShowShareTop() {
        return isOfficialRoom() || isPublic() || isManager();
    }

    /**
     * The bottom share entry never shows in official rooms.
     */
    public boolean canShowShareBottom() {
        return !isOfficialRoom() && (isPublic() || isManager());
    }

    /**
     * Returns an empty string when there is no live info or no resources; otherwise it returns the
     * URL of the first resource whose resolution equals "UD" or "SD".
     */
    public String getLiveUrl(boolean isUD) {
        if (liveInfo == null || liveInfo.liveVideoResourceList == null
                || liveInfo.liveVideoResourceList.isEmpty()) {
            return "";
        }

        String resolution = isUD ? "UD" : "SD";
        for (LiveVideoResource video : liveInfo.liveVideoResourceList) {
            if (TextUtils.equals(resolution, video.resolution)) {
                return video.liveUrl;
            }
        }
        // With no resolution match the first resource wins; for example, asking for "UD" when only
        // "SD" exists returns the SD URL.
        return liveInfo.liveVideoResourceList.get(0).liveUrl;
    }

    public String getLiveCover() {
        if (liveInfo == null) {
            return "";
        }
        return liveInfo.livePicUrl;
    }

    public boolean hasHistoryVideo() {
        return !historyVideoList.isEmpty();
    }

    /**
     * Each history accessor reads entry 0 of historyVideoList and returns an empty string when the
     * list is empty.
     */
    public String getLastHistoryTime() {
        if (historyVideoList.isEmpty()) {
            return "";
        }
        return historyVideoList.get(0).getDescCover();
    }

    /**
     * Passes the quality flag on to entry 0's getVideoUrl.
     */
    public String getLastHistoryUrl(boolean isUD) {
        if (historyVideoList.isEmpty()) {
            return "";
        }
        return historyVideoList.get(0).getVideoUrl(isUD);
    }

    public String getLastHistoryCover() {
        if (historyVideoList.isEmpty()) {
            return "";
        }
        return historyVideoList.get(0).coverUrl;
    }

    /**
     * Gives groupId as a decimal string; getGroupIdInt returns the raw int.
     */
    public String getGroupId() {
        return String.valueOf(roomInfo.groupId);
    }

    public int getGroupIdInt() {
        return roomInfo.groupId;
    }

    /**
     * 3: 房主 4: 超级管理员 2: 管理员 1: 普通用户
     */
    public int getUserRole(long userId) {
        if (isOwner(userId)) {
            return 3;
        } else if (isSuperAdmin(userId)) {
            return 4;
        } else if (isAdmin(userId)) {
            return 2;
        }
        return 1;
    }

    /**
     * True exactly when there is no history video.
     */
    public boolean isLiveOn() {
        return historyVideoList.isEmpty();
    }

    /**
     * Values other than 1 and 2 are ignored.
     */
    public void setLiveType(int liveType) {
        if (liveType != 1 && liveType != 2) {
            return;
        }
        roomInfo.liveType = liveType;
    }

    /**
     * Returns 0 when no live user is set; isUserLive relies on 0 meaning nobody is live.
     */
    public long getCurrentLiveUserId() {
        if (liveInfo.userInfo != null) {
            return liveInfo.userInfo.userId;
        }
        return 0;
    }

    /**
     * Falls back to the first seated user whose userRole is 3. That field holds whatever was last
     * written to it, for example by getGamePositionList, and the method returns null if no seat
     * matches.
     */
    public UserDetail getCurrentLiveUserInfo() {
        if (liveInfo.userInfo != null) {
            return liveInfo.userInfo;
        }

        for (GamePosition position : gamePositionInfo) {
            if (position.userInfo != null && position.userInfo.userRole
                    == 3) {
                return position.userInfo;
            }
        }
        return null;
    }

    /**
     * Because 0 means no live user, passing userId 0 never yields true.
     */
    public boolean isUserLive(long userId) {
        long currentLiveUserId = getCurrentLiveUserId();
        if (currentLiveUserId == 0) {
            return false;
        }
        return userId == currentLiveUserId;
    }

    public long getLiveId() {
        return liveInfo.liveId;
    }

    /**
     * Returns the internal list itself, not a copy, so callers that change it change the room
     * state. Each call also rewrites every occupant's userRole from the current admin lists.
     */
    public List<GamePosition> getGamePositionList() {
        List<GamePosition> list = normalizeGamePositions();
        for (GamePosition gp : list) {
            if (gp.userInfo != null) {
                gp.userInfo.userRole = getUserRole(gp.userInfo.userId);
            }
            // Each seat, occupied or not, gets the current room id.
            gp.roomId = roomInfo.id;
        }
        return list;
    }

    /**
     * Sorts the list with GamePosition's ordering, then makes its length match gamePositionNumber.
     */
    private List<GamePosition> normalizeGamePositions() {
        // 按位置数量补齐空位置或删除多余的位置
        int size = gamePositionInfo.size();
        // Sorting comes before the size checks, so every branch returns an ordered list.
        Collections.sort(gamePositionInfo);
        int posNum = getPositionNum();
        if (size == posNum) {
            return gamePositionInfo;
        } else if (size < posNum) {
            // Rebuilds seats 1..posNum, reusing an existing entry for a number or creating an
            // empty one. For example, with posNum 4 and seats 1 and 3 present, the result is [1,
            // new 2, 3, new 4]. Entries numbered outside 1..posNum are dropped here.
            List<GamePosition> gamePositions = new ArrayList<GamePosition>(posNum);
            for (int i = 1; i <= posNum; i++) {
                GamePosition position = findPositionByPosition(i);
                if (position != null) {
                    gamePositions.add(position);
                } else {
                    gamePositions.add(new GamePosition(i));
                }
            }
            // Assigned only after the loop, because findPositionByPosition searches
            // gamePositionInfo and must still see the old entries.
            gamePositionInfo = gamePositions;
        } else {
            // Drops the last size - posNum entries of the sorted list; for example, 5 entries with
            // posNum 3 loses the entries at indexes 4 and 3.
            int delete = size - posNum;
            int maxIndex = gamePositionInfo.size() - 1;
            List<GamePosition> removeList = new ArrayList<GamePosition>();
            for (int i = 0; i < delete; i++) {
                removeList.add(gamePositionInfo.get(maxIndex - i));
            }
            gamePositionInfo.removeAll(removeList);
        }
        return gamePositionInfo;
    }

    /**
     * Takes the first occupied seat in the list's current order, which is sorted only if
     * getGamePositionList ran since the last append; returns 0 when none is occupied.
     */
    public long getFirstPositionUserId() {
        if (gamePositionInfo != null) {
            for (GamePosition info : gamePositionInfo) {
                if (info.userInfo != null && info.userInfo.userId != 0) {
                    return info.userInfo.userId;
                }
            }
        }
        return 0;
    }

    /**
     * Stores the three times together; isApplyTimeValid needs all three to be positive.
     */
    public void setApplyExpireTime(long expireTime, long currentTime, long queueTime) {
        currentUserInfo.expireTime = expireTime;
        currentUserInfo.currentTime = currentTime;
        currentUserInfo.queueTime = queueTime;
    }

    /**
     * Zeroing the times makes isApplyTimeValid return false.
     */
    public void clearApplyExpireTime() {
        currentUserInfo.expireTime = 0;
        currentUserInfo.currentTime = 0;
        currentUserInfo.queueTime = 0;
    }

    public boolean isApplyTimeValid() {
        return currentUserInfo.expireTime > 0 && currentUserInfo.currentTime > 0
                && currentUserInfo.queueTime > 0;
    }

    /**
     * expireTime minus queueTime; for example, 90000 and 30000 give 60000.
     */
    public long getExpireDuration() {
        return currentUserInfo.expireTime - currentUserInfo.queueTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.currentUserInfo, flags);
        dest.writeParcelable(this.roomInfo, flags);
        dest.writeParcelable(this.gameInfo, flags);
        dest.writeTypedList(this.gamePositionInfo);
        dest.writeParcelable(this.liveInfo, flags);
        dest.writeTypedList(this.historyVideoList);
    }

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    protected RoomDetail(Parcel in) {
        this.currentUserInfo = in.readParcelable(UserDetail.class.getClassLoader());
        this.roomInfo = in.readParcelable(RoomInfo.class.getClassLoader());
        this.gameInfo = in.readParcelable(Game.class.getClassLoader());
        this.gamePositionInfo = in.createTypedArrayList(GamePosition.CREATOR);
        this.liveInfo = in.readParcelable(LiveInfo.class.getClassLoader());
        this.historyVideoList = in.createTypedArrayList(VideoInfo.CREATOR);
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RoomDetail> CREATOR = new Creator<RoomDetail>() {
        @Override
        public RoomDetail createFromParcel(Parcel source) {
            return new RoomDetail(source);
        }

        @Override
        public RoomDetail[] newArray(int size) {
            return new RoomDetail[size];
        }
    };
}
