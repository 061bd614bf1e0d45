package com.renlaro.app.libraries.channel;

import android.util.Pair;

import cn.gardero.im.core.conversation.ConversationChangeListener;
import cn.gardero.im.core.conversation.ConversationModule;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The local conversation store: the conversation table, registered with the chat database by
 * ModuleRegistry.
 */
public class ConversationLocalManager {

    private final SdkContext sdkContext;

    private final ConversationTableDao store;

    private final Set<ConversationChangeListener> listeners = new CopyOnWriteArraySet<>();

    private ConversationModule owner;

    public ConversationLocalManager(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        this.store = new ConversationTableDao(sdkContext);
    }

    public ConversationTableDao getStore() {
        return store;
    }

    public String getUserId() {
        return sdkContext.getUserId();
    }

    public String getLoginUserId() {
        return sdkContext.getUserId();
    }

    public void addConversationListener(ConversationChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public Set<ConversationChangeListener> getListeners() {
        return listeners;
    }

    public void setOwner(ConversationModule owner) {
        this.owner = owner;
    }

    /**
     * Stores the conversation's last message and last message that mentions me (the pair that
     * the message store computes) and its unread count; a conversation seen for the first time is
     * added (a removed one only with a message newer than it had). The conversation module then
     * shows it.
     */
    public void updateLastMessages(String appUid, int chatType, String targetId, Pair<MessageInfo, MessageInfo> pair) {
        ConversationInfo info = ConversationConverter.toConversationInfoFromEntity(store.loadConversation(appUid, chatType, targetId));
        MessageInfo last = pair == null ? null : pair.first;
        if (info == null) {
            if (last == null || owner != null && owner.staysRemoved(chatType, targetId, last)) {
                return;
            }
            info = new ConversationInfo(chatType, targetId);
            info.setCreateTime(last.getSendTime());
        }
        info.setLastMessage(last);
        info.setAtUserMessage(pair == null ? null : pair.second);
        // Unread: the conversation's received messages not read yet.
        info.setUnreadCount(ModuleRegistry.getInstance().getMessageModel().getMessageTable().countByState(appUid, chatType, targetId, 5));
        if (last != null) {
            info.setModifyTime(last.getSendTime());
        }
        store.insertConversation(ConversationConverter.toConversationEntity(appUid, info));
        if (owner != null) {
            owner.onLastMessagesChanged(info);
        }
    }
}
