/*
 * Declares the read side of chat messages: registering handlers and callbacks, and running message
 * queries by target. Queries deliver their list through a result callback instead of returning it.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

/**
 * 聊天消息加载
 */
public interface ChatMessageLoader extends LifecycleModule {

    void registerListener(MessageHandler listener);

    void registerCallback(MessageCallback callback);

    /**
     * Callers pass no user id; the implementation in ChatMessageService adds the current user's id
     * before delegating.
     */
    void queryMessages(String targetId, DataResultCallback<List<MessageInfo>> callback);

    void queryMessages(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType, DataResultCallback<List<MessageInfo>> callback);

    void queryMessages(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType, String[] targetIds,
                       DataResultCallback<List<MessageInfo>> callback);

    void queryMessages(String targetId, @cn.gardero.im.core.entity.ChatType int chatType, String targetType, String targetIds,
                       DataResultCallback<List<MessageInfo>> callback);
}
