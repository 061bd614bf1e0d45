package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.conversation.ConversationManager;
import cn.gardero.im.core.message.MessageStore;

/**
 * API
 */
public interface ChatApi extends ConversationManager,
        MessageStore,
        LifecycleModule,
        DraftOperations,
        FileUploader {
}
