package com.renlaro.app.libraries.channel;

import com.renlaro.app.room.pojo.ChatItem;

import java.util.List;

/**
 * Told when the chat items of a room's group conversation are loaded, added or removed.
 */
public interface RoomChatListener {

    void onChatItemsLoaded(int groupId, List<ChatItem> items);

    void onChatItemAdded(int groupId, ChatItem item);

    void onChatItemRemoved(int groupId, ChatItem item);
}
