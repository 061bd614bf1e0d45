/*
 * Parcelable record of a shared room: its id, name, type and live type, the owner's id, nickname,
 * avatar and gender, and the share time.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ShareRoom implements Parcelable {

    public long id;

    public String name;

    public int type;

    public int liveType;

    public long ownerId;

    public String nickname;

    public String avatarUrl;

    public long shareTime;

    public int gender;
    
    public ShareRoom() {
    }

    /**
     * Writes nine fields in a fixed order that mixes long, int and String. The Parcel constructor
     * reads the same sequence, and any mismatch in order or type shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.liveType);
        dest.writeLong(this.ownerId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatarUrl);
        dest.writeLong(this.shareTime);
        dest.writeInt(this.gender);
    }

    protected ShareRoom(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.liveType = in.readInt();
        this.ownerId = in.readLong();
        this.nickname = in.readString();
        this.avatarUrl = in.readString();
        this.shareTime = in.readLong();
        this.gender = in.readInt();
    }

    /**
     * Used by Android to recreate ShareRoom objects and arrays when unparceling, such as from a
     * Bundle.
     */
    public static final Parcelable.Creator<ShareRoom> CREATOR = new Parcelable.Creator<ShareRoom>() {
        @Override
        public ShareRoom createFromParcel(Parcel source) {return new ShareRoom(source);}

        @Override
        public ShareRoom[] newArray(int size) {return new ShareRoom[size];}
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
