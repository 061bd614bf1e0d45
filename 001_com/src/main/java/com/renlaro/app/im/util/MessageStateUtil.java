/*
 * Classifies a message by sender and send state. Ownership compares the message's app uid with the
 * logged-in uid from the account service, as strings. The sent check uses the state code and falls
 * back to whether a message id exists when the state is 0.
 */
package com.renlaro.app.im.util;

import android.text.TextUtils;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.ServiceLocator;

/**
 * @Description: 消息状态相关辅助类
 */
public class MessageStateUtil {
    public static boolean isOwnMessage(MessageInfo messageInfo) {
        return TextUtils.equals(messageInfo.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUid()));
    }

    /**
     * 消息为空，或为自己的消息且尚未发送成功
     */
    public static boolean isOwnSentOrNull(MessageInfo info) {
        return info == null
            || (isOwnMessage(info) && !isSentState(info));
    }

    /**
     * A nonzero state decides on its own, and only 2 counts as sent. With state 0, a message that
     * has a non-empty id counts as sent and one without an id does not.
     */
    private static boolean isSentState(MessageInfo message) {
        int state = message.getState();
        if (state != 0) {
            return state == 2;
        }
        return !TextUtils.isEmpty(message.getMessageId());
    }
}
