/*
 * Parcelable record of one saved game archive, passed in a bundle to the archive list dialog and
 * bound into its rows.
 */
package com.renlaro.app.cloudgame.gamearchive.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class GameArchive implements Parcelable {


    public long id;
    public int type;
    // 存档时间
    public long archiveTime;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as long, int, long, and the Parcel constructor must read them back in
        // this same order or the values shift.
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeLong(this.archiveTime);
    }

    public GameArchive() {
    }

    protected GameArchive(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.archiveTime = in.readLong();
    }

    /**
     * Lets Parcel and bundle helpers rebuild single instances and arrays of this class.
     */
    public static final Parcelable.Creator<GameArchive> CREATOR = new Parcelable.Creator<GameArchive>() {
        @Override
        public GameArchive createFromParcel(Parcel source) {
            return new GameArchive(source);
        }

        @Override
        public GameArchive[] newArray(int size) {
            return new GameArchive[size];
        }
    };
}
