/*
 * One playable stream of a live: a resolution code (the UD, HD or SD constants) and its URL.
 * getDisPlay turns the code into a display label, and both strings are parcelled in the same order
 * they are read.
 */
package com.renlaro.app.model.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class LiveVideoResource implements Parcelable {

    public static final String UD = "UD"; // 超清

    public static final String HD = "HD"; // 高清

    public static final String SD = "SD"; // 流畅

    public String resolution; // UD HD SD

    public String liveUrl;

    public LiveVideoResource() {
    }

    public String getDisPlay() {
        // Each check calls equals on the constant, so a null resolution does not throw and falls
        // through to "UNKNOWN". Matching is case-sensitive: "HD" gives 高清 while "hd" gives
        // UNKNOWN.
        if (UD.equals(resolution)) {
            return "超清";
        } else if (HD.equals(resolution)) {
            return "高清";
        } else if (SD.equals(resolution)) {
            return "流畅";
        } else {
            return "UNKNOWN";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resolution);
        dest.writeString(this.liveUrl);
    }

    protected LiveVideoResource(Parcel in) {
        this.resolution = in.readString();
        this.liveUrl = in.readString();
    }

    public static final Parcelable.Creator<LiveVideoResource> CREATOR = new Parcelable.Creator<LiveVideoResource>() {
        @Override
        public LiveVideoResource createFromParcel(Parcel source) {
            return new LiveVideoResource(source);
        }

        @Override
        public LiveVideoResource[] newArray(int size) {
            return new LiveVideoResource[size];
        }
    };
}
