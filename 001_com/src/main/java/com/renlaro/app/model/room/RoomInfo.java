/*
 * Describes one room as received from JSON and passed between Android components as a Parcelable.
 * Fields default to id -1, an empty name, a new owner, empty admin lists and autoGamePosition 1.
 * writeToParcel and the Parcel constructor must handle every field in the same order with the same
 * types. A new field therefore has to be added at the same position in both. copy builds a
 * separate instance by serializing to JSON and parsing the result back.
 */
package com.renlaro.app.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.model.user.UserDetail;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RoomInfo implements Parcelable {
    /**
     * 房间id
     */
    public long id = -1L;
    /**
     * 房间名字
     */
    public String name = "";
    /**
     * 欢迎语
     */
    public String welcomeMessage;
    /**
     * 直播类型(1-图片流;2-语音流;)
     */
    public int liveType;
    /**
     * 房间类型(1-聊天室;2-直播间;3-开黑啦;4-文序号房;)
     */
    public int type;

    /**
     * 秘密房间(0-正常;1-秘密;)
     */
    public int isSecret;

    /**
     * 围观人数
     */
    @JSONField(name = "onlookNumber")
    public int onLookNumber;

    /**
     * 房主信息
     */
    public UserDetail ownerInfo = new UserDetail();

    /**
     * 管理员列表
     */
    public List<Long> adminList = new ArrayList<>();

    /**
     * Maps the JSON key admins. adminList holds bare user ids, while this list holds id and level
     * pairs.
     */
    @JSONField(name = "admins")
    public List<AdminInfo> adminInfoList = new ArrayList<>();

    /**
     * 座位总数
     */
    public int gamePositionNumber;

    /**
     * 申请上麦模式(0-不可申请；1-自由申请; 2-审核申请)
     */
    public int gamePositionApplyType;

    /**
     * 申请队列长度
     */
    public int applyQueueSize;

    /**
     * 社交群ID
     */
    public int groupId;

    /**
     * 房主ID
     */
    public long ownerId;

    /**
     * 房间密码
     */
    public String password;

    /**
     * 是否为自动分配座位
     * 1 - 不是
     * 2 - 是
     */
    public int autoGamePosition = 1;

    public RoomInfo() {
    }

    protected RoomInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.welcomeMessage = in.readString();
        this.liveType = in.readInt();
        this.type = in.readInt();
        this.isSecret = in.readInt();
        this.onLookNumber = in.readInt();
        // Reads the owner with UserDetail's class loader, matching the writeParcelable call. If a
        // null owner was written, it comes back as null rather than as the default instance.
        this.ownerInfo = in.readParcelable(UserDetail.class.getClassLoader());
        // readList appends into the list it is given, so a fresh list is created before the ids
        // are read.
        this.adminList = new ArrayList<>();
        in.readList(this.adminList, Long.class.getClassLoader());
        this.adminInfoList = in.createTypedArrayList(AdminInfo.CREATOR);
        this.gamePositionNumber = in.readInt();
        this.gamePositionApplyType = in.readInt();
        this.applyQueueSize = in.readInt();
        this.groupId = in.readInt();
        this.ownerId = in.readLong();
        this.password = in.readString();
        this.autoGamePosition = in.readInt();
    }

    public RoomInfo copy() {
        // The copy holds only what fastjson writes and reads back. onLookNumber travels under its
        // JSON name onlookNumber, and the admin pairs travel under admins.
        String jsonStr = JSON.toJSONString(this);
        return JSON.parseObject(jsonStr, RoomInfo.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.welcomeMessage);
        dest.writeInt(this.liveType);
        dest.writeInt(this.type);
        dest.writeInt(this.isSecret);
        dest.writeInt(this.onLookNumber);
        dest.writeParcelable(this.ownerInfo, flags);
        dest.writeList(this.adminList);
        dest.writeTypedList(this.adminInfoList);
        dest.writeInt(this.gamePositionNumber);
        dest.writeInt(this.gamePositionApplyType);
        dest.writeInt(this.applyQueueSize);
        dest.writeInt(this.groupId);
        dest.writeLong(this.ownerId);
        dest.writeString(this.password);
        dest.writeInt(this.autoGamePosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
