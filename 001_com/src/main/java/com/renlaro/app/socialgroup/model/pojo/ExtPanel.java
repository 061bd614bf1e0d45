/*
 * Parcelable panel entry with an id, title, description, icon and jump URLs and a type, written
 * and read field by field.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ExtPanel implements Parcelable {

    public int id;

    public String title;

    public String description;

    public String iconUrl;

    public String jumpUrl;

    public int type;

    public ExtPanel() {
    }

    /**
     * The write order must match the Parcel constructor exactly: an int, four strings, then an
     * int. Any new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.jumpUrl);
        dest.writeInt(this.type);
    }

    protected ExtPanel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.iconUrl = in.readString();
        this.jumpUrl = in.readString();
        this.type = in.readInt();
    }

    /**
     * Lets Android rebuild ExtPanel objects and arrays from a Parcel, for example when one is
     * passed in an Intent or Bundle.
     */
    public static final Parcelable.Creator<ExtPanel> CREATOR = new Parcelable.Creator<ExtPanel>() {
        @Override
        public ExtPanel createFromParcel(Parcel source) {return new ExtPanel(source);}

        @Override
        public ExtPanel[] newArray(int size) {return new ExtPanel[size];}
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
