/*
 * Lets callers use the draft operations without blocking. Each method wraps its arguments in a
 * Runnable and posts it to a dispatcher. The shared local draft service then does the work later
 * and answers through the caller's callback where one is given.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.List;

public class AsyncDraftService implements DraftService {

    private TaskDispatcher executor;
    private LocalDraftService draftStore;

    public AsyncDraftService(SdkContext appContext) {
        // All four methods post to this one dispatcher, which is built from the context's channel
        // factory.
        this.executor = appContext.getChannelFactory().create(2);
        // The store is fetched from the module registry once, when this service is built.
        this.draftStore = ModuleRegistry.getInstance().getDraftService();
    }

    @Override
    public void loadDrafts(final String targetId, final DataResultCallback<List<DraftInfo>> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                draftStore.loadDrafts(targetId, callback);
            }
        });
    }

    @Override
    public void loadDraft(final String targetId, final @ChatType int chatType, final String recipient, final DataResultCallback<DraftInfo> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                draftStore.loadDraft(targetId, chatType, recipient, callback);
            }
        });

    }

    /**
     * This method takes no callback, so the caller cannot learn when or whether the save finished.
     */
    @Override
    public void saveDraft(final String targetId, final DraftInfo info) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                draftStore.saveDraft(targetId, info);
            }
        });

    }

    @Override
    public void deleteDraft(final String targetId, final @ChatType int chatType, final String recipient) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                draftStore.deleteDraft(targetId, chatType, recipient);
            }
        });
    }
}
