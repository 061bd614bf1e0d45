/*
 * Declares joining and leaving a visited conversation by chat type and target id, each giving back
 * the resulting ConversationInfo through a callback.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationInfo;

public interface ConversationCallbacks {

    void joinVisit(@ChatType int chatType, String targetId, DataResultCallback<ConversationInfo> callback);

    void quitVisit(@ChatType int chatType, String targetId, DataResultCallback<ConversationInfo> callback);

}
