/*
 * Banner entry holding an image URL and a target URL, parcelable so it can be passed between
 * Android components.
 */
package com.renlaro.app.index.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class BannerItem implements Parcelable {
    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel parcel) {
            return new BannerItem(parcel);
        }

        @Override
        public BannerItem[] newArray(int i) {
            return new BannerItem[i];
        }
    };
    public String picUrl;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.picUrl);
        parcel.writeString(this.url);
    }

    public BannerItem() {
    }

    protected BannerItem(Parcel parcel) {
        this.picUrl = parcel.readString();
        this.url = parcel.readString();
    }
}
