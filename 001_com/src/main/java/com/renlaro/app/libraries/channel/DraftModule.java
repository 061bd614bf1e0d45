/*
 * Public entry point for drafts. Each DraftOperations call logs, adds the current user id from the
 * SDK context, and hands off to an AsyncDraftManagerService, which runs the work on its
 * dispatcher. The manager reports back through the notify methods, which fan out to the registered
 * DraftListeners. Conversation events received here are forwarded to the service as a draft delete
 * or a full reload.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import cn.gardero.im.core.conversation.ConversationChangeListener;
import cn.gardero.im.core.conversation.ConversationModule;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 草稿模块
 */
public class DraftModule extends BaseImModule implements ConversationChangeListener, DraftOperations {

    private static final String TAG = "ChatModule#DraftModule";

    private AsyncDraftManagerService draftService;

    private ConversationModule conversationModule;
    /**
     * A copy-on-write set ignores duplicate listeners, and a listener can be added while a notify
     * loop runs because each loop walks a snapshot.
     */
    private Set<DraftListener> listeners = new CopyOnWriteArraySet<>();

    public DraftModule(SdkContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public void onCreate(final SdkContext sdkContext) {
        super.onCreate(sdkContext);
        // draftService exists only after onCreate, so any draft call made before onCreate throws a
        // NullPointerException.
        draftService = new AsyncDraftManagerService(this);
    }

    /**
     * 保存草稿
     */
    @Override
    public void saveDraft(DraftInfo draftInfo) {
        if (draftInfo != null) {
            ImLog.info(TAG, "save draft: %s", draftInfo);
            draftService.saveDraft(getSdkContext().getUserId(), draftInfo);
        } else {
            ImLog.warn(TAG, "Argument 'draftInfo' is null.");
        }
    }

    @Override
    public void deleteDraft(DraftInfo draft) {
        if (draft != null) {
            ImLog.info(TAG, "delete draft: %s", draft);
            draftService.deleteDraft(getSdkContext().getUserId(), draft.getChatType(), draft.getTargetId());
        } else {
            ImLog.warn(TAG, "Argument 'draftInfo' is null.");
        }
    }

    @Override
    public void deleteDraftByTarget(@ChatType int chatType, String targetId) {
        // No validation happens here; a non-positive chat type or an empty target id is rejected
        // later inside DraftManager on the dispatcher.
        DraftInfo draft = new DraftInfo(chatType, targetId, null, null);
        ImLog.info(TAG, "delete draft: %s", draft);
        draftService.deleteDraft(getSdkContext().getUserId(), draft.getChatType(), targetId);
    }

    @Override
    public void loadDraft(@ChatType int chatType, String targetId, @NonNull final QueryCallback<DraftInfo> callback) {
        ImLog.info(TAG, "load draft: chatType: %d, targetId: %s", chatType, targetId);
        draftService.loadDraft(getSdkContext().getUserId(), chatType, targetId, new DataResultCallback<DraftInfo>() {
            @Override
            public void onSuccess(DraftInfo result) {
                callback.onQueryFinish(result);
            }

            @Override
            public void onFailure(String code, String message) {
                // A failed load is reported as null, the same as a conversation with no draft.
                callback.onQueryFinish(null);
            }
        });
    }

    public void setConversationModule(ConversationModule conversationModule) {
        this.conversationModule = conversationModule;
    }

    public void addListener(DraftListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Listeners run synchronously on the thread that calls notify, which for DraftManager is a
     * task on the dispatcher or a storage callback.
     */
    public void notifyDraftsLoaded(List<DraftInfo> result) {
        for (DraftListener listener : listeners) {
            listener.onDraftsLoaded(result);
        }
    }

    public void notifyDraftSaved(DraftInfo result) {
        for (DraftListener listener : listeners) {
            listener.onDraftSaved(result);
        }
    }

    public void notifyDraftDeleted(DraftInfo result) {
        for (DraftListener listener : listeners) {
            listener.onDraftDeleted(result);
        }
    }

    @Override
    public void onUnreadChanged(int chatType, String conversationId) {

    }

    @Override
    public void onConversationAdded(final ConversationInfo info) {
        // A new conversation clears its draft rather than loading it.
        draftService.deleteDraftForConversation(info);
    }

    @Override
    public void onConversationUpdated(ConversationInfo info) {

    }

    @Override
    public void onConversationRemoved(ConversationInfo info) {

    }

    @Override
    public void onUnreadReset(int chatType, String conversationId) {

    }

    @Override
    public void onSummaryChanged(ConversationEvent event) {
        // Every summary change reloads the full draft list and pushes it to onDraftsLoaded.
        draftService.reloadDrafts(event);
    }

}
