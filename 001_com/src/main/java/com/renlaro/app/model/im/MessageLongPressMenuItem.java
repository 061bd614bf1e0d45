/*
 * A long-press menu entry with weight, drawable id, title, callback and statName. These are
 * parcelled field by field in one fixed order that the Parcel constructor repeats.
 */
package com.renlaro.app.model.im;

import android.os.Parcel;
import android.os.Parcelable;

import cn.belrador.genericframework.basic.IResultListener;

public class MessageLongPressMenuItem implements Parcelable {

    /**
     * Only stored and parcelled here; nothing in this class orders items by weight.
     */
    public int weight;
    public int drawableId;
    public String title;
    public IResultListener callback;
    public String statName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weight);
        dest.writeInt(drawableId);
        dest.writeString(title);
        dest.writeParcelable(callback, flags);
        dest.writeString(statName);
    }

    public MessageLongPressMenuItem() {
    }

    protected MessageLongPressMenuItem(Parcel in) {
        weight = in.readInt();
        drawableId = in.readInt();
        title = in.readString();
        // callback comes back null if null was written; statName is read after it, so it depends
        // on the callback being consumed first.
        callback = in.readParcelable(IResultListener.class.getClassLoader());
        statName = in.readString();
    }

    public static final Creator<MessageLongPressMenuItem> CREATOR = new Creator<MessageLongPressMenuItem>() {
        @Override
        public MessageLongPressMenuItem createFromParcel(Parcel in) {
            return new MessageLongPressMenuItem(in);
        }

        @Override
        public MessageLongPressMenuItem[] newArray(int size) {
            return new MessageLongPressMenuItem[size];
        }
    };
}
