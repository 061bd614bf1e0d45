/*
 * Holds one chat conversation as an in-memory record: its identity (chat type plus target id),
 * display fields, unread count, pin and reminder settings, timestamps, the last message, a draft,
 * a pending @ message and three free-form maps. Many getters read through to the last message or
 * the draft, and return -1, 0 or null when that object is absent. Only the identity drives equals,
 * hashCode, getKey, the stat map and getConversationIdentity. The nested comparator orders
 * conversations by position and then by modify time. The object crosses process boundaries as a
 * Parcelable, so the write order and the read order must stay in step.
 */
package cn.gardero.im.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.gardero.im.common.stat.StatMapProvider;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.renlaro.app.libraries.channel.ChatConstants;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ConversationInfo implements Parcelable, StatMapProvider, Cloneable {

    private int mUnreadCount = 0;
    /**
     * Only Received() sets this flag. It is not written to the parcel, so an unparcelled copy
     * reads false.
     */
    private boolean mReceived = false;
    private Map<String, Object> remoteData = new HashMap<>();
    private Map<String, Object> localData = new HashMap<>();
    /**
     * Unlike remoteData and localData, this map is neither parcelled nor printed by toString. An
     * unparcelled copy keeps the empty map from this initializer.
     */
    private Map<String, Object> internalData = new HashMap<>();
    @ChatType
    private int mChatType;
    private String mTargetId;
    private String mTitle;
    private String mIconUrl;
    private Object mTag;
    private MessageInfo mLastMessage;
    private DraftInfo mDraftInfo;
    private MessageInfo mAtUserMessage;
    /**
     * Higher values sort earlier in ConversationComparator.
     */
    @ChatConstants.SetMode
    private int position;
    @ChatConstants.ClearMode
    private int remindType;
    private long createTime;
    /**
     * This is the second sort key after position, and later times sort first.
     */
    private long modifyTime;
    @ChatConstants.ChangeMode
    private int status;

    public ConversationInfo() {
    }

    public ConversationInfo(@ChatType int chatType, String targetId) {
        mChatType = chatType;
        mTargetId = targetId;
    }

    /**
     * The switch is one-way, because nothing in this class sets the flag back to false.
     */
    public void Received() {
        mReceived = true;
    }

    public boolean isReceived() {
        return mReceived;
    }

    /**
     * Returns the stored map reference itself, so changes made by callers show up in this object.
     */
    public Map<String, Object> getInternalData() {
        return internalData;
    }

    public void setInternalData(Map<String, Object> internalData) {
        this.internalData = internalData;
    }

    public Map<String, Object> getLocalData() {
        return localData;
    }

    public void setLocalData(Map<String, Object> localData) {
        this.localData = localData;
    }

    public Map<String, Object> getRemoteData() {
        return remoteData;
    }

    public void setRemoteData(Map<String, Object> remoteData) {
        this.remoteData = remoteData;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /**
     * Returns null for groups and the target id for every other chat type.
     */
    public String getToAppUid() {
        return mChatType == ChatType.GROUP ? null : mTargetId;
    }

    /**
     * Forces the chat type to SINGLE, so calling this on a group conversation also turns it into a
     * single one.
     */
    public void setToAppUid(String toAppUid) {
        mChatType = ChatType.SINGLE;
        mTargetId = toAppUid;
    }

    public void setGroupId(long groupId) {
        mChatType = ChatType.GROUP;
        mTargetId = String.valueOf(groupId);
    }

    /**
     * Returns 0 for non-group conversations. It also returns 0 for a group whose target id is null
     * or not a decimal long, because the parse failure is swallowed. For example, setGroupId(42)
     * stores "42" and this returns 42.
     */
    public long getGroupId() {
        long groupId = 0;
        try {
            groupId = (mChatType == ChatType.GROUP ? Long.parseLong(mTargetId) : groupId);
        } catch (Throwable ignore) {
        }
        return groupId;
    }

    public int getChatType() {
        return mChatType;
    }

    public void setChatType(int chatType) {
        mChatType = chatType;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    /**
     * Returns -1 when there is no last message, unlike the 0 or null that the other last-message
     * getters use.
     */
    public int getMessageIndex() {
        return mLastMessage == null ? -1 : mLastMessage.getIndex();
    }

    public String getMessageId() {
        return mLastMessage == null ? null : mLastMessage.getMessageId();
    }

    public String getMessageSenderUid() {
        return mLastMessage == null ? null : mLastMessage.getAppUid();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getMessageSeqNo() {
        return mLastMessage == null ? 0 : mLastMessage.getSeqNo();
    }

    public long getMessageSendTime() {
        return mLastMessage == null ? 0 : mLastMessage.getSendTime();
    }

    public int getMessageFlags() {
        return mLastMessage == null ? 0 : mLastMessage.getFlags();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessageDataType() {
        return mLastMessage == null ? null : mLastMessage.getDataType();
    }

    public String getMessageData() {
        return mLastMessage == null ? null : mLastMessage.getData();
    }

    public int getMessageState() {
        return mLastMessage == null ? 0 : mLastMessage.getState();
    }

    public Object getMessageTag() {
        return mLastMessage == null ? null : mLastMessage.getTag();
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Built only from chat type and target id, the same two fields that equals compares.
     */
    public String getKey() {
        return ConversationKeys.buildKey(mChatType, mTargetId);
    }

    /**
     * Returns 0 when there is no draft.
     */
    public long getDraftTimestamp() {
        return mDraftInfo == null ? 0 : mDraftInfo.getTimestamp();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDraftDataType() {
        return mDraftInfo == null ? null : mDraftInfo.getDataType();
    }

    public String getDraftData() {
        return mDraftInfo == null ? null : mDraftInfo.getData();
    }

    /**
     * A draft whose data type is null or empty counts as no draft, even when its data text is set.
     */
    public boolean hasDraft() {
        return mDraftInfo != null && !TextUtils.isEmpty(mDraftInfo.getDataType());
    }

    public DraftInfo getDraftInfo() {
        return mDraftInfo;
    }

    public void setDraftInfo(DraftInfo draftInfo) {
        mDraftInfo = draftInfo;
    }

    public MessageInfo getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(MessageInfo lastMessage) {
        mLastMessage = lastMessage;
    }

    public MessageInfo getAtUserMessage() {
        return mAtUserMessage;
    }

    /**
     * 只接受带@标记的消息，状态为6的消息会清空已有的@消息
     */
    public void setAtUserMessage(MessageInfo atUserMessage) {
        // A null argument clears the stored @ message outright.
        if (atUserMessage == null) {
            mAtUserMessage = null;
            return;
        }
        // A message without flag 1 is ignored and leaves any stored message in place.
        if (!atUserMessage.hasFlag(1)) {
            return;
        }
        if (atUserMessage.getState() == 6) {
            mAtUserMessage = null;
            return;
        }
        // 已有非@全体的消息时，不被@全体的消息覆盖
        if (mAtUserMessage != null && !mAtUserMessage.containsAtUid("all") && atUserMessage.containsAtUid("all")) {
            return;
        }
        // Reaching this point, a non-@all message replaces anything stored. An @all message
        // replaces only nothing or another @all message.
        mAtUserMessage = atUserMessage;
    }

    /**
     * Returns false when no @ message is stored.
     */
    public boolean containsAtUid(String appUid) {
        return mAtUserMessage != null && mAtUserMessage.containsAtUid(appUid);
    }

    @Override
    public Map<String, String> buildStatMap() {
        // Only the identity fields go into the stat map, and a null target id is stored as a null
        // value.
        Map<String, String> map = new HashMap<>(8);
        map.put("chat_type", String.valueOf(mChatType));
        map.put("target_id", mTargetId);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared with getClass, a subclass instance never equals a plain
        // ConversationInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConversationInfo that = (ConversationInfo) o;
        // TextUtils.equals treats two null target ids as equal.
        return TextUtils.equals(mTargetId, that.mTargetId) && mChatType == that.mChatType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with the int chat type boxed, so equal
        // objects get equal hashes.
        return Arrays.asList(mChatType, mTargetId).hashCode();
    }

    @Override
    public String toString() {
        return "ConversationInfo{" +
            "mChatType=" + mChatType +
            ", mTargetId='" + mTargetId + '\'' +
            ", mTitle='" + mTitle + '\'' +
            ", mIconUrl='" + mIconUrl + '\'' +
            ", mUnreadCount=" + mUnreadCount +
            ", mTag=" + mTag +
            ", mLastMessage=" + mLastMessage +
            ", mDraftInfo=" + mDraftInfo +
            ", mAtUserMessage=" + mAtUserMessage +
            ", position=" + position +
            ", remindType=" + remindType +
            ", createTime=" + createTime +
            ", modifyTime=" + modifyTime +
            ", status=" + status +
            ", remoteData=" + remoteData +
            ", localData=" + localData +
            '}';
    }

    public ConversationIdentity getConversationIdentity() {
        return ConversationIdentity.obtain(this.getChatType(), this.getTargetId());
    }

    // 会话排序用比较器
    public static class ConversationComparator implements Comparator<ConversationInfo> {

        @Override
        public int compare(ConversationInfo o1, ConversationInfo o2) {
            return compareByPositionAndTime(o1, o2);
        }

        /**
         * 根据置顶标记位和修改时间排序，标记为降序，时间为降序
         *
         * @param o1 会话1
         * @param o2 会话2
         * @return 比较结果
         */
        public int compareByPositionAndTime(ConversationInfo o1, ConversationInfo o2) {
            // The larger position wins: positions 1 and 0 give -1, which puts o1 first. Any other
            // mismatch gives 1.
            if (o1.getPosition() > o2.getPosition()) {
                return -1;
            } else if (o1.getPosition() != o2.getPosition()) {
                return 1;
            } else {
                // Equal times fall back to ascending chat type by subtraction. For example, types
                // 2 and 1 give 1, so type 1 goes first. Equal position, time and type compare as
                // 0.
                if (o1.getModifyTime() == o2.getModifyTime()) {
                    return o1.getChatType() - o2.getChatType();
                }
                // The later modify time sorts first: 200 against 100 gives -1.
                return o1.getModifyTime() > o2.getModifyTime() ? -1 : 1;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor exactly. internalData, mTag and
        // mReceived are not written.
        dest.writeInt(this.mChatType);
        dest.writeString(this.mTargetId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mIconUrl);
        dest.writeInt(this.mUnreadCount);
        // writeParcelable accepts null, so a missing last message, draft or @ message comes back
        // as null.
        dest.writeParcelable(this.mLastMessage, flags);
        dest.writeParcelable(this.mDraftInfo, flags);
        dest.writeParcelable(this.mAtUserMessage, flags);
        dest.writeInt(this.position);
        dest.writeInt(this.remindType);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeInt(this.status);
        // writeMap writes each value with writeValue, so every map value must be a type that
        // Parcel can write, or writing fails.
        dest.writeMap(this.remoteData);
        dest.writeMap(this.localData);
    }

    protected ConversationInfo(Parcel in) {
        // Reads back in the same order that writeToParcel wrote.
        this.mChatType = in.readInt();
        this.mTargetId = in.readString();
        this.mTitle = in.readString();
        this.mIconUrl = in.readString();
        this.mUnreadCount = in.readInt();
        this.mLastMessage = in.readParcelable(MessageInfo.class.getClassLoader());
        this.mDraftInfo = in.readParcelable(DraftInfo.class.getClassLoader());
        this.mAtUserMessage = in.readParcelable(MessageInfo.class.getClassLoader());
        this.position = in.readInt();
        this.remindType = in.readInt();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.status = in.readInt();
        // readHashMap replaces the maps created by the field initializers.
        this.remoteData = in.readHashMap(Map.class.getClassLoader());
        this.localData = in.readHashMap(Map.class.getClassLoader());
    }

    /**
     * The Android framework uses this to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel source) {
            return new ConversationInfo(source);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
}
