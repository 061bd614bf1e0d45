package com.renlaro.app.room.fragment.gameselect.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One tab of the room game picker (/client/1/game.room.tabList): its title, its type (0 is the
 * recent-games tab) and the id of the game list it shows.
 */
@Keep
public class Tab implements Parcelable {
    public String name;
    public int type;
    public int value;

    public Tab() {
    }

    protected Tab(Parcel in) {
        name = in.readString();
        type = in.readInt();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
