/*
 * Holds one chat message: its target, its sender, a raw JSON body with its type name, ordering
 * numbers, a state, a bitset of flags and an extension bag, plus local-only fields for timing and
 * display. The body stays a string and is parsed on demand into a typed object by getDataObject,
 * which caches that object until setData or a changed setDataType clears it. Identity rests on the
 * local index, the message id and the trace id, which equals, hashCode, the comparator and merge
 * all consult. Messages cross processes as a Parcel and are reported as flat strings through
 * buildStatMap.
 */
package cn.gardero.im.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.im.common.stat.StatMapProvider;
import cn.gardero.im.core.entity.message.MessageCardData;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageEmoticonData;
import cn.gardero.im.core.entity.message.MessageFileData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageSystemTipsData;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.im.core.entity.message.MessageVideoData;
import cn.gardero.im.core.entity.message.MessageVoiceData;
import cn.gardero.im.core.entity.message.extension.MessageExtensions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.ModuleManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 消息实体类
 */
@Keep
public class MessageInfo implements Parcelable, StatMapProvider, Cloneable {
    /**
     * Marker for a message that has no local index yet; isSameMessage and hashCode count only
     * indexes above it as real keys.
     */
    public static final int INDEX_UNSAVED = -1;

    public static final String TAG = "MessageInfo";

    /**
     * 消息索引
     */
    private int mIndex = INDEX_UNSAVED;

    @ChatType
    private int mChatType;

    /**
     * For group chats this is the group id written as a decimal string, which getGroupId parses
     * back; for other chats it is the other party's uid.
     */
    private String mTargetId;

    /***************
     * 消息业务相关字段
     ***************/
    private String mMessageId;
    /**
     * Used as an identity key by isSameMessage and hashCode whenever it is non-empty, ranking
     * after the message id in hashing.
     */
    private String mTraceId; //用于消息去重

    private String mAppUid;

    /**
     * Also the key that getDataObject passes to MessageDataTypes.findType to choose the class the
     * body is parsed into.
     */
    private String mDataType; //消息类型

    /**
     * Raw JSON body; the typed view in mDataObject is derived from it and is dropped whenever this
     * string or the data type changes.
     */
    private String mData;

    private long mSeqNo;

    private long mSendTime;

    private int mState;

    /**
     * Read and changed bit by bit through hasFlag, addFlag and removeFlag, and copied whole by
     * merge and updateInfo.
     */
    private int mFlags; //Boolean类型flag整合到flags中

    /**
     * Final, so it is never replaced: parcel reading, setExtensionsStr, clone, updateInfo and
     * merge only fill it through putAll.
     */
    private final MessageExtensions mExtensions = new MessageExtensions();// 消息扩展字段

    private long modifyTime;

    /***************
     * 消息其他字段
     ***************/
    @JSONField(serialize = false)
    private Object mDataObject; //消息体data对应的对象

    @JSONField(serialize = false)
    private Object mTag; //消息标记, 不参与序列化和对比

    /**
     * Read by buildStatMap as a SystemClock.uptimeMillis() reading; while it stays 0 no cost_time
     * is reported.
     */
    @JSONField(serialize = false)
    private long mStartTime = 0;//记录消息发送的时间戳

    @JSONField(serialize = false)
    private boolean mReceived = false; //本地是否收到该消息
    /**
     * Uptime stamp written by Received(); it stays 0 until that call.
     */
    private long mReceivedTime = 0; //本地收到该消息的时间
    @JSONField(serialize = false)
    private boolean mShown = false; //消息是否已显示
    /**
     * Uptime stamp written by Shown() on every call, so it keeps the latest display.
     */
    private long mLastShownTime = 0; //消息最后一次展示的时间

    @JSONField(serialize = false)
    private String mFrom; // 消息来源信息，用于数据上报

    /**
     * Leaves chat type 0, which matches none of the ChatType constants, until a setter assigns
     * one.
     */
    public MessageInfo() {
    }

    public MessageInfo(@ChatType int chatType, String targetId) {
        mChatType = chatType;
        mTargetId = targetId;
    }

    /**
     * Builds a group message; the numeric group id is stored as its decimal string in mTargetId.
     */
    public MessageInfo(long groupId) {
        mChatType = ChatType.GROUP;
        mTargetId = String.valueOf(groupId);
    }

    public MessageInfo(String appUid) {
        mChatType = ChatType.SINGLE;
        mTargetId = appUid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    protected MessageInfo(Parcel in) {
        mMessageId = in.readString();
        mChatType = in.readInt();
        mTargetId = in.readString();
        mAppUid = in.readString();
        mDataType = in.readString();
        mData = in.readString();
        mSeqNo = in.readLong();
        mSendTime = in.readLong();
        mIndex = in.readInt();
        mState = in.readInt();
        mFlags = in.readInt();
        mExtensions.putAll((MessageExtensions) in.readSerializable());
        mTraceId = in.readString();
        mStartTime = in.readLong();
        mFrom = in.readString();
        modifyTime = in.readLong();
    }

    /**
     * Serialized and parsed by fastjson under the name msgId.
     */
    @JSONField(name = "msgId")
    public String getMessageId() {
        return mMessageId;
    }

    @JSONField(name = "msgId")
    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    /**
     * A lower new state is logged as a warning but still stored, e.g. state 5 followed by
     * setState(3) logs "5->3" and leaves 3.
     */
    public synchronized void setState(int state) {
        if (mState > state) {
            ImLog.error(TAG, "状态更新警告!state:" + mState + "->" + state);
        }
        mState = state;
    }

    public synchronized int getState() {
        return mState;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    /**
     * True when any bit of flag is set in mFlags, e.g. mFlags 0x6 with flag 0x4 gives true, while
     * flag 0x1 gives false.
     */
    public boolean hasFlag(int flag) {
        return (mFlags & flag) > 0;
    }

    public void addFlag(int flag) {
        mFlags |= flag;
    }

    public void removeFlag(int flag) {
        // Clears only the given bits, e.g. mFlags 0x6 with flag 0x2 leaves 0x4.
        mFlags &= (~flag);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Marks local receipt and stamps it with uptime, a clock that counts from boot, not wall time.
     */
    public void Received() {
        mReceived = true;
        mReceivedTime = SystemClock.uptimeMillis();
    }

    public boolean isReceived() {
        return mReceived;
    }

    public void Shown() {
        mShown = true;
        mLastShownTime = SystemClock.uptimeMillis();
    }

    @JSONField(serialize = false)
    public String getTargetId() {
        return mTargetId;
    }

    @JSONField(serialize = false)
    public void setTargetId(@ChatType int chatType, String targetId) {
        mChatType = chatType;
        mTargetId = targetId;
    }

    /**
     * 发送给用户的消息, 获其接收者对象id.
     */
    public String getToAppUid() {
        // Any non-group type, including system and service chats, returns the target id as the
        // recipient.
        return mChatType == ChatType.GROUP ? null : mTargetId;
    }

    /**
     * 接收为用户的消息, 设置消息的接收者对象id.
     */
    public void setToAppUid(String toAppUid) {
        // A system chat keeps its type; any other type, group included, becomes a single chat.
        if (mChatType != ChatType.SYSTEM) {
            mChatType = ChatType.SINGLE;
        }
        mTargetId = toAppUid;
    }

    /**
     * 设置聊天为群聊消息
     */
    public void setGroupId(long groupId) {
        // A zero id is ignored, leaving chat type and target unchanged.
        if (groupId == 0) {
            return;
        }
        mChatType = ChatType.GROUP;
        mTargetId = String.valueOf(groupId);
    }

    /**
     * 获取唯一群标识
     */
    public long getGroupId() {
        try {
            // Non-group chats give 0, and so does a target id that does not parse as a long,
            // because the parse error is caught.
            return mChatType == ChatType.GROUP ? Long.parseLong(mTargetId) : 0;
        } catch (Throwable tr) {
            return 0;
        }
    }

    /**
     * 获取人的appUid
     */
    public String getAppUid() {
        return mAppUid;
    }

    /**
     * 设置人的appUid
     */
    public void setAppUid(String appUid) {
        mAppUid = appUid;
    }

    /**
     * 注意：获取消息实体类应该使用getDataObject()
     */
    public synchronized String getData() {
        return mData;
    }

    /**
     * 注意：获取消息实体类应该使用getDataObject()
     */
    public synchronized void setData(String data) {
        mData = data;
        // Drops the cached typed body so that the next getDataObject parses the new string.
        if (mDataObject != null) {
            mDataObject = null;
        }
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getSeqNo() {
        return mSeqNo;
    }

    public void setSeqNo(long seqNo) {
        mSeqNo = seqNo;
    }

    public long getSendTime() {
        return mSendTime;
    }

    public void setSendTime(long sendTime) {
        mSendTime = sendTime;
    }


    public int getChatType() {
        return mChatType;
    }

    public void setChatType(int chatType) {
        mChatType = chatType;
    }


    public synchronized void setDataType(String dataType) {
        String oldType = mDataType;
        mDataType = dataType;
        // Only a real change of type drops the cached body; setting the same type again keeps it.
        if (!TextUtils.equals(oldType, dataType)) {
            mDataObject = null;
        }
    }

    public synchronized String getDataType() {
        return mDataType;
    }

    @JSONField(serialize = false)
    public boolean isAtMe() {
        SdkContext sdkcontext = ModuleManager.getSdkContext();
        // Without an SDK context or a non-empty current user id there is nobody to match, so the
        // answer is false.
        if (sdkcontext != null && !TextUtils.isEmpty(sdkcontext.getUserId())) {
            return isAtMe(sdkcontext.getUserId());
        }
        return false;
    }

    @JSONField(serialize = false)
    public boolean isAtMe(String appUid) {
        Object dataObject = getDataObject();
        if (dataObject instanceof MessageData) {
            Set<String> atUids = ((MessageData) dataObject).atUids;
            if (atUids != null) {
                // A message sent by the asked user never counts as mentioning that user, even when
                // it mentions everyone.
                if (TextUtils.equals(appUid, mAppUid)) {
                    return false;
                }
                // The literal "all" in the mention set counts as mentioning every user.
                return atUids.contains(appUid) || atUids.contains("all");
            }
        }
        return false;
    }

    /**
     * 是否@了指定用户
     */
    public boolean containsAtUid(String uid) {
        if (getDataObject() instanceof MessageData) {
            // The getDataObject call in the condition fills the mDataObject cache, which is why
            // the cast can read the field directly.
            return ((MessageData) mDataObject).containsAtAppUid(uid);
        }
        return false;
    }

    @JSONField(serialize = false)
    public Object getTag() {
        return mTag;
    }

    @JSONField(serialize = false)
    public void setTag(Object tag) {
        mTag = tag;
    }

    @JSONField(serialize = false)
    public boolean isReferMessage() {
        Object dataObj = getDataObject();
        // A body counts as a reference when its source field is set.
        return dataObj instanceof MessageData
                && ((MessageData) dataObj).source != null;
    }

    @JSONField(serialize = false)
    public MessageData getReferData() {
        // This and the typed getters below rely on the generic return of getDataObject, so the
        // class registered for mDataType must match the getter; otherwise the implicit cast throws
        // ClassCastException instead of returning null.
        return getDataObject();
    }

    @JSONField(serialize = false)
    public MessageTextData getTextData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public MessageImageData getImageData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public MessageVoiceData getVoiceData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public synchronized MessageVideoData getVideoData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public synchronized MessageFileData getFileData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public synchronized MessageCardData getCardData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public synchronized MessageSystemTipsData getSystemTipsData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public synchronized MessageEmoticonData getEmoticonData() {
        return getDataObject();
    }

    @JSONField(serialize = false)
    public synchronized <T> T getDataObject() {
        // Looks up the class for the current data type; the result is cast unchecked to whatever
        // type the caller expects.
        Class klass = MessageDataTypes.findType(mDataType);
        return (T) getDataObject(klass);
    }

    @JSONField(serialize = false)
    @Nullable
    public synchronized <T> T getDataObject(Class<T> klass) {
        try {
            if (mDataObject == null) {
                // The first call parses mData with fastjson and caches the result, whatever its
                // class.
                mDataObject = JSON.parseObject(mData, klass);
                return (T) mDataObject;
            } else {
                // Once a cached object exists, it is returned only if it fits the requested class;
                // otherwise null is returned and nothing is reparsed.
                if (klass != null && klass.isAssignableFrom(mDataObject.getClass())) {
                    return (T) mDataObject;
                }
                return null;
            }
        } catch (Throwable tr) {
            // Parse errors are logged and turned into null instead of being thrown.
            ImLog.error("IM_SDK", tr);
            return null;
        }
    }

    public synchronized void setExtensionsStr(String extensions) {
        // Empty input leaves the extensions untouched.
        if (TextUtils.isEmpty(extensions)) {
            return;
        }
        MessageExtensions messageExtensions = null;
        try {
            messageExtensions = JSON.parseObject(extensions, MessageExtensions.class);
        }
        catch (Throwable tr) {
            ImLog.error("IM_SDK", tr);
        }
        // A failed parse leaves messageExtensions null, so the existing entries stay; a successful
        // one is merged in rather than replacing them.
        if (messageExtensions != null) {
            mExtensions.putAll(messageExtensions);
        }
    }

    @NonNull
    public synchronized MessageExtensions getExtensions() {
        // Returns the live instance, so changes made by the caller change this message.
        return mExtensions;
    }

    @JSONField(name = "reqId")
    public String getTraceId() {
        return mTraceId;
    }

    @JSONField(name = "reqId")
    public void setTraceId(String traceId) {
        mTraceId = traceId;
    }

    @JSONField(serialize = false)
    public long getStartTime() {
        return mStartTime;
    }

    @JSONField(serialize = false)
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @JSONField(serialize = false)
    public String getFrom() {
        return mFrom;
    }

    @JSONField(serialize = false)
    public void setFrom(String from) {
        mFrom = from;
    }

    @Override
    public Map<String, String> buildStatMap() {
        Map<String, String> map = new HashMap<>(8);
        map.put("guid", mMessageId);
        map.put("trace_id", mTraceId);
        map.put("chat_type", String.valueOf(mChatType));
        map.put("target_id", mTargetId);
        map.put("data_type", mDataType);
        map.put("seq_no", String.valueOf(mSeqNo));
        map.put("send_time", String.valueOf(mSendTime));
        map.put("sender_app_uid", mAppUid);
        map.put("from", mFrom);
        // mStartTime is subtracted from uptime, so cost_time is the uptime elapsed since sending
        // started.
        if (mStartTime > 0) {
            map.put("cost_time", String.valueOf(SystemClock.uptimeMillis() - mStartTime)); //发送消息计算耗时
        }

        if (mState == 8) {
            // 撤回消息时上报撤回方式
            map.put("k1", String.valueOf(mExtensions.getRecallType()));
        }
        // Parses or reuses the typed body once for the mention and reply keys below.
        Object dataObject = getDataObject();
        // k7: 2代表@全体, 否则为1
        if (containsAtUid("all")) {
            map.put("k7", "2");
        } else {
            map.put("k7", "1");
        }
        if (dataObject instanceof MessageData) {
            MessageData messageData = (MessageData) dataObject;
            // 0代表无@人，1代表有@人
            if (messageData.atUids == null || messageData.atUids.isEmpty()) {
                map.put("k6", "0");
            } else {
                map.put("k6", "1");
            }
            // 回复消息上报根消息id和源消息id
            if (messageData.sourceMsgId != null && messageData.rootMsgId != null) {
                map.put("k8", messageData.rootMsgId);
                map.put("k9", messageData.sourceMsgId);
            }

        }

        return map;
    }

    @Override
    public boolean equals(Object o) {
        // Checks in order: same object, compatible class, same message by index, message id or
        // trace id, and finally equal hash codes.
        if (this == o) {
            return true;
        }
        // Accepts o of this class or of a subclass; an instance of a superclass is never equal.
        if (o == null || !getClass().isAssignableFrom(o.getClass())) {
            return false;
        }

        //根据消息体主键判断消息对象是否相同
        if (o instanceof MessageInfo && isSameMessage(this, (MessageInfo) o)) {
            return true;
        }

        //根据对象属性判断是否相同
        return hashCode() == o.hashCode();
    }

    private static boolean isSameMessage(MessageInfo info1, MessageInfo info2) {
        // Any one shared key is enough: an index above -1, a non-empty message id or a non-empty
        // trace id; e.g. two unsaved messages with the same trace id match even when their message
        // ids differ.
        return info1 == info2
                || (info1.getIndex() > -1 && info1.getIndex() == info2.getIndex())
                || (!TextUtils.isEmpty(info1.getMessageId()) && TextUtils.equals(info1.getMessageId(), info2.getMessageId()))
                || (!TextUtils.isEmpty(info1.getTraceId()) && TextUtils.equals(info1.getTraceId(), info2.getTraceId()));
    }

    @Override
    public int hashCode() {
        // Hashing follows a fixed key priority: message id, then trace id, then a saved index,
        // then a mix of content fields.
        if (!TextUtils.isEmpty(mMessageId)) {
            return mMessageId.hashCode();
        }
        if (!TextUtils.isEmpty(mTraceId)) {
            return mTraceId.hashCode();
        }
        if (mIndex > INDEX_UNSAVED) {
            return mIndex;
        }
        // State, flags, tag and extensions are left out of this fallback, so changing them does
        // not change the hash.
        return Arrays.asList(new Serializable[]{mIndex, mMessageId, mChatType, mTargetId, mAppUid, mDataType, mData,
                mSeqNo, mSendTime, modifyTime}).hashCode();
    }

    @Override
    public String toString() {
        return "MessageInfo{ " +
                "mIndex=" + mIndex +
                "', mMessageId='" + mMessageId + '\'' +
                ", mTraceId='" + mTraceId + '\'' +
                ", mChatType=" + mChatType +
                ", mTargetId='" + mTargetId + '\'' +
                ", mAppUid='" + mAppUid + '\'' +
                ", mState=" + mState +
                ", mFlags=" + mFlags +
                ", mDataType='" + mDataType + '\'' +
                ", mData='" + mData + '\'' +
                ", mSeqNo=" + mSeqNo +
                ", mSendTime=" + mSendTime +
                ", mFrom=" + mFrom +
                ", modifyTime=" + modifyTime +
                '}';
    }

    @Override
    public synchronized MessageInfo clone() {
        // Builds a new instance field by field rather than calling super.clone; the cached body,
        // start time, source and receipt and display fields are not copied, so the copy reparses
        // its body on first use, and the tag is shared by reference.
        MessageInfo copy = new MessageInfo();
        copy.mMessageId = mMessageId;
        copy.mChatType = mChatType;
        copy.mTargetId = mTargetId;
        copy.mAppUid = mAppUid;
        copy.mData = mData;
        copy.mDataType = mDataType;
        copy.mSeqNo = mSeqNo;
        copy.mSendTime = mSendTime;
        copy.mIndex = mIndex;
        copy.mState = mState;
        copy.mFlags = mFlags;
        copy.mTag = mTag;
        copy.mTraceId = mTraceId;
        copy.modifyTime = modifyTime;
        // Extensions are put into the copy's own instance, not shared with this one.
        copy.mExtensions.putAll(mExtensions);
        return copy;
    }

    /**
     * 更新消息属性
     */
    @Deprecated
    public synchronized void updateInfo(MessageInfo info) {
        if (info == null) {
            return;
        }
        if (this == info) {
            return;
        }
        // Copies body, ordering numbers, state, flags, tag and extensions, but leaves index, ids,
        // chat type, target and sender as they are.
        mData = info.mData;
        mDataType = info.mDataType;
        // Cleared because the copied body may differ from the one the cache was built from.
        mDataObject = null;
        mSeqNo = info.mSeqNo;
        mSendTime = info.mSendTime;
        mState = info.mState;
        mFlags = info.mFlags;
        mTag = info.mTag;
        modifyTime = info.modifyTime;
        mExtensions.putAll(info.mExtensions);
    }

    public synchronized void merge(MessageInfo info, @MergeFlags int flags) {
        if (info == null) {
            return;
        }
        if (this == info) {
            return;
        }
        // Each bit selects a field group to copy from info, and no bit copies mAppUid; e.g. flags
        // 0x10000 | 0x200 copies only the message id and the state.
        if ((flags & 0x20000) > 0) {
            mIndex = info.mIndex;
        }
        if ((flags & 0x10000) > 0) {
            mMessageId = info.mMessageId;
        }
        if ((flags & 0x200000) > 0) {
            mTraceId = info.mTraceId;
        }
        // Either bit copies chat type and target together as a pair.
        if ((flags & 2) > 0 || (flags & 4) > 0) {
            mChatType = info.mChatType;
            mTargetId = info.mTargetId;
        }
        if ((flags & 0x400) > 0 || (flags & 0x800) > 0) {
            // Body and type move together and the cached object is dropped, as in setData.
            mData = info.mData;
            mDataType = info.mDataType;
            mDataObject = null;
        }
        if ((flags & 8) > 0) {
            mFlags = info.mFlags;
        }
        if ((flags & 0x80000) > 0 || (flags & 0x40000) > 0) {
            // Either bit copies send time and sequence number together as a pair.
            mSendTime = info.mSendTime;
            mSeqNo = info.mSeqNo;
        }
        if ((flags & 0x200) > 0) {
            mState = info.mState;
        }
        if ((flags & 0x8000) > 0) {
            mTag = info.mTag;
        }
        if ((flags & 0x400000) > 0) {
            // Extensions from info are merged in, not replaced.
            mExtensions.putAll(info.mExtensions);
        }
        if ((flags & 0x4000000) > 0) {
            modifyTime = info.modifyTime;
        }
    }

    /**
     * Orders messages by sequence number, then send time, then message id, then local index, then
     * trace id, and ranks any two messages that isSameMessage accepts as equal.
     */
    public static class MessageComparator implements Comparator<MessageInfo> {
        @Override
        public int compare(MessageInfo info1, MessageInfo info2) {
            return compareInfos(info1, info2);
        }

        public int compareInfos(MessageInfo info1, MessageInfo info2) {
            if (isSameMessage(info1, info2)) {
                return 0;
            }

            // Long.compare yields -1, 0 or 1, and its sign picks the result.
            long seqNo = Long.compare(info1.getSeqNo(), info2.getSeqNo());
            if (seqNo != 0) {
                return seqNo > 0 ? 1 : -1;
            }
            long sendTime = Long.compare(info1.getSendTime(), info2.getSendTime());
            if (sendTime != 0) {
                return sendTime > 0 ? 1 : -1;
            }
            int id = compareIds(info1.getMessageId(), info2.getMessageId());
            if (id != 0) {
                return id;
            }

            // Plain subtraction, so an unsaved index of -1 sorts before a saved index 0.
            int idx = info1.getIndex() - info2.getIndex();
            if (idx != 0) {
                return idx;
            }
            int topic = compareIds(info1.getTraceId(), info2.getTraceId());
            if (topic != 0) {
                return topic;
            }

            return 0;
        }

        private int compareIds(String id1, String id2) {
            // An empty or null id sorts before a non-empty one, and two empty ids tie.
            if (TextUtils.isEmpty(id1) && TextUtils.isEmpty(id2)) {
                return 0;
            } else if (TextUtils.isEmpty(id1)) {
                return -1;
            } else if (TextUtils.isEmpty(id2)) {
                return 1;
            }
            final int len1 = id1.length();
            final int len2 = id2.length();
            final int lim = Math.min(len1, len2);
            // Compares char by char and then by length, e.g. "a1" against "a10" shares the prefix
            // and gives 2 - 3 = -1.
            for (int k = 0; k < lim; k++) {
                char c1 = id1.charAt(k);
                char c2 = id2.charAt(k);
                if (c1 != c2) {
                    return c1 - c2;
                }
            }
            if (len1 != len2) {
                return len1 - len2;
            }
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor; tag, cached body and receipt and
        // display fields are not parceled.
        dest.writeString(mMessageId);
        dest.writeInt(mChatType);
        dest.writeString(mTargetId);
        dest.writeString(mAppUid);
        dest.writeString(mDataType);
        dest.writeString(mData);
        dest.writeLong(mSeqNo);
        dest.writeLong(mSendTime);
        dest.writeInt(mIndex);
        dest.writeInt(mState);
        dest.writeInt(mFlags);
        // Written as a Serializable and cast back to MessageExtensions when read.
        dest.writeSerializable(mExtensions);
        dest.writeString(mTraceId);
        dest.writeLong(mStartTime);
        dest.writeString(mFrom);
        dest.writeLong(modifyTime);
    }

    /**
     * Parcelable uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}
