/*
 * Payload of a realtime recall command, with the command key it is sent under. It names the
 * recalled message, any related message ids, the chat type, a recall direction and an offline-push
 * status. The fields are private, so JSON mapping goes through the getters and setters, which only
 * read and write the fields.
 */
package cn.gardero.im.core.entity.message.command;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageDirection;

import java.util.List;

/**
 * 实时撤回的message 命令
 */
@Keep
public class RecallMessageCommand {

    /**
     * Command key that marks a recall message.
     */
    public static final String RECALL_MESSAGE = "cmd_back_msg";

    /**
     * 离线推送状态
     */
    private int offline;

    private String msgId;

    /**
     * Ids of other messages tied to the recall; null when not set.
     */
    private List<String> referMsgIds;

    @ChatType
    private int chatType;

    /**
     * Holds a MessageDirection value, although the getter and setter take a plain int.
     */
    @MessageDirection
    private int recallType;


    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public List<String> getReferMsgIds() {
        return referMsgIds;
    }

    public void setReferMsgIds(List<String> referMsgIds) {
        this.referMsgIds = referMsgIds;
    }

    @ChatType
    public int getChatType() {
        return chatType;
    }

    public void setChatType(@ChatType int chatType) {
        this.chatType = chatType;
    }

    public int getRecallType() {
        return recallType;
    }

    public void setRecallType(int recallType) {
        this.recallType = recallType;
    }

}
