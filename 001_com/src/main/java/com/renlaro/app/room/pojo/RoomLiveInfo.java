/*
 * Extends the base live record with the user tied to the stream and turns its video resources into
 * player entries. convert and findIndex work as a pair: convert builds the playable list, and
 * findIndex locates a URL in it.
 */
package com.renlaro.app.room.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renlaro.app.model.live.LiveInfo;
import com.renlaro.app.model.live.LiveVideoResource;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.videoloader.pojo.PlayerVideoInfo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RoomLiveInfo extends LiveInfo {

    /**
     * Read by RoomDetail to find who is live; null means no live user.
     */
    public UserDetail userInfo;

    public RoomLiveInfo() {
        super();
    }

    /**
     * Returns an empty list when there are no resources, and skips resources with an empty URL, so
     * indexes may not line up with liveVideoResourceList.
     */
    public List<PlayerVideoInfo> convert() {
        List<PlayerVideoInfo> resources = new ArrayList<>();
        if (liveVideoResourceList == null || liveVideoResourceList.isEmpty()) {
            return resources;
        }

        for (LiveVideoResource video : liveVideoResourceList) {
            if (!TextUtils.isEmpty(video.liveUrl)) {
                resources.add(new PlayerVideoInfo(video.liveUrl, video.getDisPlay()));
            }
        }
        return resources;
    }

    /**
     * Returns the index of the first entry whose url equals the given one, or -1; TextUtils.equals
     * treats two nulls as equal.
     */
    public int findIndex(String url, List<PlayerVideoInfo> resources) {
        int size = resources.size();
        if (size == 0) return -1;
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(resources.get(i).url, url)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only liveId, livePicUrl, the resource list and userInfo are written, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.liveId);
        dest.writeString(this.livePicUrl);
        dest.writeTypedList(this.liveVideoResourceList);
        dest.writeParcelable(this.userInfo, flags);
    }

    protected RoomLiveInfo(Parcel in) {
        this.liveId = in.readLong();
        this.livePicUrl = in.readString();
        this.liveVideoResourceList = in.createTypedArrayList(LiveVideoResource.CREATOR);
        this.userInfo = in.readParcelable(UserDetail.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoomLiveInfo> CREATOR = new Parcelable.Creator<RoomLiveInfo>() {
        @Override
        public RoomLiveInfo createFromParcel(Parcel source) {
            return new RoomLiveInfo(source);
        }

        @Override
        public RoomLiveInfo[] newArray(int size) {
            return new RoomLiveInfo[size];
        }
    };
}
