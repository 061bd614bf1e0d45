package com.renlaro.app.libraries.channel;

import android.util.Pair;

import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

/**
 * 聊天消息分发、回调
 */
public class ChatMessageService extends BaseModule implements cn.gardero.im.core.message.MessageListener, ChatMessageLoader {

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
        if (delegate == null) {
            delegate = new ChatMessageCenter(context);
        }
    }

    @Override
    public void onStart() {
        if (!hasStart()) {
            super.onStart();
            ChatApi chatApi = ModuleManager.get(ChatApi.class);
            if (chatApi instanceof ChatModule) {
                ((ChatModule)chatApi).getMessageModule().addMessageListener(this);
            }
        }
    }

    @Override
    public void a_(String targetId, List<MessageInfo> messages) {
        delegate.a_(targetId, messages);
    }

    @Override
    public void a_(String targetId, MessageInfo message) {
        delegate.a_(targetId, message);
    }

    @Override
    public void b(String targetId, List<MessageInfo> messages) {
        delegate.b(targetId, messages);
    }

    @Override
    public void a(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType,
            Pair<MessageInfo, MessageInfo> messagePair) {
        delegate.a(targetId, chatType, targetType, messagePair);
    }

    @Override
    public void a(String sessionId, MessageInfo messageInfo, Pair<MessageInfo, MessageInfo> messagePair) {
        delegate.a(sessionId, messageInfo, messagePair);
    }

    @Override
    public void a_(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType) {
        delegate.a_(targetId, chatType, targetType);
    }
}
