/*
 * Chat message with an avatar, content and user name that can travel through a Parcel and be shown
 * as a typed list item.
 */
package com.renlaro.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.gardero.hradapter.model.TypedEntry;

public class IMMessage implements Parcelable, TypedEntry {

    public String avatar;

    public String content;

    public String userName;

    public IMMessage() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them: userName, content, avatar.
     * Changing one order without the other swaps the fields.
     */
    protected IMMessage(Parcel in) {
        userName = in.readString();
        content = in.readString();
        avatar = in.readString();
    }

    /**
     * Parcelable needs this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel in) {
            return new IMMessage(in);
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(content);
        dest.writeString(avatar);
    }

    /**
     * Returns no entry and item type 0 for every message.
     */
    @Override
    public Object getEntry() {
        return null;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
