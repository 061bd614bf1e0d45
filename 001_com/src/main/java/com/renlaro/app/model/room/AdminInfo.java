/*
 * Pairs a user id with an admin level, TYPE_NORMAL or TYPE_SUPER. It is Parcelable, so RoomInfo
 * can carry a list of these pairs in its own parcel through AdminInfo.CREATOR.
 */
package com.renlaro.app.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 管理员传输紧凑包
 */
@Keep
public class AdminInfo implements Parcelable {
    public final static int TYPE_NORMAL = 1;
    public final static int TYPE_SUPER = 2;

    public long userId;
    public int type;

    public AdminInfo() {

    }

    public AdminInfo(long userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id and then the type. The Parcel constructor must read them in this same
        // order, or both fields come back wrong.
        dest.writeLong(this.userId);
        dest.writeInt(this.type);
    }

    protected AdminInfo(Parcel in) {
        this.userId = in.readLong();
        this.type = in.readInt();
    }

    public static final Creator<AdminInfo> CREATOR = new Creator<AdminInfo>() {
        @Override
        public AdminInfo createFromParcel(Parcel source) {
            return new AdminInfo(source);
        }

        @Override
        public AdminInfo[] newArray(int size) {
            return new AdminInfo[size];
        }
    };
}
