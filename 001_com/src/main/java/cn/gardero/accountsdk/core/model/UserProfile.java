/*
 * Holds a user's profile for display: avatar URI, nickname and display name, gender, province and
 * city ids, summary, mobile, English nickname and a new-user flag. It travels between components
 * as a Parcelable, where writeToParcel and the Parcel constructor must keep the same field order.
 */
package cn.gardero.accountsdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfile implements Parcelable {
    public String avatarUri;
    public String nickName;
    public String showName;
    public int gender;
    public int provinceId;
    public int cityId;
    public String summary;
    public String mobile;
    public String nickNameEn;
    public boolean isNewUser;

    public UserProfile() {
    }

    @Override
    public String toString() {
        // Only the avatarUri and nickName values appear in the output.
        return "userId:" + ", thirdPartyAvatarUri:" + avatarUri + ", thirdPartyNickName:" + nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, not the declaration order, sets the parcel layout: four strings, then
        // the new-user byte, gender, cityId before provinceId, and finally summary and nickNameEn.
        dest.writeString(this.avatarUri);
        dest.writeString(this.nickName);
        dest.writeString(this.showName);
        dest.writeString(this.mobile);
        dest.writeByte(isNewUser ? (byte)1 : (byte)0);
        dest.writeInt(this.gender);
        dest.writeInt(this.cityId);
        dest.writeInt(this.provinceId);
        dest.writeString(this.summary);
        dest.writeString(this.nickNameEn);
    }

    /**
     * Reads in the writer's exact order; swapping cityId and provinceId on one side alone would
     * exchange their values.
     */
    protected UserProfile(Parcel in) {
        this.avatarUri = in.readString();
        this.nickName = in.readString();
        this.showName = in.readString();
        this.mobile = in.readString();
        this.isNewUser = in.readByte() != 0;
        this.gender = in.readInt();
        this.cityId = in.readInt();
        this.provinceId = in.readInt();
        this.summary = in.readString();
        this.nickNameEn = in.readString();
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {return new UserProfile(source);}

        @Override
        public UserProfile[] newArray(int size) {return new UserProfile[size];}
    };
}
