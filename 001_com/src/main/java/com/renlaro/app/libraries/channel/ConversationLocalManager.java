package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.conversation.ConversationChangeListener;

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
}
