/*
 * Draft store that calls DraftTable directly and synchronously on the caller's thread, with the
 * app user id scoping the rows.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.List;

public class LocalDraftService implements DraftService {

    private final DraftTable table = new DraftTable();

    /**
     * The context is not used, and each instance creates its own DraftTable.
     */
    public LocalDraftService(SdkContext sdkContext) {
    }

    public DraftTable getTable() {
        return table;
    }

    @Override
    public void loadDrafts(String appUid, DataResultCallback<List<DraftInfo>> callback) {
        // The callback runs before this method returns, and it gets an empty or partial list
        // rather than a failure when the table query errors.
        callback.onSuccess(table.loadDrafts(appUid));
    }

    @Override
    public void loadDraft(String appUid, @ChatType int chatType, String targetId, DataResultCallback<DraftInfo> callback) {
    }

    @Override
    public void saveDraft(String appUid, DraftInfo info) {
        table.upsertDraft(info, appUid);
    }

    @Override
    public void deleteDraft(String appUid, @ChatType int chatType, String targetId) {
        table.deleteDraft(appUid, chatType, targetId);
    }
}
