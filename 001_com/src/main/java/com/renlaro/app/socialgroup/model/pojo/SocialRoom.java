/*
 * Describes one room inside a social group: its type, live flag, seat counts, ids, and optional
 * live and owner objects. Both type and liveType default to 1, so a room is official and
 * live-enabled unless the data says otherwise. The helpers read those flags and fall back to ""
 * when a nested object is absent. Parceling writes and reads nine fields in the same order.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.model.live.LiveInfo;
import com.renlaro.app.model.user.User;

@Keep
public class SocialRoom implements Parcelable {

    public int type = 1; // 1 俱乐部默认 2 自定义房间
    public String name; //房间名称
    public int liveType = 1; // 1 此房间允许直播
    public int gamePositionNumber; //总游戏位个数
    public int currentGamePositionNumber;//当前游戏位个数
    /**
     * The JSON "id" key fills roomId.
     */
    @JSONField(name = "id")
    public long roomId; //房间id
    public String avatarUrl; //房间主播头像
    public LiveInfo liveInfo; //直播信息
    public User ownerInfo; //主播信息
    public int onlookNumber; //直播的观看人数

    public SocialRoom() {
    }

    /**
     * Order must match writeToParcel: long, string, five ints, then the two parcelables.
     */
    protected SocialRoom(Parcel in) {
        roomId = in.readLong();
        name = in.readString();
        type = in.readInt();
        gamePositionNumber = in.readInt();
        currentGamePositionNumber = in.readInt();
        liveType = in.readInt();
        onlookNumber = in.readInt();
        liveInfo = in.readParcelable(LiveInfo.class.getClassLoader());
        ownerInfo = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * Both conditions are needed: liveType 1 alone, which is the default, is not enough without a
     * liveInfo object.
     */
    public boolean isLiveRoom() {
        return liveInfo != null && liveType == 1;
    }

    public boolean isOfficialRoom(){
        // Same type test that SocialDetail.findLiveRoom applies.
        return type == 1;
    }

    public static final Creator<SocialRoom> CREATOR = new Creator<SocialRoom>() {
        @Override
        public SocialRoom createFromParcel(Parcel in) {
            return new SocialRoom(in);
        }

        @Override
        public SocialRoom[] newArray(int size) {
            return new SocialRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roomId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(gamePositionNumber);
        dest.writeInt(currentGamePositionNumber);
        dest.writeInt(liveType);
        dest.writeInt(onlookNumber);
        dest.writeParcelable(liveInfo, flags);
        dest.writeParcelable(ownerInfo, flags);
    }

    public String getUserIconUrl() {
        // Returns "" only when ownerInfo is null; a null avatar is passed through as it is.
        return ownerInfo != null? ownerInfo.avatar : "";
    }

    public String getLiveCoverUrl() {
        // Returns "" only when liveInfo is null; a null livePicUrl is passed through as it is.
        return liveInfo != null? liveInfo.livePicUrl: "";
    }
}
