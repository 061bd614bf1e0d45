/*
 * Live stream source with a URL and a resolution label, parcelable for passing between components.
 */
package com.renlaro.app.index.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class LiveVideoResource implements Parcelable {
    /**
     * Rebuilds instances through the parcel constructor.
     */
    public static final Creator<LiveVideoResource> CREATOR = new Creator<LiveVideoResource>() {
        @Override
        public LiveVideoResource createFromParcel(Parcel parcel) {
            return new LiveVideoResource(parcel);
        }

        @Override
        public LiveVideoResource[] newArray(int i) {
            return new LiveVideoResource[i];
        }
    };
    public String liveUrl;
    public String resolution;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written as resolution then liveUrl, and the parcel constructor must read them in that
        // same order.
        parcel.writeString(this.resolution);
        parcel.writeString(this.liveUrl);
    }

    public LiveVideoResource() {
    }

    protected LiveVideoResource(Parcel parcel) {
        this.resolution = parcel.readString();
        this.liveUrl = parcel.readString();
    }
}
