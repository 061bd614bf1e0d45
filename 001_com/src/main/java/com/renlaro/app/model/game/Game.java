/*
 * Holds a game record that fastjson fills by the listed JSON names and that travels between
 * Android components as a Parcelable. copy makes a new object with all five fields copied one by
 * one.
 */
package com.renlaro.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Game implements Parcelable {

    @JSONField(name = "gameId")
    public long gameId;

    @JSONField(name = "gameName")
    public String gameName;

    @JSONField(name = "coverUrl")
    public String coverUrl;

    @JSONField(name = "logoUrl")
    public String logoUrl;

    /**
     * supportLive has no JSONField annotation, so fastjson matches it by its field name.
     */
    public int supportLive;

    /**
     * The strings are shared with the source object, which is harmless because Java strings cannot
     * change.
     */
    public Game copy() {
        Game game = new Game();
        game.gameName = this.gameName;
        game.gameId = this.gameId;
        game.logoUrl = this.logoUrl;
        game.coverUrl = this.coverUrl;
        game.supportLive = this.supportLive;
        return game;
    }

    public Game() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order gameId, gameName, coverUrl, logoUrl, supportLive, and
        // the Parcel constructor reads them back in that same order, so the two must change
        // together.
        dest.writeLong(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.coverUrl);
        dest.writeString(this.logoUrl);
        dest.writeInt(this.supportLive);
    }

    protected Game(Parcel in) {
        this.gameId = in.readLong();
        this.gameName = in.readString();
        this.coverUrl = in.readString();
        this.logoUrl = in.readString();
        this.supportLive = in.readInt();
    }

    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {return new Game(source);}

        @Override
        public Game[] newArray(int size) {return new Game[size];}
    };
}
