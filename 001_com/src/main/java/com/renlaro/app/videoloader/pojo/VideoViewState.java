/*
 * Holds a video view's position and its mute, stopByUser, playing and allowUseMobile flags, and
 * carries them through a Parcel. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them: a long followed by four bytes. Changing one side without the other
 * would shift every field after the change.
 */
package com.renlaro.app.videoloader.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoViewState implements Parcelable {

    private long position;

    /**
     * Starts muted; reset restores this default.
     */
    private boolean mute = true;

    private boolean stopByUser;

    private boolean playing;

    private boolean allowUseMobile;

    public VideoViewState() {
    }

    /**
     * The int position is widened to long; stopByUser and allowUseMobile stay false.
     */
    public VideoViewState(int position, boolean mute, boolean playing) {
        this.position = position;
        this.mute = mute;
        this.playing = playing;
    }

    /**
     * Reads a long, then four bytes, in writeToParcel's order; any nonzero byte counts as true.
     */
    protected VideoViewState(Parcel in) {
        this.position = in.readLong();
        this.mute = in.readByte() != 0;
        this.stopByUser = in.readByte() != 0;
        this.playing = in.readByte() != 0;
        this.allowUseMobile = in.readByte() != 0;
    }

    public static final Creator<VideoViewState> CREATOR = new Creator<VideoViewState>() {
        @Override
        public VideoViewState createFromParcel(Parcel in) {
            return new VideoViewState(in);
        }

        @Override
        public VideoViewState[] newArray(int size) {
            return new VideoViewState[size];
        }
    };

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isStopByUser() {
        return stopByUser;
    }

    public void setStopByUser(boolean stopByUser) {
        this.stopByUser = stopByUser;
    }

    public boolean isAllowUseMobile() {
        return allowUseMobile;
    }

    public void setAllowUseMobile(boolean allowUseMobile) {
        this.allowUseMobile = allowUseMobile;
    }

    /**
     * Restores the values a new instance starts with, including mute as true.
     */
    public void reset() {
        position = 0;
        mute = true;
        stopByUser = false;
        playing = false;
        allowUseMobile = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String toString() {
        return "VideoViewState{" +
                "position=" + position +
                ", mute=" + mute +
                ", stopByUser=" + stopByUser +
                ", playing=" + playing +
                ", allowUseMobile=" + allowUseMobile +
                '}';
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes here defines the parcel layout read back by the Parcel
        // constructor; each boolean is one byte, 1 or 0.
        dest.writeLong(this.position);
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stopByUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowUseMobile ? (byte) 1 : (byte) 0);
    }
}
