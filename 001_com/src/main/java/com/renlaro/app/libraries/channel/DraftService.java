/*
 * Draft storage contract scoped by an app user id. Loads return results through
 * DataResultCallback, while save and delete return nothing, so writes give the caller no outcome.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.List;

public interface DraftService {

    // 读取草稿列表
    void loadDrafts(String appUid, DataResultCallback<List<DraftInfo>> callback);

    // 读取草稿
    void loadDraft(String appUid, @ChatType int chatType, String targetId, DataResultCallback<DraftInfo> callback);

    // 存储草稿
    void saveDraft(String appUid, DraftInfo draftInfo);

    // 删除草稿
    void deleteDraft(String appUid, @ChatType int chatType, String targetId);
}
