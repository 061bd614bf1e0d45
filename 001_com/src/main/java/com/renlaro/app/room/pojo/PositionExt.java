/*
 * Carries addType, the code GamePosition reads to tell how a user reached a seat, and sends it
 * through a Parcel as one int, written and read in the same order.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PositionExt implements Parcelable {
    /**
     * GamePosition.isInvite tests this for 1 and isFree tests it for 2.
     */
    public int addType;

    public PositionExt() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.addType);
    }

    protected PositionExt(Parcel in) {
        this.addType = in.readInt();
    }

    public static final Parcelable.Creator<PositionExt> CREATOR = new Parcelable.Creator<PositionExt>() {
        @Override
        public PositionExt createFromParcel(Parcel source) {
            return new PositionExt(source);
        }

        @Override
        public PositionExt[] newArray(int size) {
            return new PositionExt[size];
        }
    };
}
