/*
 * Callbacks for messages received singly or as a list, persisted, sent, or recalled with a
 * direction; three of them return a boolean to the caller.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageDirection;
import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

public interface MessageListener {

    boolean onReceiveMessage(MessageInfo message);

    boolean onReceiveMessageList(List<MessageInfo> messages);

    boolean onPersistMessage(MessageInfo message);

    void onPersistMessages(List<MessageInfo> messages);

    void onSendMessage(MessageInfo message);

    void onRecallMessage(@MessageDirection int direction, MessageInfo message);

    void onRecallReferMessage(@MessageDirection int direction, List<MessageInfo> messageList);
}
