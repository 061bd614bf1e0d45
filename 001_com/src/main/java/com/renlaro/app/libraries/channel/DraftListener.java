/*
 * Callbacks fired when one draft is saved or deleted, or when the full draft list has loaded.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.DraftInfo;

import java.util.List;

public interface DraftListener {

    void onDraftSaved(DraftInfo draftInfo);

    void onDraftsLoaded(List<DraftInfo> infoList);

    void onDraftDeleted(DraftInfo draftInfo);
}
