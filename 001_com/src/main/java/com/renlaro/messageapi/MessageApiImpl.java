package com.renlaro.messageapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.entity.message.MessageFileData;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.ChatApi;
import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.ExpiringToken;
import com.renlaro.app.libraries.channel.GroupService;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ImChannelService;
import com.renlaro.app.libraries.channel.ImConfig;
import com.renlaro.app.libraries.channel.ImSdk;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageListenerAdapter;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServerHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TokenRefresher;
import com.renlaro.messageapi.model.ConversationViewModel;
import com.renlaro.messageapi.model.GroupNotificationSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's IM service behind {@link MessageCenter}: sets up the IM SDK ({@link ImSdk}) with a
 * token refresher on the IM host, logs the account's user in once one is logged in, hands pushed
 * commands to the {@link PushCommandHandler}s registered per command type, and serves users,
 * groups, files and conversations through the SDK modules and the helpers of this package.
 */
class MessageApiImpl implements MessageService {

    private static final String TAG = "MessageApiImpl";

    /** Token lifetime used when the server gives no expiry. */
    private static final long DEFAULT_TOKEN_TTL = 24 * 60 * 60 * 1000L;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final UserGroupCacheManager userGroupCache = new UserGroupCacheManager();

    private final FileUploadHelper fileUploadHelper = new FileUploadHelper();

    private final MessageDeduplicator deduplicator = new MessageDeduplicator();

    private final ConversationMessageManager conversationManager;

    private final Map<String, List<PushCommandHandler>> commandHandlers = new ConcurrentHashMap<>();

    private final Set<PushCommandHandler> globalCommandHandlers = new CopyOnWriteArraySet<>();

    private final Set<CountCallback> groupObservers = new CopyOnWriteArraySet<>();

    private final Map<Long, GroupNotificationSetting> groupSettings = new ConcurrentHashMap<>();

    private final Set<String> readConversations = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private volatile List<ConversationInfo> conversations = new ArrayList<>();

    private volatile boolean notificationsEnabled = true;

    private String loginUid;

    /** Held here: the navigator keeps its observers weakly. */
    private final NotificationObserver accountObserver = new NotificationObserver() {
        @Override
        public void onNotify(FrameworkNotification notification) {
            reload();
        }
    };

    /** New messages from others show the in-app banner ({@link InAppNoticeWindow}). */
    private final MessageListenerAdapter noticeListener = new MessageListenerAdapter() {
        @Override
        public boolean onReceiveMessage(MessageInfo message) {
            markUnread(message);
            showNotice(message);
            return false;
        }
    };

    MessageApiImpl(Context context) {
        this.context = context;
        ImSdk.getInstance().init(ImConfig.builder()
            .setContext(context)
            .setTokenRefresher(new ImTokenRefresher()));
        conversationManager = new ConversationMessageManager();
        ImSdk.getInstance().getChannelService().addListener(this);
        reload();
        // A login or logout later on starts or stops the IM for that account.
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_login", accountObserver);
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_logout", accountObserver);
    }

    /** Fetches IM tokens from the IM host for the logged-in account. */
    static class ImTokenRefresher implements TokenRefresher {

        @Override
        public void requestToken(@NonNull String clientId, ExpiringToken oldToken,
                                 @NonNull final DataResultCallback<ExpiringToken> callback) {
            HttpClient.create()
                .host(ServerHost.HOST_IM_BIZ)
                .path("cs/app/token.create")
                .putString("cgTicket", ServiceLocator.getAccountService().getServiceTicket())
                .execute(new DataResultCallback<IMToken>() {
                    @Override
                    public void onSuccess(IMToken result) {
                        if (result == null || TextUtils.isEmpty(result.token)) {
                            callback.onFailure("0", "empty IM token");
                            return;
                        }
                        long expire = result.expiredTime > 0 ? result.expiredTime
                            : System.currentTimeMillis() + DEFAULT_TOKEN_TTL;
                        callback.onSuccess(new ExpiringToken(result.token, expire));
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        callback.onFailure(code, message);
                    }
                });
        }
    }

    /**
     * Starts the IM for the logged-in account (or stops it after a logout): the SDK logs the user
     * in and starts its modules, which connect the long link.
     */
    @Override
    public void reload() {
        AccountService account = ServiceLocator.getAccountService();
        String uid = account != null && account.isLogin() ? String.valueOf(account.getUid()) : null;
        if (TextUtils.equals(uid, loginUid)) {
            return;
        }
        if (loginUid != null) {
            ImSdk.getInstance().stop();
        }
        loginUid = uid;
        if (uid != null) {
            ImSdk.getInstance().login(uid);
            getConversationStore().addCallback(noticeListener);
            // The SDK's channel neither connects nor logs in by itself: the app opens it.
            ImSdk.getInstance().resume();
        }
    }

    /**
     * The banner shows for a message from someone else whose chat is not the open one, once its
     * sender (and group) are loaded, where the conversation's notice settings allow it.
     */
    private void showNotice(final MessageInfo message) {
        if (TextUtils.equals(message.getAppUid(), loginUid) || ConversationIdentity.obtain(message.getChatType(), message.getTargetId())
            .equals(getConversationStore().getOpenIdentity())) {
            return;
        }
        final ConversationViewModel model = new ConversationViewModel(message);
        getConversationStore().fetchConversationInfo(message.getChatType(), message.getTargetId(), info -> {
            model.conversationInfo = info;
            model.loadUserAndGroup(() -> mainHandler.post(() -> {
                if (model.shouldNotify()) {
                    new InAppNoticeWindow(model).show();
                }
            }));
        });
    }

    @Override
    public void close() {
        loginUid = null;
        ImSdk.getInstance().stop();
    }

    @Override
    public boolean isConnected() {
        ImChannelService channel = ImSdk.getInstance().getChannelService();
        return channel != null && ImSdk.getInstance().isStarted();
    }

    // ---- push commands --------------------------------------------------------------------------

    /** Registers a handler for one command type; the channel delivers that type to {@link #accept}. */
    @Override
    public void observeConversation(String commandType, PushCommandHandler listener) {
        if (commandType == null || listener == null) {
            return;
        }
        List<PushCommandHandler> list = commandHandlers.get(commandType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            commandHandlers.put(commandType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Registers a handler that receives every pushed command. */
    @Override
    public void addUnreadObserver(PushCommandHandler listener) {
        if (listener != null) {
            globalCommandHandlers.add(listener);
        }
    }

    @Override
    public void removePushCommandHandler(PushCommandHandler listener) {
        globalCommandHandlers.remove(listener);
        for (List<PushCommandHandler> list : commandHandlers.values()) {
            list.remove(listener);
        }
    }

    /**
     * Hands a command to the handlers of its type and to the global ones on the main thread, with
     * its data parsed into the class each handler names. Never intercepts the command.
     */
    @Override
    public boolean accept(@NonNull CommandMessage command) {
        final String type = command.getDataType();
        List<PushCommandHandler> targets = new ArrayList<>(globalCommandHandlers);
        List<PushCommandHandler> typed = type != null ? commandHandlers.get(type) : null;
        if (typed != null) {
            targets.addAll(typed);
        }
        for (final PushCommandHandler handler : targets) {
            final Object data = parseCommandData(handler, type, command.getData());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onPushCommand(type, data);
                }
            });
        }
        return false;
    }

    private static Object parseCommandData(PushCommandHandler handler, String type, String data) {
        Class clazz = handler.getCommandDataClass(type);
        if (clazz == null || clazz == String.class || data == null) {
            return data;
        }
        try {
            return JSON.parseObject(data, clazz);
        } catch (Exception e) {
            LogFacade.warnObject(e);
            return null;
        }
    }

    /** A command that came through the push service (source names it) instead of the long link. */
    void handlePushData(CommandMessage pushData, String source) {
        LogFacade.infoObject(TAG + " push data from " + source + ": " + pushData);
        accept(pushData);
    }

    /** An IM message that came through the push service while offline; stored once. */
    void handleReceivedMessage(MessageInfo info, String source) {
        if (info == null || deduplicator.isDuplicate(info.getMessageId())) {
            return;
        }
        LogFacade.infoObject(TAG + " message from " + source + ": " + info.getMessageId());
        getConversationStore().insertMessages(Collections.singletonList(info));
        markUnread(info);
    }

    /** A new message from someone else makes its conversation unread again. */
    private void markUnread(MessageInfo message) {
        if (!TextUtils.equals(message.getAppUid(), loginUid)) {
            readConversations.remove(message.getChatType() + ":" + message.getTargetId());
        }
    }

    // ---- messages -------------------------------------------------------------------------------

    @Override
    public boolean sendMessage(MessageInfo message, String content, Map extra, MessageStatusListener listener) {
        if (!isMessageValid(message)) {
            return false;
        }
        getConversationStore().sendMessage(message, listener);
        return true;
    }

    @Override
    public boolean sendMessageWithCallback(MessageInfo message, String content, Map extra,
                                           MessageStatusListener listener, MessageSendHandler handler) {
        if (!isMessageValid(message)) {
            return false;
        }
        getConversationStore().sendMessageWithCallback(message, listener, handler);
        return true;
    }

    @Override
    public void resendMessage(MessageInfo message, String content, Map extra, MessageStatusListener listener) {
        sendMessage(message, content, extra, listener);
    }

    @Override
    public void resendMessageWithCallback(MessageInfo message, String content, Map extra,
                                          MessageStatusListener listener, MessageSendHandler handler) {
        sendMessageWithCallback(message, content, extra, listener, handler);
    }

    @Override
    public boolean isMessageValid(MessageInfo message) {
        return message != null && !TextUtils.isEmpty(message.getTargetId())
            && !TextUtils.isEmpty(message.getDataType());
    }

    @Override
    public void deleteMessage(String messageId) {
        getConversationStore().deleteMessageByKey(loginUid, 1, messageId);
    }

    @Override
    public void cancelMessage(String messageId) {
        getConversationStore().deleteMessageByKey(loginUid, 1, messageId);
    }

    /** Failed sends stay in the local store with their state; none are counted here. */
    @Override
    public int getFailedCount() {
        return 0;
    }

    // ---- users and groups -----------------------------------------------------------------------

    @Override
    public void loadUsers(List<String> userIds, UsersCallback callback) {
        userGroupCache.loadUsers(userIds, callback);
    }

    @Override
    public void loadUserById(long userId, UserCallback callback) {
        userGroupCache.loadUser(String.valueOf(userId), callback);
    }

    @Override
    public void loadUserInGroup(String userId, long groupId, UserCallback callback) {
        userGroupCache.loadUserInGroup(userId, groupId, callback);
    }

    @Override
    public void loadUser(String userId, UserCallback callback) {
        userGroupCache.loadUser(userId, callback);
    }

    @Override
    public void notifyUserChanged(String userId) {
        userGroupCache.removeUserCache(userId);
    }

    @Override
    public void loadUserForMessage(MessageInfo message, UserCallback callback) {
        userGroupCache.getUserForMessage(message, callback);
    }

    @Override
    public void loadGroup(long groupId, GroupCallback callback) {
        userGroupCache.loadGroup(groupId, callback);
    }

    @Override
    public void loadGroupMember(long groupId, long userId, UserCallback callback) {
        userGroupCache.loadUserInGroup(String.valueOf(userId), groupId, callback);
    }

    @Override
    public GroupService getGroupService() {
        return ImSdk.getInstance().getGroupService();
    }

    @Override
    public ChatApi getConversationStore() {
        return ImSdk.getInstance().getMessageService();
    }

    @Override
    public void uploadMessageFile(MessageFileData file, FileTransferCallback callback) {
        fileUploadHelper.uploadMessageFile(file, callback);
    }

    @Override
    public void uploadFile(File file, FileTransferCallback callback) {
        fileUploadHelper.uploadFile(file, callback);
    }

    // ---- conversations --------------------------------------------------------------------------

    @Override
    public void addMessageObserver(QueryCallback<ConversationEvent> observer) {
        conversationManager.queryConversationCenter(observer);
    }

    @Override
    public void addConversationListObserver(final QueryCallback<List<ConversationInfo>> observer) {
        conversationManager.queryConversationList(new QueryCallback<List<ConversationInfo>>() {
            @Override
            public void onQueryFinish(List<ConversationInfo> result) {
                if (result != null) {
                    conversations = result;
                }
                if (observer != null) {
                    observer.onQueryFinish(result);
                }
            }
        });
    }

    @Override
    public void addConversationObserver(MessageCallback observer) {
        conversationManager.addListener(observer);
    }

    @Override
    public void removeConversationObserver(MessageCallback observer) {
        conversationManager.removeListener(observer);
    }

    @Override
    public void addGroupObserver(CountCallback listener) {
        if (listener != null) {
            groupObservers.add(listener);
        }
    }

    @Override
    public void removeGroupObserver(CountCallback listener) {
        groupObservers.remove(listener);
    }

    private ConversationInfo findConversation(long conversationId) {
        String id = String.valueOf(conversationId);
        for (ConversationInfo info : conversations) {
            if (id.equals(info.getTargetId())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void clearUnread(long conversationId) {
        ConversationInfo info = findConversation(conversationId);
        if (info != null) {
            setConversationRead(info, true);
        }
    }

    @Override
    public int getUnreadCount(long conversationId, boolean showToast) {
        ConversationInfo info = findConversation(conversationId);
        return info == null || isConversationRead(info) ? 0 : info.getUnreadCount();
    }

    @Override
    public int getTotalUnreadCount() {
        int total = 0;
        for (ConversationInfo info : conversations) {
            if (!isConversationRead(info) && !isConversationMuted(info)) {
                total += info.getUnreadCount();
            }
        }
        return total;
    }

    private static String keyOf(ConversationInfo conversation) {
        return conversation.getChatType() + ":" + conversation.getTargetId();
    }

    @Override
    public void setConversationRead(ConversationInfo conversation, boolean isRead) {
        if (isRead) {
            readConversations.add(keyOf(conversation));
        } else {
            readConversations.remove(keyOf(conversation));
        }
    }

    @Override
    public boolean isConversationRead(ConversationInfo conversation) {
        return readConversations.contains(keyOf(conversation));
    }

    @Override
    public void deleteConversation(long conversationId) {
        ConversationInfo info = findConversation(conversationId);
        if (info != null) {
            getConversationStore().deleteConversation(info.getConversationIdentity());
        }
    }

    @Override
    public boolean isConversationHidden(ConversationInfo conversation) {
        return !conversationManager.isFlagged(conversation);
    }

    @Override
    public boolean isConversationLocked(ConversationInfo conversation) {
        return conversationManager.hasSpecialFlag(conversation);
    }

    @Override
    public void setConversationPinned(ConversationInfo conversation, boolean isPinned) {
        conversationManager.setTop(conversation, isPinned);
    }

    @Override
    public boolean isConversationActive(ConversationInfo conversation) {
        return conversationManager.isTop(conversation);
    }

    @Override
    public boolean isConversationMuted(ConversationInfo conversation) {
        return conversationManager.isNoDisturb(conversation);
    }

    @Override
    public void setConversationMuted(ConversationInfo conversation, boolean isMuted) {
        conversationManager.setNoDisturb(conversation, isMuted);
    }

    // ---- notification settings ------------------------------------------------------------------

    @Override
    public void setGroupNotificationSetting(GroupNotificationSetting setting) {
        if (setting != null) {
            groupSettings.put(setting.groupId, setting);
            for (CountCallback observer : groupObservers) {
                observer.onCount(setting.unreadCount);
            }
        }
    }

    /**
     * None for a group whose setting was never loaded (the social groups' are, e.g. a voice room's
     * IM group is not): ConversationViewModel.shouldNotify shows no banner for it and the message
     * tab leaves its chat out.
     */
    @Override
    public GroupNotificationSetting getGroupNotificationSetting(long groupId) {
        return groupSettings.get(groupId);
    }

    /** No member counts are kept on this side; the group service loads members on demand. */
    @Override
    public int getMemberCount(long groupId) {
        return 0;
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    @Override
    public boolean isNotifyEnabled(ConversationInfo conversation) {
        return notificationsEnabled;
    }

    @Override
    public boolean isSysMessageNoDisturb() {
        return context.getSharedPreferences("im_settings", Context.MODE_PRIVATE).getBoolean("sys_message_no_disturb", false);
    }

    @Override
    public void setSysMessageNoDisturb(boolean noDisturb) {
        context.getSharedPreferences("im_settings", Context.MODE_PRIVATE).edit().putBoolean("sys_message_no_disturb", noDisturb).apply();
    }
}
