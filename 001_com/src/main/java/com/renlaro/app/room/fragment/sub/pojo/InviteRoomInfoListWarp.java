/*
 * Wraps an ArrayList of InviteRoomInfo entries in its single field, list.
 */
package com.renlaro.app.room.fragment.sub.pojo;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class InviteRoomInfoListWarp {
    /**
     * 房间列表
     */
    public ArrayList<InviteRoomInfo> list;
}
