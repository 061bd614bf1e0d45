/*
 * A queue entry that links a user to a room with a queue time and an int id, and can be passed
 * between Android components as a Parcelable.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.renlaro.app.model.user.UserDetail;

@Keep
public class UserQueueBo implements Parcelable {
    public int id;
    public UserDetail userInfo;
    public long roomId;
    public long queueTime;

    public UserQueueBo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, roomId, queueTime, userInfo) differs from the field order, and the
     * Parcel constructor must follow this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.roomId);
        dest.writeLong(this.queueTime);
        dest.writeParcelable(this.userInfo, flags);
    }

    /**
     * Reads back in writeToParcel's order; changing either order alone would shift every later
     * value.
     */
    protected UserQueueBo(Parcel in) {
        this.id = in.readInt();
        this.roomId = in.readLong();
        this.queueTime = in.readLong();
        this.userInfo = in.readParcelable(UserDetail.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserQueueBo> CREATOR = new Parcelable.Creator<UserQueueBo>() {
        @Override
        public UserQueueBo createFromParcel(Parcel source) {
            return new UserQueueBo(source);
        }

        @Override
        public UserQueueBo[] newArray(int size) {
            return new UserQueueBo[size];
        }
    };
}
