package com.renlaro.messageapi.messageinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One "@" mention inside a text message: the mentioned user's uid and the character offsets
 * [start, end) of the mention in the text; mentionAll marks an "@all" mention. Held in
 * {@link MessageMentionData#mentionList} and serialized with the message data.
 */
@Keep
public class Mention implements Parcelable {

    public String uid;

    public int start;

    public int end;

    public boolean isMentionAll;

    public Mention() {
    }

    public Mention(int start, int end) {
        this.start = start;
        this.end = end;
    }

    protected Mention(Parcel in) {
        uid = in.readString();
        start = in.readInt();
        end = in.readInt();
        isMentionAll = in.readByte() != 0;
    }

    public static final Creator<Mention> CREATOR = new Creator<Mention>() {
        @Override
        public Mention createFromParcel(Parcel in) {
            return new Mention(in);
        }

        @Override
        public Mention[] newArray(int size) {
            return new Mention[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeByte((byte) (isMentionAll ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isMentionAll() {
        return isMentionAll;
    }

    public void setMentionAll(boolean mentionAll) {
        this.isMentionAll = mentionAll;
    }
}
