/*
 * Media entry with cover variants, a source URL and video resources. getVideoUrl picks a URL by
 * the current network state.
 */
package com.renlaro.app.index.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.gardero.im.common.network.state.NetworkState;
import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MediaItem implements Parcelable {
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel parcel) {
            return new MediaItem(parcel);
        }

        @Override
        public MediaItem[] newArray(int i) {
            return new MediaItem[i];
        }
    };
    public String cover;
    public String gifCover;
    public String sourceUrl;
    public String webpCover;
    public List<VideoResource> videoResourceList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order cover, gifCover, webpCover, sourceUrl, list must match the reads in the parcel
        // constructor.
        parcel.writeString(this.cover);
        parcel.writeString(this.gifCover);
        parcel.writeString(this.webpCover);
        parcel.writeString(this.sourceUrl);
        parcel.writeList(this.videoResourceList);
    }

    public MediaItem() {
    }

    protected MediaItem(Parcel parcel) {
        this.cover = parcel.readString();
        this.gifCover = parcel.readString();
        this.webpCover = parcel.readString();
        this.sourceUrl = parcel.readString();
        // readList fills an existing list, so one is created before reading.
        this.videoResourceList = new ArrayList<>();
        parcel.readList(this.videoResourceList, VideoResource.class.getClassLoader());
    }

    /**
     * On Wi-Fi returns the first "super" URL, otherwise the first "high" one. With no match it
     * returns the first entry's URL, and "" for a null or empty list.
     */
    public String getVideoUrl() {
        List<VideoResource> list = this.videoResourceList;
        if (list != null && !list.isEmpty()) {
            // prefer the best resolution on Wi-Fi, a lighter one otherwise
            for (VideoResource videoResource : this.videoResourceList) {
                // Network state is queried for each entry; for example, the list [high, super]
                // gives super on Wi-Fi and high otherwise.
                if (NetworkStateHelper.getNetworkState() == NetworkState.WIFI) {
                    if ("super".equals(videoResource.resolution)) {
                        return videoResource.videoUrl;
                    }
                } else if ("high".equals(videoResource.resolution)) {
                    return videoResource.videoUrl;
                }
            }
            return this.videoResourceList.get(0).videoUrl;
        }
        return "";
    }
}
