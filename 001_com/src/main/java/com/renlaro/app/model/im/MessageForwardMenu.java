/*
 * A titled list of forward menu items that can cross a Parcel. The list is written as a typed list
 * and rebuilt with MessageForwardMenuItem.CREATOR, so each item goes through that class's own
 * parcel code.
 */
package com.renlaro.app.model.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageForwardMenu implements Parcelable {

    public String title;
    public List<MessageForwardMenuItem> mMenuItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(mMenuItems);
    }

    public MessageForwardMenu() {
    }

    protected MessageForwardMenu(Parcel in) {
        title = in.readString();
        // createTypedArrayList returns a new ArrayList, or null when a null list was written.
        mMenuItems = in.createTypedArrayList(MessageForwardMenuItem.CREATOR);
    }

    public static final Creator<MessageForwardMenu> CREATOR = new Creator<MessageForwardMenu>() {
        @Override
        public MessageForwardMenu createFromParcel(Parcel in) {
            return new MessageForwardMenu(in);
        }

        @Override
        public MessageForwardMenu[] newArray(int size) {
            return new MessageForwardMenu[size];
        }
    };
}
