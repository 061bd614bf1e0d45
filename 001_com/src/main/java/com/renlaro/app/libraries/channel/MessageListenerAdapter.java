/*
 * Abstract MessageListener whose methods all do nothing, with each boolean callback returning
 * false, so a subclass overrides only the events it needs.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageDirection;
import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

/**
 * Declared abstract though it has no abstract methods, so it can only be used through a subclass.
 */
public abstract class MessageListenerAdapter implements MessageListener {

    @Override
    public boolean onReceiveMessage(MessageInfo message) {
        return false;
    }

    @Override
    public boolean onReceiveMessageList(List<MessageInfo> messages) {
        return false;
    }

    @Override
    public boolean onPersistMessage(MessageInfo message) {
        return false;
    }

    @Override
    public void onPersistMessages(List<MessageInfo> messages) {
    }

    @Override
    public void onSendMessage(MessageInfo message) {
    }

    @Override
    public void onRecallMessage(@MessageDirection int direction, MessageInfo lastMessage) {
    }

    @Override
    public void onRecallReferMessage(@MessageDirection int direction, List<MessageInfo> messageList) {
    }
}
