/*
 * Describes a room's settings for creating or changing a room. fastjson's JSONField renames
 * roomName to name, roomWelcomeMessage to welcomeMessage and gamePositionTotalNumber to
 * gamePositionNumber. A RoomBuild can be filled directly, through Builder, by copy, or from a
 * Parcel. equals, hashCode, copy, Builder and the Parcel code all cover the same twelve fields, so
 * a new field has to be added to each of them.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 开黑房间信息设置
 */
public class RoomBuild implements Parcelable {

    /**
     * 房间名称
     */
    @JSONField(name = "name")
    public String roomName;
    /**
     * 欢迎语
     */
    @JSONField(name = "welcomeMessage")
    public String roomWelcomeMessage;
    /**
     * 房间密码
     */
    @JSONField(name = "password")
    public String password;
    /**
     * 游戏Id
     */
    @JSONField(name = "gameId")
    public long gameId;
    /**
     * 游戏名称
     */
    public String gameName;

    /**
     * 游戏图标
     */
    public String gameIcon;
    /**
     * 直播类型
     */
    @JSONField(name = "liveType")
    public int liveType;
    /**
     * 游戏位总数
     */
    @JSONField(name = "gamePositionNumber")
    public int gamePositionTotalNumber;
    /**
     * 房间类型
     */
    @JSONField(name = "type")
    public int type;

    /**
     * RoomJoiner sets this to 1 by default and replaces it with the room history's value when one
     * exists.
     */
    public int autoGamePosition;

    /**
     * -1 marks a build not tied to an existing room; see isChangeRoom.
     */
    public long roomId;

    public int gameSupportLive;

    /**
     * Any roomId other than -1 counts as a change. A RoomBuild from the no-arg constructor has
     * roomId 0, so it reports true until roomId is set to -1.
     */
    public boolean isChangeRoom() {
        return this.roomId != -1;
    }

    /**
     * Compares all twelve fields, primitives first and then the Strings with null-safe checks; the
     * classes must match exactly, so a subclass instance is never equal to a plain RoomBuild.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomBuild that = (RoomBuild) o;

        if (gameId != that.gameId) return false;
        if (gameSupportLive != that.gameSupportLive) return false;
        if (liveType != that.liveType) return false;
        if (gamePositionTotalNumber != that.gamePositionTotalNumber) return false;
        if (type != that.type) return false;
        if (autoGamePosition != that.autoGamePosition) return false;
        if (roomId != that.roomId) return false;
        if (roomName != null ? !roomName.equals(that.roomName) : that.roomName != null)
            return false;
        if (roomWelcomeMessage != null ? !roomWelcomeMessage.equals(that.roomWelcomeMessage) : that.roomWelcomeMessage != null)
            return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        if (gameName != null ? !gameName.equals(that.gameName) : that.gameName != null)
            return false;
        return gameIcon != null ? gameIcon.equals(that.gameIcon) : that.gameIcon == null;

    }

    /**
     * Uses the 31-multiplier scheme over the same twelve fields as equals, so equal builds hash
     * alike. Each long is folded by XOR of its high and low halves; for example, gameId 5
     * contributes 5 ^ 0 = 5.
     */
    @Override
    public int hashCode() {
        int result = roomName != null ? roomName.hashCode() : 0;
        result = 31 * result + (roomWelcomeMessage != null ? roomWelcomeMessage.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (int) (gameId ^ (gameId >>> 32));
        result = 31 * result + (gameName != null ? gameName.hashCode() : 0);
        result = 31 * result + gameSupportLive;
        result = 31 * result + liveType;
        result = 31 * result + gamePositionTotalNumber;
        result = 31 * result + type;
        result = 31 * result + autoGamePosition;
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + (gameIcon != null ? gameIcon.hashCode() : 0);
        return result;
    }

    /**
     * Copies every field into a new RoomBuild, so changing the copy's fields leaves this one
     * unchanged; the String fields point to the same immutable String objects.
     */
    public RoomBuild copy() {
        RoomBuild roomBuild = new RoomBuild();
        roomBuild.roomName = roomName;
        roomBuild.roomWelcomeMessage = roomWelcomeMessage;
        roomBuild.password = password;
        roomBuild.gameId = gameId;
        roomBuild.gameName = gameName;
        roomBuild.gameSupportLive = gameSupportLive;
        roomBuild.liveType = liveType;
        roomBuild.gamePositionTotalNumber = gamePositionTotalNumber;
        roomBuild.type = type;
        roomBuild.autoGamePosition = autoGamePosition;
        roomBuild.roomId = roomId;
        roomBuild.gameIcon = gameIcon;
        return roomBuild;
    }

    /**
     * Called only from Builder.build; any field the builder never set keeps its Java default, such
     * as null, 0 or roomId 0.
     */
    private RoomBuild(Builder builder) {
        roomName = builder.roomName;
        roomWelcomeMessage = builder.roomWelcomeMessage;
        password = builder.password;
        gameId = builder.gameId;
        gameName = builder.gameName;
        liveType = builder.liveType;
        gamePositionTotalNumber = builder.gamePositionTotalNumber;
        gameIcon = builder.gameIcon;
        type = builder.type;
        roomId = builder.roomId;
        autoGamePosition = builder.autoGamePosition;
        gameSupportLive = builder.gameSupportLive;
    }

    public RoomBuild() {
    }

    public static final Creator<RoomBuild> CREATOR = new Creator<RoomBuild>() {
        @Override
        public RoomBuild createFromParcel(Parcel source) {
            return new RoomBuild(source);
        }

        @Override
        public RoomBuild[] newArray(int size) {
            return new RoomBuild[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly; writeString accepts null, so
     * absent strings come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomName);
        dest.writeString(this.roomWelcomeMessage);
        dest.writeString(this.password);
        dest.writeLong(this.gameId);
        dest.writeString(this.gameName);
        dest.writeInt(this.gameSupportLive);
        dest.writeInt(this.liveType);
        dest.writeInt(this.gamePositionTotalNumber);
        dest.writeInt(this.type);
        dest.writeInt(this.autoGamePosition);
        dest.writeLong(this.roomId);
        dest.writeString(this.gameIcon);
    }

    protected RoomBuild(Parcel in) {
        this.roomName = in.readString();
        this.roomWelcomeMessage = in.readString();
        this.password = in.readString();
        this.gameId = in.readLong();
        this.gameName = in.readString();
        this.gameSupportLive = in.readInt();
        this.liveType = in.readInt();
        this.gamePositionTotalNumber = in.readInt();
        this.type = in.readInt();
        this.autoGamePosition = in.readInt();
        this.roomId = in.readLong();
        this.gameIcon = in.readString();
    }

    /**
     * Its fields mirror RoomBuild's twelve, and each setter returns the builder for chaining.
     * build copies the current values into a fresh RoomBuild, so one builder can produce several
     * independent instances.
     */
    public static final class Builder {
        private String roomName;
        private String roomWelcomeMessage;
        private String password;
        private long gameId;
        private String gameName;
        private int liveType;
        private int gamePositionTotalNumber;
        public String gameIcon;
        private int type;
        private long roomId;
        private int autoGamePosition;
        private int gameSupportLive;

        public Builder() {
        }

        public Builder setRoomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder setRoomWelcomeMessage(String roomWelcomeMessage) {
            this.roomWelcomeMessage = roomWelcomeMessage;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setGameId(long gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setGameIcon(String gameIcon) {
            this.gameIcon = gameIcon;
            return this;
        }

        public Builder setLiveType(int liveType) {
            this.liveType = liveType;
            return this;
        }

        public Builder setGamePositionTotalNumber(int gamePositionTotalNumber) {
            this.gamePositionTotalNumber = gamePositionTotalNumber;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setRoomId(long roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setAutoGamePosition(int autoGamePosition) {
            this.autoGamePosition = autoGamePosition;
            return this;
        }

        public Builder setGameSupportLive(int gameSupportLive) {
            this.gameSupportLive = gameSupportLive;
            return this;
        }

        public RoomBuild build() {
            return new RoomBuild(this);
        }
    }
}
