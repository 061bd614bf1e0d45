/*
 * Pairs a resolution label with a video URL, travels between components as a Parcelable and maps
 * the label to display text.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class VideoResource implements Parcelable {
    public String resolution;
    public String videoUrl;

    /**
     * Resolution values that VideoInfo.getVideoUrl matches against and that getDisPlay maps to
     * labels.
     */
    public static final String UD = "UD";
    public static final String HD = "HD";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resolution);
        dest.writeString(videoUrl);
    }

    public static final Creator<VideoResource> CREATOR = new Creator<VideoResource>() {
        @Override
        public VideoResource createFromParcel(Parcel in) {
            return new VideoResource(in);
        }

        @Override
        public VideoResource[] newArray(int size) {
            return new VideoResource[size];
        }
    };

    public VideoResource() {
    }

    /**
     * Reads resolution, then videoUrl, in the order writeToParcel writes them.
     */
    protected VideoResource(Parcel in) {
        resolution = in.readString();
        videoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any resolution other than UD or HD, including null, shows as UNKNOWN.
     */
    public String getDisPlay() {
        if (UD.equals(resolution)) {
            return "标清";
        } else if (HD.equals(resolution)) {
            return "高清";
        } else {
            return "UNKNOWN";
        }
    }
}
