/*
 * Moves every draft operation and conversation or user event onto a background dispatcher. Each
 * public method captures its arguments in a Runnable, posts it to the dispatcher taken from the
 * module's store, and returns without waiting. The posted task forwards to a DraftManager built
 * from the same module, which holds the draft cache and makes the storage calls. Results come back
 * through callbacks and DraftModule listener notifications.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.List;

public class AsyncDraftManagerService implements DraftService {

    private TaskDispatcher executor;
    private DraftManager manager;

    public AsyncDraftManagerService(DraftModule module) {
        // Type 1 is requested from the module's store, and the dispatcher is created before the
        // manager so it can be passed to the manager's constructor.
        executor = module.getStore().create(1);
        manager = new DraftManager(module, executor);
    }

    public TaskDispatcher getExecutor() {
        return executor;
    }

    @Override
    public void loadDrafts(final String appUid, final DataResultCallback<List<DraftInfo>> callback) {
        // Posting keeps the DraftManager cache work off the caller's thread, and the callback is
        // invoked from within the posted task.
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.loadDrafts(appUid, callback);
            }
        });
    }

    @Override
    public void loadDraft(final String appUid, @ChatType final int chatType, final String targetId, final DataResultCallback<DraftInfo> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.loadDraft(appUid, chatType, targetId, callback);
            }
        });
    }

    @Override
    public void saveDraft(final String appUid, final DraftInfo info) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.saveDraft(appUid, info);
            }
        });
    }

    @Override
    public void deleteDraft(final String appUid, @ChatType final int chatType, final String targetId) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.deleteDraft(appUid, chatType, targetId);
            }
        });
    }

    /**
     * The key and value go to onKeyValue, which ignores them and clears the whole draft cache.
     */
    public void onUserChanged(final String key, final String value) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.onKeyValue(key, value);
            }
        });
    }

    public void reloadDrafts(final ConversationEvent event) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.onSummaryChanged(event);
            }
        });
    }

    /**
     * Forwards to onConversationAdded, which deletes the stored draft for that conversation's chat
     * type and target id.
     */
    public void deleteDraftForConversation(final ConversationInfo info) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                manager.onConversationAdded(info);
            }
        });
    }

}
