/*
 * Message body holding title, text and an exts object that carries the typed data. The @Keep
 * accessors give fastjson the setters it uses to bind the "body" JSON. getDataType, getData and
 * getDataObject just delegate to exts and return null when it is absent. Parceling writes title,
 * text, then exts, and reads them back in that order.
 */
package com.renlaro.app.agoo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;

public class AgooMessageBody implements Parcelable {

    private String title;
    private String text;
    private AgooMessageBodyExts exts;

    @Keep
    public String getTitle() {
        return title;
    }

    @Keep
    public void setTitle(String title) {
        this.title = title;
    }

    @Keep
    public String getText() {
        return text;
    }

    @Keep
    public void setText(String text) {
        this.text = text;
    }

    @Keep
    public AgooMessageBodyExts getExts() {
        return exts;
    }

    @Keep
    public void setExts(AgooMessageBodyExts exts) {
        this.exts = exts;
    }


    /**
     * Null either when exts is absent or when exts has no type; callers cannot tell which from
     * this result.
     */
    public String getDataType() {
        if (exts != null) {
            return exts.getDataType();
        }
        return null;
    }

    public JSONObject getData() {
        if (exts != null) {
            return exts.getData();
        }
        return null;
    }

    /**
     * The result may be a cached object shared by repeated calls, because exts stores its first
     * conversion.
     */
    public <T> T getDataObject(Class<T> type) {
        if (exts != null) {
            return exts.getDataObject(type);
        }
        return null;
    }

    @Override
    public String toString() {
        return "AgooMessageBody{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", exts=" + exts +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        // exts is written as a nested Parcelable, so its own CREATOR rebuilds it on read.
        dest.writeParcelable(this.exts, flags);
    }

    public AgooMessageBody() {
    }

    protected AgooMessageBody(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.exts = in.readParcelable(AgooMessageBodyExts.class.getClassLoader());
    }

    public static final Creator<AgooMessageBody> CREATOR = new Creator<AgooMessageBody>() {
        @Override
        public AgooMessageBody createFromParcel(Parcel source) {
            return new AgooMessageBody(source);
        }

        @Override
        public AgooMessageBody[] newArray(int size) {
            return new AgooMessageBody[size];
        }
    };
}
