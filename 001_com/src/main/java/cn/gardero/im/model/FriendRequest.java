/*
 * Holds one friend request as plain public fields and carries it across Android parcels, where
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package cn.gardero.im.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class FriendRequest implements Parcelable {

    public int direction;
    public String target;
    public String reason;
    public int status;
    /**
     * 已读
     */
    public int readStatus;
    public long timestamp;

    public FriendRequest() {
    }

    /**
     * The write order here is the read order in the Parcel constructor below, so a new field must
     * go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.direction);
        dest.writeString(this.target);
        dest.writeString(this.reason);
        dest.writeInt(this.status);
        dest.writeInt(this.readStatus);
        dest.writeLong(this.timestamp);
    }

    protected FriendRequest(Parcel in) {
        this.direction = in.readInt();
        this.target = in.readString();
        this.reason = in.readString();
        this.status = in.readInt();
        this.readStatus = in.readInt();
        this.timestamp = in.readLong();
    }

    /**
     * CREATOR is the static member the Parcelable contract looks up to rebuild instances through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<FriendRequest> CREATOR = new Parcelable.Creator<FriendRequest>() {
        @Override
        public FriendRequest createFromParcel(Parcel source) {
            return new FriendRequest(source);
        }

        @Override
        public FriendRequest[] newArray(int size) {
            return new FriendRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
