/*
 * Extends User with a member's state inside a room: speak and message permission, apply status,
 * mic status and three time values. Instances come from three paths. fromUser copies a User's
 * basic fields and sets defaults, the Builder sets a fixed subset that includes the room fields,
 * and the Parcel constructor restores what User writes followed by six room fields. getRole turns
 * the small role codes into ranked values. Equality and hashing stay those of User, keyed on
 * userId.
 */
package com.renlaro.app.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 用户在多人房间内的详细信息
 *
 */
@Keep
public class UserDetail extends User implements Parcelable {

    /**
     * 是否可以发言
     */
    public static final int CAN_SPEAK = 1;
    public static final int CAN_NOT_SPEAK = 2;
    /**
     * The message constants are aliases with the same values, 1 and 2, as the speak constants.
     */
    public static final int CAN_SEND_MSG = CAN_SPEAK;
    public static final int CAN_NOT_SEND_MSG = CAN_NOT_SPEAK;

    /**
     * 用户对本房间的申请状态
     *
     */
    public static final int APPLY_DEFAULT = 0;
    public static final int APPLY_ING = 1;

    /**
     * 发言状态：1 可以发言 2 不可以发言
     */
    public int speakStatus;
    /**
     * 房间申请状态
     */
    public int applyStatus;

    /**
     * 麦位信息
     */
    public int mikeStatus;
    /**
     * 成员上麦时间
     */
    public long queueTime;
    /**
     * 房间失效时间
     */
    public long expireTime;
    /**
     * 当前时间
     */
    public long currentTime;

    /**
     * Reads mikeStatus, while canSendMsg reads speakStatus; both compare against 1.
     */
    public boolean canSpeak() {
        return mikeStatus == CAN_SPEAK;
    }

    public boolean canSendMsg() {
        return speakStatus == CAN_SPEAK;
    }

    /**
     * A null user yields an empty detail with every field at its default. Otherwise only userId,
     * name, avatar, follow, userRole and gender are copied. speakStatus is set to 1, so canSendMsg
     * is true, while mikeStatus stays 0, so canSpeak is false.
     */
    public static UserDetail fromUser(User user) {
        if (user == null) {
            return new UserDetail();
        }
        UserDetail detail = new UserDetail();
        detail.userId = user.userId;
        detail.name = user.name;
        detail.avatar = user.avatar;
        detail.follow = user.follow;
        detail.userRole = user.userRole;
        detail.gender = user.gender;
        detail.speakStatus = CAN_SPEAK;
        detail.applyStatus = APPLY_DEFAULT;
        return detail;
    }

    /**
     * Only the builder's fields are copied; nicknameEn, summary, groupNickname and the three time
     * fields keep their defaults.
     */
    private UserDetail(Builder builder) {
        uuid = builder.uuid;
        userId = builder.userId;
        name = builder.name;
        avatar = builder.avatar;
        follow = builder.follow;
        userRole = builder.userRole;
        gender = builder.gender;
        speakStatus = builder.speakStatus;
        applyStatus = builder.applyStatus;
        mikeStatus = builder.mikeStatus;
    }

    public UserDetail() {
    }

    /**
     * 房间内管理时：
     * 1:普通成员 2:管理员 3:房主 4:超级管理
     */
    public static final int ROLE_FARMER = 0;
    /**
     * Together with ROLE_FARMER at 0, these values rank roles so they can be compared by size: 0 <
     * 80 < 90 < 100.
     */
    public static final int ROLE_ADMIN = 80;
    public static final int ROLE_SUPER_ADMIN = 90;
    public static final int ROLE_OWNER = 100;

    /**
     * Maps the role codes to ranks: 3 (OWNER) gives 100, 4 gives 90 and 2 gives 80, while 1 or any
     * other value gives 0. Here the owner ranks above the super admin, although User.isSuperAdmin
     * treats the two alike.
     */
    public int getRole() {
        // 角色 1:普通成员 2:管理员 3:房主 4:超级管理
        int role = ROLE_FARMER;
        if (userRole == OWNER) {
            role = ROLE_OWNER;
        } else if (userRole == SUPER_ADMIN) {
            role = ROLE_SUPER_ADMIN;
        } else if (userRole == ADMIN) {
            role = ROLE_ADMIN;
        }
        return role;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, so the User fields come before these; the longs go
        // currentTime, expireTime, queueTime, and the Parcel constructor reads them in that same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.speakStatus);
        dest.writeInt(this.applyStatus);
        dest.writeInt(this.mikeStatus);
        dest.writeLong(this.currentTime);
        dest.writeLong(this.expireTime);
        dest.writeLong(this.queueTime);
    }

    protected UserDetail(Parcel in) {
        super(in);
        this.speakStatus = in.readInt();
        this.applyStatus = in.readInt();
        this.mikeStatus = in.readInt();
        this.currentTime = in.readLong();
        this.expireTime = in.readLong();
        this.queueTime = in.readLong();
    }

    /**
     * hashCode and equals both delegate to User, so two details with the same userId are equal and
     * hash alike.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public static final Parcelable.Creator<UserDetail> CREATOR = new Parcelable.Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel source) {
            return new UserDetail(source);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Any setter left uncalled leaves its field at zero or null, and each build() call creates a
     * new UserDetail.
     */
    public static final class Builder {
        private String uuid;
        private long userId;
        private String name;
        private String avatar;
        private int follow;
        private int userRole;
        private int gender;
        private int speakStatus;
        private int applyStatus;
        private int mikeStatus;

        public Builder() {
        }

        public Builder setUuid(String val) {
            uuid = val;
            return this;
        }

        public Builder setUserId(long val) {
            userId = val;
            return this;
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        public Builder setAvatar(String val) {
            avatar = val;
            return this;
        }

        public Builder setFollow(int val) {
            follow = val;
            return this;
        }

        public Builder setUserRole(int val) {
            userRole = val;
            return this;
        }

        public Builder setGender(int val) {
            gender = val;
            return this;
        }

        public Builder setSpeakStatus(int val) {
            speakStatus = val;
            return this;
        }

        public Builder setApplyStatus(int val) {
            applyStatus = val;
            return this;
        }

        public Builder setMikeStatus(int val) {
            mikeStatus = val;
            return this;
        }

        public UserDetail build() {
            return new UserDetail(this);
        }
    }
}
