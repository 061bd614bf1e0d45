package cn.gardero.im.core.conversation;

import cn.gardero.im.core.entity.ConversationEvent;

import com.renlaro.app.libraries.channel.ConversationListener;

/**
 * Conversation changes as the conversation module reports them: added, updated and removed
 * conversations, unread counts and the summary list.
 */
public interface ConversationChangeListener extends ConversationListener {

    void onUnreadChanged(int chatType, String conversationId);

    void onUnreadReset(int chatType, String conversationId);

    void onSummaryChanged(ConversationEvent event);
}
