/*
 * Extends User with one member's state inside a social group: title, speak and ban state, kick
 * time, private-letter flag, group nickname, current game, entry status and online status. Ban and
 * kick checks look only at whether the remaining time is positive, and getName prefers the group
 * nickname over the inherited name. Parceling writes the User fields first through super, then
 * this class's fields, and the Parcel constructor reads them back in that same order.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.model.user.User;

@Keep
public class SocialUser extends User {

    /**
     * entryType takes one of these; isMember accepts only LOGIN_MEMBER_FIRST and LOGIN_MEMBER, so
     * both NOT_MEMBER values count as non-members.
     */
    public static final int NOT_LOGIN               = 1;
    public static final int LOGIN_NOT_MEMBER        = 2;
    public static final int LOGIN_MEMBER_FIRST      = 3;
    public static final int LOGIN_MEMBER            = 4;
    public static final int LOGIN_NOT_MEMBER_FIRST  = 5; //未登录首次进群

    public static final int CAN_SEND_MSG = 1; //可以发言
    public static final int CAN_NOT_SEND_MSG = 2; //禁言状态

    public String userTitle; //用户群头衔
    /**
     * isBanSpeak reads banLeftTime, not this field, so the two are tracked separately.
     */
    public int speakStatus = 1; //1 可以发言 2 禁言状态
    public long banLeftTime; //禁言剩余时间
    public long kickoutTime; //被踢出群剩余时间
    public int allowPrivateLetter = 1; //是否允许私信 1 允许
    /**
     * The JSON key "groupNickname" fills this field.
     */
    @JSONField(name = "groupNickname")
    public String userGroupNickName; //如果有俱乐部内昵称，这里存昵称
    public String playingGameName;
    public long playingGameId;
    public int entryType; //进群状态，取值见 NOT_LOGIN 等常量
    public int status; //在线状态
    public int fansCount;
    public int followCount;
    public int followStatus;

    public SocialUser() {
    }

    /**
     * super(in) must run first because the User fields come first in the parcel. playingGameId is
     * read before playingGameName, matching the write order.
     */
    protected SocialUser(Parcel in) {
        super(in);
        userTitle = in.readString();
        speakStatus = in.readInt();
        banLeftTime = in.readLong();
        kickoutTime = in.readLong();
        allowPrivateLetter = in.readInt();
        userGroupNickName = in.readString();
        playingGameId = in.readLong();
        playingGameName = in.readString();
        entryType = in.readInt();
        status = in.readInt();
    }

    public SocialUser(String nickName) {
        // The nickname goes into the inherited name field; userGroupNickName stays null, so
        // getName returns it.
        this.name = nickName;
    }

    public boolean isMember(){
        return entryType == LOGIN_MEMBER_FIRST || entryType == LOGIN_MEMBER;
    }

    public boolean isFirstEnter(){
        // Only LOGIN_MEMBER_FIRST counts; LOGIN_NOT_MEMBER_FIRST returns false.
        return entryType == LOGIN_MEMBER_FIRST;
    }

    public boolean isOnline(){
        // Only status 1 counts as online.
        return status == 1;
    }

    public boolean isBanSpeak(){
        // Any positive remaining time means banned; 0 or a negative value means free to speak.
        return this.banLeftTime > 0;
    }

    public boolean isKickOut(){
        // Same rule as isBanSpeak, applied to kickoutTime.
        return this.kickoutTime > 0;
    }

    public boolean isAllowPrivateLetter(){
        return allowPrivateLetter == 1;
    }

    public int getSpeakStatus() {
        return speakStatus;
    }

    public void setSpeakStatus(int speakStatus) {
        this.speakStatus = speakStatus;
    }

    public long getBanLeftTime() {
        return banLeftTime;
    }

    public void setBanLeftTime(long banLeftTime) {
        this.banLeftTime = banLeftTime;
    }

    public long getKickoutTime() {
        return kickoutTime;
    }

    public void setKickoutTime(long kickoutTime) {
        this.kickoutTime = kickoutTime;
    }

    /**
     * 有俱乐部内昵称时优先返回该昵称
     */
    public String getName() {
        // TextUtils.isEmpty treats both null and "" as absent; with an empty nickname and name
        // "A", "A" is returned.
        if (!TextUtils.isEmpty(this.userGroupNickName)) {
            return this.userGroupNickName;
        }
        return this.name;
    }

    public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
        @Override
        public SocialUser createFromParcel(Parcel in) {
            return new SocialUser(in);
        }

        @Override
        public SocialUser[] newArray(int size) {
            return new SocialUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(userTitle);
        dest.writeInt(speakStatus);
        dest.writeLong(banLeftTime);
        dest.writeLong(kickoutTime);
        dest.writeInt(allowPrivateLetter);
        dest.writeString(userGroupNickName);
        dest.writeLong(playingGameId);
        dest.writeString(playingGameName);
        dest.writeInt(entryType);
        dest.writeInt(status);
    }
}
