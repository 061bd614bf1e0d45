/*
 * Declares the messaging facade the app talks to: sending, resending and deleting messages, cached
 * user and group lookups, file uploads, unread counts, conversation flags and push-command
 * observers. The only methods with code are refreshUnreadCount, which posts an unread-count
 * notification on the framework navigator, and a block of defaults that forward other names to the
 * core methods. An implementer therefore supplies only the abstract methods, and every alias
 * follows them.
 */
package com.renlaro.messageapi;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageFileData;

import com.renlaro.app.libraries.channel.ChatApi;
import com.renlaro.app.libraries.channel.CommandFilter;
import com.renlaro.app.libraries.channel.GroupService;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.messageapi.model.GroupNotificationSetting;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 核心的IM消息服务
 */
public interface MessageService extends CommandFilter {
    void deleteMessage(String messageId);

    void cancelMessage(String messageId);

    void loadUsers(List<String> userIds, UsersCallback callback);

    void resendMessage(MessageInfo message, String content, Map extra, MessageStatusListener listener);

    void resendMessageWithCallback(MessageInfo message, String content, Map extra, MessageStatusListener listener, MessageSendHandler handler);

    int getFailedCount();

    void loadUserById(long userId, UserCallback callback);

    void loadUserInGroup(String userId, long groupId, UserCallback callback);

    void loadUser(String userId, UserCallback callback);

    /**
     * The user's profile changed: cached copies of it are dropped.
     */
    void notifyUserChanged(String userId);

    void loadUserForMessage(MessageInfo message, UserCallback callback);

    void loadGroup(long groupId, GroupCallback callback);

    void loadGroupMember(long groupId, long userId, UserCallback callback);

    GroupService getGroupService();

    ChatApi getConversationStore();

    void uploadMessageFile(MessageFileData file, FileTransferCallback callback);

    void observeConversation(String conversationId, PushCommandHandler listener);

    void uploadFile(File file, FileTransferCallback callback);

    void reload();

    void close();

    void addMessageObserver(QueryCallback<ConversationEvent> observer);

    void addConversationListObserver(QueryCallback<List<ConversationInfo>> observer);

    void clearUnread(long conversationId);

    int getUnreadCount(long conversationId, boolean showToast);

    int getTotalUnreadCount();

    void setConversationRead(ConversationInfo conversation, boolean isRead);

    boolean isConversationRead(ConversationInfo conversation);

    boolean isMessageValid(MessageInfo message);

    void deleteConversation(long conversationId);

    boolean isConnected();

    boolean sendMessage(MessageInfo message, String content, Map extra, MessageStatusListener listener);

    boolean sendMessageWithCallback(MessageInfo message, String content, Map extra, MessageStatusListener listener, MessageSendHandler handler);

    void addConversationObserver(MessageCallback observer);

    void removeConversationObserver(MessageCallback observer);

    void addGroupObserver(CountCallback listener);

    void removeGroupObserver(CountCallback listener);

    void addUnreadObserver(PushCommandHandler listener);

    /** Removes a push command handler from every command type it was registered for. */
    void removePushCommandHandler(PushCommandHandler listener);

    void setGroupNotificationSetting(GroupNotificationSetting setting);

    GroupNotificationSetting getGroupNotificationSetting(long groupId);

    int getMemberCount(long groupId);

    void setNotificationsEnabled(boolean enabled);

    /** Whether new messages of this conversation may be notified (the switch set above). */
    boolean isNotifyEnabled(ConversationInfo conversation);

    /** Do-not-disturb of the system messages, kept across starts. */
    boolean isSysMessageNoDisturb();

    void setSysMessageNoDisturb(boolean noDisturb);

    /** Tells the unread badges to read the counts again. */
    default void refreshUnreadCount() {
        // The notification is created without data, so it signals only that counts changed, not
        // their values.
        Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData(MessageCenter.UNREAD_COUNT_CHANGED));
    }

    boolean isConversationHidden(ConversationInfo conversation);

    boolean isConversationLocked(ConversationInfo conversation);

    void setConversationPinned(ConversationInfo conversation, boolean isPinned);

    boolean isConversationMuted(ConversationInfo conversation);

    void setConversationMuted(ConversationInfo conversation, boolean isMuted);

    boolean isConversationActive(ConversationInfo conversation);

    // ---- The names the app's callers use for the operations above ----

    default void register(String commandType, PushCommandHandler handler) {
        // Each register variant passes the command type in the conversationId slot of
        // observeConversation, so commands and conversations share one registration path.
        observeConversation(commandType, handler);
    }

    default void registerHandler(String commandType, PushCommandHandler handler) {
        // Identical to register; all seven command-type registration names have exactly this body.
        observeConversation(commandType, handler);
    }

    default void registerPushHandler(String commandType, PushCommandHandler handler) {
        observeConversation(commandType, handler);
    }

    default void registerPushCommand(String commandType, PushCommandHandler handler) {
        observeConversation(commandType, handler);
    }

    default void registerCommandHandler(String commandType, PushCommandHandler handler) {
        observeConversation(commandType, handler);
    }

    default void addCommandHandler(String commandType, PushCommandHandler handler) {
        observeConversation(commandType, handler);
    }

    default void addObserver(String commandType, PushCommandHandler handler) {
        observeConversation(commandType, handler);
    }

    default void addPushCommandHandler(PushCommandHandler handler) {
        // Unlike the other add variants, this takes no command type and registers through
        // addUnreadObserver.
        addUnreadObserver(handler);
    }

    default void unregister(PushCommandHandler handler) {
        // All five unregister names forward here, so none of them can remove a handler from just
        // one command type.
        removePushCommandHandler(handler);
    }

    default void unregisterCommandHandler(PushCommandHandler handler) {
        removePushCommandHandler(handler);
    }

    default void unregisterPushCommand(PushCommandHandler handler) {
        removePushCommandHandler(handler);
    }

    default void removeCommandHandler(PushCommandHandler handler) {
        removePushCommandHandler(handler);
    }

    default void removeObserver(PushCommandHandler handler) {
        removePushCommandHandler(handler);
    }

    default void addCountCallback(CountCallback callback) {
        // Count callbacks are stored as group observers, so removeCountCallback undoes
        // addGroupObserver and the reverse.
        addGroupObserver(callback);
    }

    default void removeCountCallback(CountCallback callback) {
        removeGroupObserver(callback);
    }

    default void addMessageCallback(MessageCallback callback) {
        // Message callbacks are conversation observers under another name.
        addConversationObserver(callback);
    }

    default void removeMessageCallback(MessageCallback callback) {
        removeConversationObserver(callback);
    }

    default void getUser(String userId, UserCallback callback) {
        // The getUser overloads are chosen by argument type: a String id goes to loadUser and a
        // MessageInfo goes to loadUserForMessage. A bare null argument does not compile because it
        // matches both.
        loadUser(userId, callback);
    }

    default void getUser(MessageInfo message, UserCallback callback) {
        loadUserForMessage(message, callback);
    }

    default void getUserInfo(String userId, UserCallback callback) {
        // getUserInfo, fetchUser and queryUser with a String id are plain aliases of loadUser.
        loadUser(userId, callback);
    }

    default void fetchUser(String userId, UserCallback callback) {
        loadUser(userId, callback);
    }

    default void queryUser(String userId, UserCallback callback) {
        loadUser(userId, callback);
    }

    default void queryUser(MessageInfo message, UserCallback callback) {
        // Same split as getUser: the MessageInfo overload resolves the sender through
        // loadUserForMessage.
        loadUserForMessage(message, callback);
    }

    default void resolveUser(MessageInfo message, UserCallback callback) {
        // resolveUser and loadSender likewise resolve a message's sender through
        // loadUserForMessage.
        loadUserForMessage(message, callback);
    }

    default void loadSender(MessageInfo message, UserCallback callback) {
        loadUserForMessage(message, callback);
    }

    default void getUsers(List<String> userIds, UsersCallback callback) {
        // Batch lookups have two alias names, both forwarding the id list unchanged.
        loadUsers(userIds, callback);
    }

    default void fetchUsers(List<String> userIds, UsersCallback callback) {
        loadUsers(userIds, callback);
    }

    default void getGroup(long groupId, GroupCallback callback) {
        loadGroup(groupId, callback);
    }

    default ChatApi getChatApi() {
        // The chat API name returns whatever getConversationStore returns.
        return getConversationStore();
    }

    default GroupService getMemberManager() {
        // The group service is exposed a second time as the member manager.
        return getGroupService();
    }

    default int getGroupUnreadCount(long groupId, boolean showToast) {
        // The group id is passed as a conversation id, so group and conversation unread counts
        // share one lookup.
        return getUnreadCount(groupId, showToast);
    }

    default int getUnreadCount(long conversationId) {
        // Passes showToast as false.
        return getUnreadCount(conversationId, false);
    }

    default boolean isMuted(ConversationInfo conversation) {
        // Both mute queries forward to isConversationMuted; the mute setter keeps only its core
        // name.
        return isConversationMuted(conversation);
    }

    default boolean isMutedConversation(ConversationInfo conversation) {
        return isConversationMuted(conversation);
    }

    default boolean isTop(ConversationInfo conversation) {
        // The top queries read isConversationActive, while setConversationTop writes through
        // setConversationPinned, so reading back a top flag depends on how the implementation
        // relates the two.
        return isConversationActive(conversation);
    }

    default boolean isConversationTop(ConversationInfo conversation) {
        return isConversationActive(conversation);
    }

    default void setConversationTop(ConversationInfo conversation, boolean top) {
        setConversationPinned(conversation, top);
    }

    default void updateGroupNotificationSetting(GroupNotificationSetting setting) {
        // Setting and getting group notification options have one alias each, mapping straight to
        // the core pair.
        setGroupNotificationSetting(setting);
    }

    default GroupNotificationSetting getGroupSetting(long groupId) {
        return getGroupNotificationSetting(groupId);
    }
}
