/*
 * Process-wide holder that builds the conversation, message and draft local modules from an
 * SdkContext. It then calls init on each module's table object with one shared ChatDatabaseHelper.
 * Getters return null until init has run.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.message.model.MessageLocalModel;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {
    private List<SqlSchemaCallback> processors = new ArrayList<>();

    private ConversationLocalManager chatModule;    // 会话
    private MessageLocalModel messageModel;            //  消息
    private LocalDraftService draftService;       //  草稿


    private static ModuleRegistry instance;

    /**
     * Created lazily, with double-checked locking on the class object.
     */
    public static ModuleRegistry getInstance() {
        if (instance == null) {
            synchronized (ModuleRegistry.class) {
                if (instance == null) {
                    instance = new ModuleRegistry();
                }
            }
        }
        return instance;
    }

    private ModuleRegistry() {
    }

    public void init(SdkContext sdkContext) {
        chatModule = new ConversationLocalManager(sdkContext);
        messageModel = new MessageLocalModel(sdkContext);
        draftService = new LocalDraftService(sdkContext);

        // Processors are initialised in this order: conversation store, message table, draft
        // table. Calling init again appends three more entries and reinitialises every entry, the
        // earlier ones included.
        processors.add(chatModule.getStore());
        processors.add(messageModel.getMessageTable());
        processors.add(draftService.getTable());

        // One helper instance is shared by every processor in the list.
        ChatDatabaseHelper dbHelper = new ChatDatabaseHelper(sdkContext);

        for (SqlSchemaCallback processor : processors) {
            processor.init(sdkContext, dbHelper);
        }
    }

    public List<SqlSchemaCallback> getProcessors() {
        // Returns the live list, not a copy, so callers' changes show up here.
        return processors;
    }

    public ConversationLocalManager getChatModule() {
        return chatModule;
    }

    public MessageLocalModel getMessageModel() {
        return messageModel;
    }

    public LocalDraftService getDraftService() {
        return draftService;
    }


}
