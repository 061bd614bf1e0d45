/*
 * Remote conversation record mapped from JSON by fastjson, where each @JSONField name is the wire
 * key for its field. ConversationConverter turns it into ConversationInfo, reading chat type,
 * target, position, dnd, unread count, extension, both last messages and the timestamps.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.message.model.MessageRemoteModel;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ConversationDo {

    @JSONField(name = "appUid")
    public String appUid;

    @JSONField(name = "chatType")
    public int chatType;

    @JSONField(name = "targetId")
    public String targetId;

    @JSONField(name = "position")
    public int position;
    /**
     * Last message as returned by the remote side, copied into ConversationInfo's last message.
     */
    @JSONField(name = "lastMsg")
    public MessageRemoteModel.MessageResult lastMessage;

    @JSONField(name = "unReadCount")
    public int unreadCount;
    /**
     * Wire key dnd; the converter copies this value into ConversationInfo's remind type.
     */
    @JSONField(name = "dnd")
    public int doNotDisturb;
    /**
     * Holds businessKey and imSdkKey sub-objects, which the converter splits into remote and
     * internal data.
     */
    @JSONField(name = "extension")
    public JSONObject extension;

    @JSONField(name = "atLastMsg")
    public MessageRemoteModel.MessageResult atLastMessage;
    /**
     * Not read by ConversationConverter and left out of toString.
     */
    @JSONField(name = "messageList")
    public List<MessageRemoteModel.MessageResult> messageList;
    @JSONField(name = "createTime")
    public long createTime;

    @JSONField(name = "modifyTime")
    public long modifyTime;

    public ConversationDo() {

    }

    /**
     * Sets only identity fields; counts, times and messages keep their Java defaults.
     */
    public ConversationDo(String appUid, int chatType, String targetId) {
        this.appUid = appUid;
        this.chatType = chatType;
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "ConversationDO{" +
                "appUid='" + appUid + '\'' +
                ", chatType=" + chatType +
                ", targetId='" + targetId + '\'' +
                ", position=" + position +
                ", unReadCount=" + unreadCount +
                ", dnd=" + doNotDisturb +
                ", extension='" + extension + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", atLastMsg=" + atLastMessage +
                ", lastMsg=" + lastMessage +
                '}';
    }
}
