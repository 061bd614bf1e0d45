/*
 * Describes a live stream by id, cover picture URL and a list of video resources, all passed
 * through a Parcel. liveId and livePicUrl are written first, then the list as a typed list that is
 * rebuilt through LiveVideoResource.CREATOR.
 */
package com.renlaro.app.model.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class LiveInfo implements Parcelable {

    public long liveId;

    public String livePicUrl;

    public List<LiveVideoResource> liveVideoResourceList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.liveId);
        dest.writeString(this.livePicUrl);
        dest.writeTypedList(this.liveVideoResourceList);
    }

    public LiveInfo() {
    }

    protected LiveInfo(Parcel in) {
        this.liveId = in.readLong();
        this.livePicUrl = in.readString();
        // A null list written earlier comes back as null here, not as an empty list.
        this.liveVideoResourceList = in.createTypedArrayList(LiveVideoResource.CREATOR);
    }

    public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel source) {
            return new LiveInfo(source);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
