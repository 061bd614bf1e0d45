package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

/**
 * Sends a message built by a panel or page through whoever owns the conversation.
 */
public interface MessageSender {
    void sendMessage(MessageInfo message, MessageStatusListener listener);
}
