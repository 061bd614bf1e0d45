/*
 * Carries the system-message summary: an unread count, a preview of the newest message with its
 * sender, and a nested count of unread replies.
 */
package com.renlaro.app.model.message;

import android.support.annotation.Keep;

/**
 * 系统消息汇总
 */
@Keep
public class SysMessageSummary {
    /**
     * 未读消息数量
     */
    public int unReadCount;
    /**
     * 最新一条消息
     */
    public LastMessage lastMsg;
    /**
     * 回复消息汇总
     */
    public ReplyMsg replyMsg;

    @Keep
    public static class LastMessage {
        public String msgId;
        public String previewMsg;
        public long userId;
        public String avatarUrl;
        public String nickname;
        public long sendTime;
    }

    @Keep
    public static class ReplyMsg {
        public int unReadReplyCount;
    }
}
