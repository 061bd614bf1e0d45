/*
 * Public draft API: save a draft, delete one by draft or by chat type and target, or load one and
 * get it through a QueryCallback.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.DraftInfo;

public interface DraftOperations {
    void saveDraft(DraftInfo draft);

    void deleteDraft(DraftInfo draft);

    void deleteDraftByTarget(@ChatType int chatType, String targetId);

    void loadDraft(@ChatType int chatType, String targetId, @NonNull QueryCallback<DraftInfo> callback);
}
