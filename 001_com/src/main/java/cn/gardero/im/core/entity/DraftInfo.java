/*
 * Holds an unsent draft for one conversation, identified by chat type and target id, along with a
 * data type, data text and timestamp. A draft copies itself through clone or update, and it
 * crosses processes as a Parcelable whose write and read orders match. Equality and hashing look
 * only at target id, data type, data and timestamp.
 */
package cn.gardero.im.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DraftInfo implements Parcelable, Cloneable {

    @ChatType
    private int mChatType;
    private String mTargetId;
    private String mDataType;
    private String mData;
    /**
     * The four-argument constructor does not set this, so it stays 0 until setTimestamp, update or
     * unparcelling.
     */
    private long mTimestamp;

    public DraftInfo() {
    }

    public DraftInfo(@ChatType int chatType, String targetId, String dataType, String data) {
        mChatType = chatType;
        mTargetId = targetId;
        mDataType = dataType;
        mData = data;
    }

    public int getChatType() {
        return mChatType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /**
     * Sets both identity fields together so that chat type and target id stay paired.
     */
    public void setTargetId(@ChatType int chatType, String targetId) {
        mChatType = chatType;
        mTargetId = targetId;
    }

    public String getToAppUid() {
        return mChatType == ChatType.GROUP ? null : mTargetId;
    }

    public void setToAppUid(String toAppUid) {
        mChatType = ChatType.SINGLE;
        mTargetId = toAppUid;
    }

    public void setGroupId(long groupId) {
        mChatType = ChatType.GROUP;
        mTargetId = String.valueOf(groupId);
    }

    /**
     * Follows the same rules as in ConversationInfo: 0 for non-group chats and for target ids that
     * fail to parse as a long.
     */
    public long getGroupId() {
        long groupId = 0;
        try {
            groupId = (mChatType == ChatType.GROUP ? Long.parseLong(mTargetId) : groupId);
        } catch (Throwable ignore) {
        }
        return groupId;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Copies every field except mChatType, so the receiver keeps its own chat type. A null
     * argument changes nothing.
     */
    public void update(DraftInfo draftInfo) {
        if (draftInfo == null) return;
        mTargetId = draftInfo.mTargetId;
        mDataType = draftInfo.mDataType;
        mData = draftInfo.mData;
        mTimestamp = draftInfo.mTimestamp;
    }

    @Override
    public DraftInfo clone() {
        // Builds a new instance and copies all five fields by hand instead of calling super.clone.
        DraftInfo draftInfo = new DraftInfo();
        draftInfo.mChatType = mChatType;
        draftInfo.mTargetId = mTargetId;
        draftInfo.mData = mData;
        draftInfo.mDataType = mDataType;
        draftInfo.mTimestamp = mTimestamp;
        return draftInfo;
    }

    @Override
    public String toString() {
        return "DraftInfo{" +
            "mChatType=" + mChatType +
            ", mTargetId='" + mTargetId + '\'' +
            ", mDataType='" + mDataType + '\'' +
            ", mData='" + mData + '\'' +
            ", mTimestamp=" + mTimestamp +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DraftInfo that = (DraftInfo) o;
        // Decides equality by comparing the hash of target id, data type, data and timestamp, so
        // chat type plays no part.
        return hashCode() == that.hashCode();
    }

    @Override
    public int hashCode() {
        // mTimestamp is autoboxed to Long inside the list.
        return Arrays.asList(
            mTargetId,
            mDataType,
            mData,
            mTimestamp
        ).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: chat type, target id, data type, data, then
        // timestamp.
        dest.writeInt(this.mChatType);
        dest.writeString(this.mTargetId);
        dest.writeString(this.mDataType);
        dest.writeString(this.mData);
        dest.writeLong(this.mTimestamp);
    }

    protected DraftInfo(Parcel in) {
        this.mChatType = in.readInt();
        this.mTargetId = in.readString();
        this.mDataType = in.readString();
        this.mData = in.readString();
        this.mTimestamp = in.readLong();
    }

    public static final Parcelable.Creator<DraftInfo> CREATOR = new Parcelable.Creator<DraftInfo>() {
        @Override
        public DraftInfo createFromParcel(Parcel source) {
            return new DraftInfo(source);
        }

        @Override
        public DraftInfo[] newArray(int size) {
            return new DraftInfo[size];
        }
    };
}
