/*
 * Holds one social group's identity, its display text and image URLs, and its counters, filled
 * from JSON and passed between components as a Parcelable. The JSON key "id" fills socialGroupId,
 * while groupId is a separate id that SocialDetail treats as the IM group id. writeToParcel and
 * the Parcel constructor handle the same eleven fields in the same order.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SocialGroupInfo implements Parcelable {
    /**
     * The JSON "id" key lands here, not in groupId.
     */
    @JSONField(name = "id")
    public long socialGroupId;
    /**
     * Reported by SocialDetail.getImGroupId and put first in getImGroupIds.
     */
    public long groupId;
    public int type;// 1 ：官方俱乐部 2 ：普通俱乐部
    public String name;
    public String description;
    public String iconUrl;
    public String backgroundUrl;
    /**
     * Read by SocialDetail.getOnlineNumber; memberNumber feeds getTotalNumber.
     */
    public int onlookNumber;
    public int memberNumber;
    public int countRoom;
    /**
     * Becomes the bizId of the forward menu item built in SocialDetail.
     */
    public long mainChannelId;

    public SocialGroupInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: long, long, int, four
        // strings, three ints, then a long.
        dest.writeLong(this.socialGroupId);
        dest.writeLong(this.groupId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.backgroundUrl);
        dest.writeInt(this.onlookNumber);
        dest.writeInt(this.memberNumber);
        dest.writeInt(this.countRoom);
        dest.writeLong(this.mainChannelId);
    }

    /**
     * Reads in the same order writeToParcel writes; adding a field means adding it at the same
     * position in both.
     */
    protected SocialGroupInfo(Parcel in) {
        this.socialGroupId = in.readLong();
        this.groupId = in.readLong();
        this.type = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.iconUrl = in.readString();
        this.backgroundUrl = in.readString();
        this.onlookNumber = in.readInt();
        this.memberNumber = in.readInt();
        this.countRoom = in.readInt();
        this.mainChannelId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SocialGroupInfo> CREATOR = new Creator<SocialGroupInfo>() {
        @Override
        public SocialGroupInfo createFromParcel(Parcel source) {
            return new SocialGroupInfo(source);
        }

        @Override
        public SocialGroupInfo[] newArray(int size) {
            return new SocialGroupInfo[size];
        }
    };
}
