/*
 * Models a group announcement that fastjson binds from server keys such as creator, content and
 * modifyTime into differently named Java fields, and that Android parcels can carry. The JSON
 * mapping comes from the JSONField annotations, while parcelling relies on writeToParcel and the
 * Parcel constructor staying in step, field for field. Getters and setters cover every field but
 * title, which is reached only as a public field.
 */
package cn.gardero.im.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GroupAnnouncement implements Parcelable {

    @JSONField(name = "groupId")
    public long groupId;
    @JSONField(name = "noticeId")
    public String noticeId;
    /**
     * JSON key creator lands in author, and content lands in text below, so server names and Java
     * names differ.
     */
    @JSONField(name = "creator")
    public String author;
    @JSONField(name = "content")
    public String text;
    @JSONField(name = "modifyTime")
    public long updateDt;
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "stick")
    public int stick;
    @JSONField(name = "title")
    public String title;
    /**
     * JSON key ext maps to extra, kept as a string that this class never parses.
     */
    @JSONField(name = "ext")
    public String extra;
    @JSONField(name = "type")
    public int type;

    /**
     * Sets only the three given fields and leaves noticeId, status, title and extra null and
     * updateDt, stick and type zero.
     */
    public GroupAnnouncement(long groupId, String author, String text) {
        this.groupId = groupId;
        this.author = author;
        this.text = text;
    }

    /**
     * The no-argument constructor lets fastjson create the object before filling the annotated
     * fields.
     */
    public GroupAnnouncement() {
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Order is groupId, noticeId, author, text, updateDt, status, stick, title, extra, type, and
     * the Parcel constructor must read in exactly this order or values shift into the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeString(this.noticeId);
        dest.writeString(this.author);
        dest.writeString(this.text);
        dest.writeLong(this.updateDt);
        dest.writeString(this.status);
        dest.writeInt(this.stick);
        dest.writeString(this.title);
        dest.writeString(this.extra);
        dest.writeInt(this.type);
    }

    /**
     * Reads back what writeToParcel wrote, and a long read where a String was written would
     * misalign every later field.
     */
    protected GroupAnnouncement(Parcel in) {
        this.groupId = in.readLong();
        this.noticeId = in.readString();
        this.author = in.readString();
        this.text = in.readString();
        this.updateDt = in.readLong();
        this.status = in.readString();
        this.stick = in.readInt();
        this.title = in.readString();
        this.extra = in.readString();
        this.type = in.readInt();
    }

    /**
     * Parcelable.Creator that Android uses to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<GroupAnnouncement> CREATOR = new Parcelable.Creator<GroupAnnouncement>() {
        @Override
        public GroupAnnouncement createFromParcel(Parcel source) {
            return new GroupAnnouncement(source);
        }

        @Override
        public GroupAnnouncement[] newArray(int size) {
            return new GroupAnnouncement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a debug string in which groupId is printed inside quotes although it is a long.
     */
    @Override
    public String toString() {
        return "GroupAnnouncement{" +
                "groupId='" + groupId + '\'' +
                ", noticeId='" + noticeId + '\'' +
                ", author='" + author + '\'' +
                ", text='" + text + '\'' +
                ", updateDt=" + updateDt +
                ", status='" + status + '\'' +
                ", stick=" + stick +
                ", extra='" + extra + '\'' +
                ", type=" + type +
                '}';
    }
}
