package com.renlaro.app.businessbase.modelapi.room;

import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;

/**
 * 房间相关事件的监听
 */
public interface RoomEventListener {

    void onSelfAdminChanged(RoomInfo roomInfo);

    void onRoomInfoUpdated(RoomInfo roomInfo);

    void onApplyQueueChanged(RoomInfo roomInfo);

    void onPositionApplied(RoomInfo roomInfo, UserDetail user);

    /**
     * user left a seat or the room with the given roomId; reason is the text that tells why.
     */
    void onUserExited(long roomId, UserDetail user, String reason);

    /**
     * 用户进入房间
     *
     * @param roomInfo 当前所处房间
     * @param user     进入房间的用户
     */
    void onUserEnteredRoom(UserDetail user, RoomInfo roomInfo);
}
