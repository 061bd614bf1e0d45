/*
 * Callbacks for a conversation identity being replaced or cleared.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.conversation.ConversationIdentity;

public interface ConversationIdentityListener {
    void onIdentityChanged(ConversationIdentity identity);

    void onIdentityCleared();
}
