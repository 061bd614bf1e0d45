/*
 * Holds one game seat in a room: who sits in it, queue figures, speaking and mic state, and an
 * optional PositionExt saying how the user got the seat. Instances sort by seat number and move
 * between components as Parcelables. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.renlaro.app.model.user.UserDetail;

/**
 * 房间游戏位
 */
@Keep
public class GamePosition implements Parcelable, Comparable {

    public long roomId;
    /**
     * Seat number; compareTo looks at nothing else.
     */
    public int gamePosition;
    /**
     * Null means the seat is empty; isPositionFree checks exactly this.
     */
    public UserDetail userInfo;
    public int queueNumber;
    public int applyQueueSize;
    public boolean isSpeaking;
    /**
     * Stored as 1 or 0; setPlaying converts from a boolean.
     */
    public int playing = 0;
    public int mikeStatus;

    /**
     * Fallback id used by getUserId when userInfo is null.
     */
    public long userId;

    /**
     * 上麦来源：
     * 游戏邀请：1
     * 位置：2
     */
    public PositionExt ext;

    public GamePosition() {
    }

    public GamePosition(int gamePosition) {
        this.gamePosition = gamePosition;
    }

    public boolean isPositionFree() {
        return this.userInfo == null;
    }

    /**
     * Orders by seat number ascending: seat 2 against seat 3 gives -1, equal seats give 0, and any
     * argument that is not a GamePosition gives 1.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        if (another instanceof GamePosition) {
            if (this.gamePosition == ((GamePosition) another).gamePosition) {
                return 0;
            } else {
                return this.gamePosition > ((GamePosition) another).gamePosition ? 1 : -1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Without ext, both isInvite and isFree return false, so a seat can also be neither.
     */
    public boolean isInvite() {
        if (ext == null) {
            return false;
        }
        return ext.addType == 1;
    }

    public boolean isFree() {
        if (ext == null) {
            return false;
        }
        return ext.addType == 2;
    }

    /**
     * Prefers the occupant's id from userInfo and falls back to the plain userId field.
     */
    public long getUserId() {
        return userInfo != null ? userInfo.userId : userId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * isSpeaking is written as a single byte, 1 or 0, and read back by comparing it with 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.roomId);
        dest.writeInt(this.gamePosition);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeByte(this.isSpeaking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mikeStatus);
        dest.writeLong(this.userId);
        dest.writeParcelable(this.ext, flags);
        dest.writeInt(this.applyQueueSize);
        dest.writeInt(this.queueNumber);
    }

    protected GamePosition(Parcel in) {
        this.roomId = in.readLong();
        this.gamePosition = in.readInt();
        this.userInfo = in.readParcelable(UserDetail.class.getClassLoader());
        this.isSpeaking = in.readByte() != 0;
        this.mikeStatus = in.readInt();
        this.userId = in.readLong();
        this.ext = in.readParcelable(PositionExt.class.getClassLoader());
        this.applyQueueSize = in.readInt();
        this.queueNumber = in.readInt();
    }

    public static final Parcelable.Creator<GamePosition> CREATOR = new Parcelable.Creator<GamePosition>() {
        @Override
        public GamePosition createFromParcel(Parcel source) {
            return new GamePosition(source);
        }

        @Override
        public GamePosition[] newArray(int size) {
            return new GamePosition[size];
        }
    };

    public void setPlaying(boolean playing) {
        this.playing = playing ? 1 : 0;
    }
}
