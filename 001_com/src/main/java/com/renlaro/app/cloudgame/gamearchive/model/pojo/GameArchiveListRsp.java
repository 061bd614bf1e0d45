/*
 * Parcelable page of game archives that also carries the game they belong to. writeToParcel and
 * the Parcel constructor must keep the same order: game, then the typed archive list, then page
 * info. Changing the order on one side only would misread the stream.
 */
package com.renlaro.app.cloudgame.gamearchive.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.model.game.Game;

@Keep
public class GameArchiveListRsp extends PageResult<GameArchive> implements Parcelable {

    public Game gameInfo;

    /**
     * Parcelable requires this static field, and the platform uses it to rebuild instances from a
     * Parcel.
     */
    public static final Creator<GameArchiveListRsp> CREATOR = new Creator<GameArchiveListRsp>() {
        @Override
        public GameArchiveListRsp createFromParcel(Parcel in) {
            return new GameArchiveListRsp(in);
        }

        @Override
        public GameArchiveListRsp[] newArray(int size) {
            return new GameArchiveListRsp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.gameInfo, flags);
        dest.writeTypedList(getList());
        dest.writeParcelable(getPage(), flags);
    }

    /**
     * No-argument constructor for creation outside parceling; the game, list and page start unset.
     */
    public GameArchiveListRsp() {
    }

    protected GameArchiveListRsp(Parcel in) {
        this.gameInfo = in.readParcelable(Game.class.getClassLoader());
        // createTypedArrayList reads back the list written by writeTypedList, using GameArchive's
        // own CREATOR for each element.
        setList(in.createTypedArrayList(GameArchive.CREATOR));
        setPage(in.readParcelable(PageInfo.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
