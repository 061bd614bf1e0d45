/*
 * Reports a conversation's new unread count together with its chat type.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ChatType;

public interface UnreadCountListener {
    void onUnreadCountChanged(@ChatType int chatType, String conversationId, int unreadCount);
}
