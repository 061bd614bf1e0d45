/*
 * Mutable record that pairs a conversation with its pinned flag, unread count, last message text
 * and title.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ConversationInfo;

public class ConversationEntry {

    public boolean pinned;

    public ConversationInfo conversation;

    public int unreadCount;

    public String lastMessage;

    public String title;
}
