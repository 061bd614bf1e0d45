/*
 * Holds one recorded broadcast: its cover picture, start and stop times, its video resources and a
 * selection flag. It is filled from JSON, with coverUrl read from recordPicUrl, and passed between
 * Android components as a Parcelable. getDesc and getDescCover turn startTime into a relative time
 * label.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VideoInfo implements Parcelable {
    @JSONField(name = "recordPicUrl")
    public String         coverUrl;
    public long           startTime;
    public long           stopTime;
    /**
     * Initialised empty so that a fresh instance has a list to iterate.
     */
    public List<VideoResource> recordVideoResourceList = new ArrayList<>();
    public boolean isSelect;

    public VideoInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other corrupts every field that follows.
     */
    protected VideoInfo(Parcel in) {
        coverUrl = in.readString();
        startTime = in.readLong();
        stopTime = in.readLong();
        recordVideoResourceList = new ArrayList<>();
        in.readList(recordVideoResourceList, VideoResource.class.getClassLoader());
        // The boolean travels as a byte, 1 for true and 0 for false.
        isSelect = in.readByte() != 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverUrl);
        dest.writeLong(startTime);
        dest.writeLong(stopTime);
        dest.writeList(recordVideoResourceList);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    public String getDesc() {
        String time = TimeUtils.formatRelativeDateTime(startTime);
        return time + "场";
    }

    public String getDescCover() {
        String time = TimeUtils.formatRelativeDateTime(startTime);
        return "上次直播时间：" + time;
    }

    /**
     * @param isUdOrHd ud 标清，hd高清
     */
    public String getVideoUrl(boolean isUdOrHd) {
        // true selects HD and false selects UD. The first resource with that resolution wins;
        // otherwise the first resource's URL is used, or an empty string for an empty list.
        // Example: [UD a, HD b] with true gives b, and [HD b] with false also gives b.
        String resoultion = isUdOrHd ? VideoResource.HD : VideoResource.UD;
        for (VideoResource videoResource : recordVideoResourceList) {
            if (TextUtils.equals(resoultion, videoResource.resolution)) {
                return videoResource.videoUrl;
            }
        }
        return recordVideoResourceList.isEmpty() ? "" : recordVideoResourceList.get(0).videoUrl;
    }
}
