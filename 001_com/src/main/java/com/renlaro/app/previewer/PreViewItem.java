/*
 * Parcelable description of one previewed media entry: a url, a cover url, a rotation and a mime
 * type string of "video" or "image" that isVideo and isImage check through MimeType. Image items
 * use their own url as cover and have rotation 0.
 */
package com.renlaro.app.previewer;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlaro.app.imagepicker.MimeType;

public class PreViewItem implements Parcelable {

    private int rotate = 0;
    private String url;
    private String coverUrl;
    private String mimeType;

    public static PreViewItem newVideoItem(String url, String coverUrl, int rotate) {
        return new PreViewItem(rotate, true, url, coverUrl);
    }

    public static PreViewItem newImageItem(String url) {
        return new PreViewItem(url);
    }

    public static final Creator<PreViewItem> CREATOR = new Creator<PreViewItem>() {
        @Override
        public PreViewItem createFromParcel(Parcel in) {
            return new PreViewItem(in);
        }

        @Override
        public PreViewItem[] newArray(int size) {
            return new PreViewItem[size];
        }
    };

    /**
     * videoUrl is stored as url for both kinds; isVideo only picks the mime type string.
     */
    public PreViewItem(int rotate, boolean isVideo, String videoUrl, String coverUrl) {
        this.url = videoUrl;
        this.rotate = rotate;
        this.coverUrl = coverUrl;
        mimeType = isVideo ? "video" : "image";
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (url, rotate, coverUrl,
     * mimeType); a change on one side needs the same change on the other.
     */
    protected PreViewItem(Parcel in) {
        url = in.readString();
        rotate = in.readInt();
        coverUrl = in.readString();
        mimeType = in.readString();
    }

    public PreViewItem(String imageUrl) {
        this.url = imageUrl;
        this.rotate = 0;
        this.coverUrl = imageUrl;
        mimeType = "image";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(rotate);
        dest.writeString(coverUrl);
        dest.writeString(mimeType);
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    public int getRotate() {
        return rotate;
    }
}
