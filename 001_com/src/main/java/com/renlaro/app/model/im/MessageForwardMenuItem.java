/*
 * One entry of the message forward menu: label text, drawable id, two ids and a result callback,
 * carried across a Parcel. writeToParcel and the Parcel constructor handle the five fields in the
 * same order, and both sides must keep that order.
 */
package com.renlaro.app.model.im;

import android.os.Parcel;
import android.os.Parcelable;

import cn.belrador.genericframework.basic.IResultListener;

/**
 * 消息转发MenuItem
 */
public class MessageForwardMenuItem implements Parcelable {

    public String displayString;
    public int drawableId;
    public long bizId;
    public long groupId;

    /**
     * Written with writeParcelable and read back with IResultListener's class loader; a null
     * listener is written and read back as null.
     */
    public IResultListener resultCallback;

    public MessageForwardMenuItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayString);
        dest.writeInt(drawableId);
        dest.writeLong(bizId);
        dest.writeLong(groupId);
        dest.writeParcelable(resultCallback, flags);
    }

    protected MessageForwardMenuItem(Parcel in) {
        displayString = in.readString();
        drawableId = in.readInt();
        bizId = in.readLong();
        groupId = in.readLong();
        resultCallback = in.readParcelable(IResultListener.class.getClassLoader());
    }

    public static final Creator<MessageForwardMenuItem> CREATOR = new Creator<MessageForwardMenuItem>() {
        @Override
        public MessageForwardMenuItem createFromParcel(Parcel in) {
            return new MessageForwardMenuItem(in);
        }

        @Override
        public MessageForwardMenuItem[] newArray(int size) {
            return new MessageForwardMenuItem[size];
        }
    };
}
