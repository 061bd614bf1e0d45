/*
 * Models one member of a group as fastjson binds it from the server and as Android parcels carry
 * it. The mute end time freeTime feeds isSilent, which compares it with the device clock on every
 * call.
 */
package cn.gardero.im.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GroupMember implements Parcelable {

    /**
     * JSON key id is read as the group id, while the member itself is identified by appUid in
     * memberId.
     */
    @JSONField(name = "id")
    public long groupId;
    @JSONField(name = "appUid")
    public String memberId;
    @JSONField(name = "nick")
    public String alias;
    /**
     * JSON key role is stored in the field named type.
     */
    @JSONField(name = "role")
    public int type;
    @JSONField(name = "modifyTime")
    public long updateDt;
    /**
     * 禁言结束时间
     */
    @JSONField(name = "freeTime")
    public long freeTime;
    @JSONField(name = "extensions")
    public String extensions;
    @JSONField(name = "userExtensions")
    public String userExtensions;
    @JSONField(name = "createTime")
    public long createTime;

    public GroupMember() {
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeString(this.memberId);
        dest.writeString(this.alias);
        dest.writeInt(this.type);
        dest.writeLong(this.updateDt);
        dest.writeLong(this.freeTime);
        dest.writeString(this.extensions);
        dest.writeString(this.userExtensions);
        dest.writeLong(this.createTime);
    }

    protected GroupMember(Parcel in) {
        this.groupId = in.readLong();
        this.memberId = in.readString();
        this.alias = in.readString();
        this.type = in.readInt();
        this.updateDt = in.readLong();
        this.freeTime = in.readLong();
        this.extensions = in.readString();
        this.userExtensions = in.readString();
        this.createTime = in.readLong();
    }

    public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel source) {
            return new GroupMember(source);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 是否被禁言
     */
    public boolean isSilent() {
        // True only while the current time is before freeTime, so a freeTime of 0 or any past
        // instant reads as not muted. For example, freeTime set to now plus 60000 reads true for
        // one minute, given milliseconds as currentTimeMillis uses.
        return System.currentTimeMillis() < freeTime;
    }
}
