/*
 * Models a group's profile, with fastjson binding server keys such as id, title and icon onto
 * target, name and portrait, and Android parcels carrying it between components. writeToParcel and
 * the Parcel constructor must list the same thirteen fields in the same order.
 */
package cn.gardero.im.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GroupInfo implements Parcelable {
    /**
     * JSON key id is the group id, held in the field named target.
     */
    @JSONField(name = "id")
    public long target;
    @JSONField(name = "title")
    public String name;
    @JSONField(name = "icon")
    public String portrait;
    @JSONField(name = "owner")
    public String owner;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "memberCount")
    public int memberCount;
    @JSONField(name = "extensions")
    public String extra;
    /**
     * 更新时间
     */
    @JSONField(name = "modifyTime")
    public long updateDt;
    /**
     * 群状态
     */
    @JSONField(name = "status")
    public int status;
    /**
     * 是否全员禁言
     */
    @JSONField(name = "banAll")
    public boolean mute;
    /**
     * joinType, privateChat and searchable carry no JSONField annotation, so fastjson binds them
     * under their own field names.
     */
    public int joinType;
    public int privateChat;
    public int searchable;

    public GroupInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.target);
        dest.writeString(this.name);
        dest.writeString(this.portrait);
        dest.writeString(this.owner);
        dest.writeInt(this.type);
        dest.writeInt(this.memberCount);
        dest.writeString(this.extra);
        dest.writeLong(this.updateDt);
        dest.writeInt(this.status);
        // mute is written as a byte, 1 for true and 0 for false, and the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
        dest.writeInt(this.joinType);
        dest.writeInt(this.privateChat);
        dest.writeInt(this.searchable);
    }

    /**
     * Reads fields in the write order of writeToParcel, and changing one side alone corrupts every
     * following field.
     */
    protected GroupInfo(Parcel in) {
        this.target = in.readLong();
        this.name = in.readString();
        this.portrait = in.readString();
        this.owner = in.readString();
        this.type = in.readInt();
        this.memberCount = in.readInt();
        this.extra = in.readString();
        this.updateDt = in.readLong();
        this.status = in.readInt();
        this.mute = in.readByte() != 0;
        this.joinType = in.readInt();
        this.privateChat = in.readInt();
        this.searchable = in.readInt();
    }

    /**
     * Creator that Android calls to rebuild GroupInfo objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Debug string in which target is a long but is printed inside quotes.
     */
    @Override
    public String toString() {
        return "GroupInfo{" +
                "target='" + target + '\'' +
                ", name='" + name + '\'' +
                ", portrait='" + portrait + '\'' +
                ", owner='" + owner + '\'' +
                ", type=" + type +
                ", memberCount=" + memberCount +
                ", extra='" + extra + '\'' +
                ", updateDt=" + updateDt +
                ", mute=" + mute +
                ", joinType=" + joinType +
                ", privateChat=" + privateChat +
                ", searchable=" + searchable +
                '}';
    }
}
