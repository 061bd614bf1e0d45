/*
 * Pairs a target, given as an int type and a string ID, with an Option holding stick and mute
 * flags, and lets both classes travel in an Android Parcel. UserConfig writes its type, its ID and
 * then the nested Option. Each protected Parcel constructor reads its fields back in the exact
 * order they were written, and each CREATOR passes the Parcel to that constructor. Changing a
 * write order without changing the matching read corrupts every parcel.
 */
package cn.gardero.im.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class UserConfig implements Parcelable {

    private int targetType;

    private String targetId;

    private Option option;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    @Keep
    public static class Option implements Parcelable {

        /**
         * 是否置顶
         */
        private boolean stick;

        /**
         * 是否免打扰
         */
        private boolean mute;

        public boolean isMute() {
            return mute;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }

        public boolean isStick() {
            return stick;
        }

        public void setStick(boolean stick) {
            this.stick = stick;
        }

        public Option() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes mute before stick, the reverse of the field order, and the Parcel constructor
            // must read them in this same order. Each flag takes one byte: 1 for true, 0 for
            // false.
            dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
            dest.writeByte(this.stick ? (byte) 1 : (byte) 0);
        }

        protected Option(Parcel in) {
            // Any nonzero byte reads back as true.
            this.mute = in.readByte() != 0;
            this.stick = in.readByte() != 0;
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }

            @Override
            public Option createFromParcel(Parcel source) {
                return new Option(source);
            }

        };
    }

    public UserConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.targetType);
        dest.writeString(this.targetId);
        // writeParcelable writes the class name ahead of the Option's bytes, and a null option
        // writes a null marker that reads back as null.
        dest.writeParcelable(this.option, flags);
    }

    protected UserConfig(Parcel in) {
        this.targetType = in.readInt();
        this.targetId = in.readString();
        // Option's class loader lets readParcelable find Option.CREATOR by its class name.
        this.option = in.readParcelable(Option.class.getClassLoader());
    }

    public static final Creator<UserConfig> CREATOR = new Creator<UserConfig>() {

        @Override
        public UserConfig[] newArray(int size) {
            return new UserConfig[size];
        }

        @Override
        public UserConfig createFromParcel(Parcel source) {
            return new UserConfig(source);
        }
    };
}
