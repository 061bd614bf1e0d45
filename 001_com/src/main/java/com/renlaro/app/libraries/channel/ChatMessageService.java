/*
 * Adapts the chat core to the message loader by forwarding every call to a ChatMessageCenter built
 * in onCreate. Queries get the current user's id from the SDK context as their first argument.
 * Core message events (updates, removals, pairs, state changes) arrive through the listener
 * methods once onStart has registered this object with the chat module's message module. onCreate
 * must run before any other method, since each forwarding method dereferences the delegate.
 */
package com.renlaro.app.libraries.channel;

import android.util.Pair;

import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

/**
 * 聊天消息分发、回调
 */
public class ChatMessageService extends BaseModule implements cn.gardero.im.core.message.MessageListener, ChatMessageLoader {

    /**
     * Null until onCreate; any listener, callback or query call made before then throws
     * NullPointerException.
     */
    private ChatMessageCenter delegate;

    public ChatMessageService() {
    }

    @Override
    public void registerListener(MessageHandler listener) {
        delegate.registerListener(listener);
    }

    @Override
    public void registerCallback(MessageCallback callback) {
        delegate.registerCallback(callback);
    }

    @Override
    public void queryMessages(String targetId, DataResultCallback<List<MessageInfo>> callback) {
        // The caller's target id follows the SDK user id, which the center takes as its first
        // argument in every query overload.
        delegate.queryMessages(getSdkContext().getUserId(), targetId, callback);
    }

    @Override
    public void queryMessages(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType, DataResultCallback<List<MessageInfo>> callback) {
        delegate.queryMessages(getSdkContext().getUserId(), targetId, chatType, targetType, callback);
    }

    @Override
    public void queryMessages(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType, String[] targetIds,
            DataResultCallback<List<MessageInfo>> callback) {
        delegate.queryMessages(getSdkContext().getUserId(), targetId, chatType, targetType, targetIds, callback);
    }

    @Override
    public void queryMessages(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType, String targetIds, DataResultCallback<List<MessageInfo>> callback) {
        delegate.queryMessages(getSdkContext().getUserId(), targetId, chatType, targetType, targetIds, callback);
    }

    @Override
    public void onCreate(SdkContext context) {
        super.onCreate(context);
        // Keeps a repeated onCreate from replacing the center that earlier calls already use.
        if (delegate == null) {
            delegate = new ChatMessageCenter(context);
        }
    }

    @Override
    public void onStart() {
        // The hasStart guard keeps a repeated onStart from adding this object as a message
        // listener a second time.
        if (!hasStart()) {
            super.onStart();
            ChatApi chatApi = ModuleManager.get(ChatApi.class);
            // Registration happens only when the ChatApi module is a ChatModule; otherwise onStart
            // finishes without subscribing to message events.
            if (chatApi instanceof ChatModule) {
                ((ChatModule)chatApi).getMessageModule().addMessageListener(this);
            }
        }
    }

    @Override
    public void onMessagesUpdated(String targetId, List<MessageInfo> messages) {
        // Each listener method hands the event straight to the center on the calling thread, with
        // no filtering.
        delegate.onMessagesUpdated(targetId, messages);
    }

    @Override
    public void onMessageUpdated(String targetId, MessageInfo message) {
        delegate.onMessageUpdated(targetId, message);
    }

    @Override
    public void onMessagesRemoved(String targetId, List<MessageInfo> messages) {
        delegate.onMessagesRemoved(targetId, messages);
    }

    @Override
    public void onPairResult(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType,
            Pair<MessageInfo, MessageInfo> messagePair) {
        delegate.onPairResult(targetId, chatType, targetType, messagePair);
    }

    @Override
    public void onMessagePair(String sessionId, MessageInfo messageInfo, Pair<MessageInfo, MessageInfo> messagePair) {
        delegate.onMessagePair(sessionId, messageInfo, messagePair);
    }

    @Override
    public void onMessageState(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType) {
        delegate.onMessageState(targetId, chatType, targetType);
    }
}
