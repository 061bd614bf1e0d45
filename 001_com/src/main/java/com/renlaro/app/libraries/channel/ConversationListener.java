/*
 * Callbacks for a conversation being added, updated or removed, each given its ConversationInfo.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ConversationInfo;

public interface ConversationListener {
    void onConversationAdded(ConversationInfo info);

    void onConversationUpdated(ConversationInfo info);

    void onConversationRemoved(ConversationInfo info);
}
