/*
 * Keeps an in-memory map of drafts, keyed by conversation key, in front of an AsyncDraftService
 * store. A write updates the map, then notifies DraftModule listeners, then asks storage to
 * persist the change. A single-draft read looks only at the map, so a draft is visible to
 * loadDraft once loadDrafts has filled the map or saveDraft has put it there. Conversation events
 * also change the map: a summary change reloads all drafts, a newly added conversation drops its
 * draft, and a key-value event empties it.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.im.core.conversation.ConversationChangeListener;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DraftManager extends BaseChatModule implements ConversationChangeListener, KeyValueListener, DraftService {

    private DraftModule module;

    private AsyncDraftService storage;

    // 聊天列表草稿缓存
    private HashMap<String, DraftInfo> draftCache = new HashMap<>();

    public DraftManager(DraftModule module, TaskDispatcher executor) {
        super(module.getSdkContext());

        this.module = module;

        storage = new AsyncDraftService(module.getSdkContext());

        // Registers with the conversation manager, so these callbacks can also arrive directly,
        // besides the ones AsyncDraftManagerService posts.
        getConversationManager().addConversationListener(this);
    }

    /**
     * Both arguments are ignored, and any key-value event empties the cache until the next
     * loadDrafts.
     */
    @Override
    public void onKeyValue(String userId, String module) {
        draftCache.clear();
    }

    @Override
    public void onUnreadChanged(int chatType, String conversationId) {
    }

    @Override
    public void onSummaryChanged(ConversationEvent event) {
        // Reloads for getUserId and hands the list to DraftModule listeners. On failure nothing is
        // reported and the cache keeps its previous contents.
        loadDrafts(getConversationManager().getUserId(), new DataResultCallback<List<DraftInfo>>() {
            @Override
            public void onSuccess(List<DraftInfo> result) {
                module.notifyDraftsLoaded(result);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    @Override
    public void onConversationAdded(ConversationInfo info) {
        // Uses getLoginUserId as the owner. deleteDraft rejects the call if the conversation's
        // chat type is not positive or its target id is empty.
        deleteDraft(getConversationManager().getLoginUserId(), info.getChatType(), info.getTargetId());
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
    public void loadDrafts(String appUid, final DataResultCallback<List<DraftInfo>> callback) {
        storage.loadDrafts(appUid, new DataResultCallback<List<DraftInfo>>() {
            @Override
            public void onSuccess(List<DraftInfo> result) {
                // The cache is replaced, not merged. A null or empty result leaves it empty, and
                // when two drafts share a key the later one wins.
                draftCache.clear();
                if (result != null && !result.isEmpty()) {
                    for (DraftInfo d : result) {
                        if (d != null) {
                            String key = ConversationKeys.draftKey(d);
                            draftCache.put(key, d);
                        }
                    }
                }

                if (ImLog.isLoggable(1)) {
                    dumpDrafts();
                }

                // The callback gets the list exactly as storage returned it, including any null
                // entries skipped above.
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    @Override
    public void loadDraft(String appUid, @ChatType int chatType, String targetId, final DataResultCallback<DraftInfo> callback) {
        // Reads only the cache, never storage, so a stored draft comes back as null before the
        // first successful loadDrafts.
        String key = ConversationKeys.buildKey(chatType, targetId);
        final DraftInfo info = draftCache.get(key);
        ImLog.debug(TAG, "load draft: %s", info);
        // The value is fetched now but delivered from a posted task; a null callback is skipped
        // rather than failing.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    @Override
    public void saveDraft(String appUid, DraftInfo draft) {
        if (draft == null || TextUtils.isEmpty(draft.getTargetId())) {
            ImLog.warn(TAG, "invalid draft on handleSaveDraft(): %s", draft);
            return;
        }

        // The caller's own object is stamped and cached by reference, so later edits to it also
        // change the cached entry.
        draft.setTimestamp(System.currentTimeMillis());

        String key = ConversationKeys.draftKey(draft);
        draftCache.put(key, draft);

        // Listeners hear of the save before storage is asked to write it.
        module.notifyDraftSaved(draft);

        storage.saveDraft(appUid, draft);
    }

    @Override
    public void deleteDraft(String appUid, @ChatType int chatType, String targetId) {
        if (chatType <= 0 || TextUtils.isEmpty(targetId)) {
            ImLog.warn(TAG, "invalid draft on handleDeleteDraft(): %s", targetId);
            return;
        }

        // buildKey here and draftKey in saveDraft and loadDrafts must give the same string for one
        // conversation, or a saved draft is never found to remove.
        String key = ConversationKeys.buildKey(chatType, targetId);
        DraftInfo remove = draftCache.remove(key);
        // Listeners are told only when the cache held the entry; storage is deleted either way, so
        // a draft that is stored but not cached (not loaded yet) goes from the table too.
        if (remove != null) {
            // Listeners get a new DraftInfo holding only the chat type and target id, not the
            // removed cached object.
            DraftInfo draft = new DraftInfo();
            draft.setTargetId(chatType, targetId);
            module.notifyDraftDeleted(draft);
        } else {
            ImLog.warn(TAG, "draft to remove is missing on memory: %s", targetId);
        }
        storage.deleteDraft(appUid, chatType, targetId);
    }

    private void dumpDrafts() {
        ImLog.verbose(TAG, "dump drafts ----------------------");
        Collection<DraftInfo> drafts = draftCache.values();
        for (DraftInfo draft : drafts) {
            ImLog.verbose(TAG, "    %s", draft);
        }
        ImLog.verbose(TAG, "end of dump drafts ---------------");
    }
}
