/*
 * Combines a group info and a channel user record, each a subclass that adds one field, and
 * answers user, group, speak and kick-out questions about them. Both fields start as non-null
 * instances. The getters still check for null, which can arise from JSON binding or unparceling,
 * and then fall back to 0, speak status 1 or false. Parceling nests both parts, and each part
 * writes its superclass fields before its own.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class SocialCommandDetail implements Parcelable {

    public SocialCommandGroupInfo socialGroupInfo = new SocialCommandGroupInfo();
    public SocialCommandUser socialChannelUserInfo = new SocialCommandUser();

    public long getUserId() {
        if (this.socialChannelUserInfo != null) {
            return this.socialChannelUserInfo.userId;
        }
        return 0;
    }

    public long getSocialGroupId() {
        if (this.socialGroupInfo!= null) {
            return this.socialGroupInfo.socialGroupId;
        }
        return 0;
    }

    /**
     * Defaults to 1 rather than 0 when the user record is null, the same unbanned status that
     * SocialUserModerator writes.
     */
    public int getSpeakStatus() {
        if (this.socialChannelUserInfo != null) {
            return this.socialChannelUserInfo.speakStatus;
        }
        return 1;
    }

    /**
     * Return true if the socialchannel user are ban to speak.
     */
    public boolean isBanSpeak() {
        // Both conditions must hold: banLeftTime 300 with speakStatus 1 is not banned, and neither
        // is speakStatus 2 with banLeftTime 0.
        if (this.socialChannelUserInfo != null) {
            return this.socialChannelUserInfo.banLeftTime > 0
                && this.socialChannelUserInfo.speakStatus == 2;
        }
        return false;
    }

    public long getBanLeftTime() {
        if (this.socialChannelUserInfo != null) {
            return this.socialChannelUserInfo.banLeftTime;
        }
        return 0;
    }

    /**
     * Return true if the socialchannel user is kick out.
     */
    public boolean isKickOut() {
        // Only the remaining time decides kick-out, because there is no status field for it.
        if (this.socialChannelUserInfo != null) {
            return this.socialChannelUserInfo.kickOutLeftTime > 0;
        }
        return false;
    }

    public long getKickOutTime() {
        if (this.socialChannelUserInfo != null) {
            return this.socialChannelUserInfo.kickOutLeftTime;
        }
        return 0;
    }

    public SocialCommandDetail() {
    }

    public static class SocialCommandGroupInfo extends SocialGroupInfo
    {
        @JSONField(name = "socialGroupId")
        public long socialGroupId;

        SocialCommandGroupInfo() {
        }

        /**
         * Reads the superclass fields first and then socialGroupId, mirroring writeToParcel below.
         */
        protected SocialCommandGroupInfo(Parcel in) {
            super(in);
            this.socialGroupId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(this.socialGroupId);
        }

        public static final Parcelable.Creator<SocialCommandGroupInfo> CREATOR = new Parcelable.Creator<SocialCommandGroupInfo>() {
            @Override
            public SocialCommandGroupInfo createFromParcel(Parcel source) {return new SocialCommandGroupInfo(source);}

            @Override
            public SocialCommandGroupInfo[] newArray(int size) {return new SocialCommandGroupInfo[size];}
        };
    }

    public static class SocialCommandUser extends SocialUser
    {
        @JSONField(name = "kickOutLeftTime")
        public long kickOutLeftTime;

        SocialCommandUser() {
        }

        /**
         * Same order rule as the group subclass: the SocialUser fields come first, then
         * kickOutLeftTime as a long.
         */
        protected SocialCommandUser(Parcel in) {
            super(in);
            this.kickOutLeftTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(this.kickOutLeftTime);
        }

        public static final Parcelable.Creator<SocialCommandUser> CREATOR = new Parcelable.Creator<SocialCommandUser>() {
            @Override
            public SocialCommandUser createFromParcel(Parcel source) {return new SocialCommandUser(source);}

            @Override
            public SocialCommandUser[] newArray(int size) {return new SocialCommandUser[size];}
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the user first, then the group, and the Parcel constructor reads them in that
        // order. writeParcelable also records each object's class, so the subclasses are recreated
        // through their own CREATOR.
        dest.writeParcelable(this.socialChannelUserInfo, flags);
        dest.writeParcelable(this.socialGroupInfo, flags);
    }

    protected SocialCommandDetail(Parcel in) {
        // The class loader only has to find the recorded class, because readParcelable returns
        // whatever class was written, here SocialCommandUser and SocialCommandGroupInfo.
        this.socialChannelUserInfo = in.readParcelable(SocialUser.class.getClassLoader());
        this.socialGroupInfo = in.readParcelable(SocialGroupInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<SocialCommandDetail> CREATOR = new Parcelable.Creator<SocialCommandDetail>() {
        @Override
        public SocialCommandDetail createFromParcel(Parcel source) {return new SocialCommandDetail(source);}

        @Override
        public SocialCommandDetail[] newArray(int size) {return new SocialCommandDetail[size];}
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
