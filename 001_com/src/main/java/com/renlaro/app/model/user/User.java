/*
 * Carries a user's profile as it is parsed from JSON and passed between Android components as a
 * Parcelable. fastjson maps the keys nickname, avatarUrl and genderId onto name, avatar and
 * gender. Identity rests on userId alone, because equals and hashCode ignore every other field.
 * The role helpers read the integer codes declared below. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.renlaro.app.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户信息
 */
@Keep
public class User implements Parcelable {

    public static final int GENDER_BOY = 1;
    public static final int GENDER_GIRL = 2;

    /**
     * 角色
     */
    public static final int FARMER = 1;
    public static final int ADMIN = 2;
    public static final int OWNER = 3;
    public static final int SUPER_ADMIN = 4;
    /**
     * These deprecated social codes reuse the values of FARMER, ADMIN and SUPER_ADMIN, so a role
     * check cannot tell the two sets apart.
     */
    @Deprecated
    public static final int SOCIAL_FARMER = 1;
    @Deprecated
    public static final int SOCIAL_ADMIN = 2;
    @Deprecated
    public static final int SOCIAL_SUPER_ADMIN = 4;

    public int follow;

    public String uuid;
    public long userId;
    @JSONField(name = "nickname")
    public String name;
    public String nicknameEn;
    @JSONField(name = "avatarUrl")
    public String avatar;
    /**
     * 用户角色
     * <p>
     * 房间内管理时：
     * 1:普通成员 2:管理员 3:房主 4:超级管理
     * <p>
     * 公会内管理时：
     * 1:成员 2:管理 4:超管
     */
    public int userRole;
    /**
     * 性别: 1男 2女
     */
    @JSONField(name = "genderId")
    public int gender;

    public String summary;

    /**
     * 用户在某个公会里面的别名
     */
    public String groupNickname;

    /**
     * isHeartMan returns true only when this flag is exactly 1.
     */
    public int titleFlag;

    public User() {  }

    public String userIdString() {
        return String.valueOf(userId);
    }

    /**
     * A non-empty group alias wins; a null or empty alias falls back to name, which may itself be
     * null.
     */
    public String getDisplayNickname() {
        if (TextUtils.isEmpty(groupNickname)) {
            return name;
        } else {
            return groupNickname;
        }
    }

    public boolean isSuperAdmin() {
        return isSuperAdmin(userRole);
    }

    public boolean isHeartMan() {
        return titleFlag == 1;
    }

    /**
     * Returns true for both 3 (OWNER) and 4 (SUPER_ADMIN), so an owner passes this check as well;
     * isAdmin adds 2 on top of these.
     */
    public static boolean isSuperAdmin(int userRole) {
        return userRole == 4 || userRole == 3;
    }

    public static boolean isAdmin(int userRole) {
        return userRole == 2 || isSuperAdmin(userRole);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, a User and a UserDetail with the same userId are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        return userId == user.userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xor-ing its high and low halves. For example, userId
        // 5 gives 5.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in User(Parcel); a change to one needs the
        // same change to the other, and subclasses append their fields after these.
        dest.writeString(this.uuid);
        dest.writeLong(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.nicknameEn);
        dest.writeString(this.avatar);
        dest.writeInt(this.follow);
        dest.writeInt(this.userRole);
        dest.writeInt(this.gender);
        dest.writeString(this.groupNickname);
        dest.writeString(this.summary);
    }

    protected User(Parcel in) {
        this.uuid = in.readString();
        this.userId = in.readLong();
        this.name = in.readString();
        this.nicknameEn = in.readString();
        this.avatar = in.readString();
        this.follow = in.readInt();
        this.userRole = in.readInt();
        this.gender = in.readInt();
        this.groupNickname = in.readString();
        this.summary = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
