/*
 * Keeps follow marks on single-chat conversations in step with the follow list of the logged-in
 * account, and forwards conversation changes to listeners. The follow list is fetched from the
 * server on login, logout and app foreground, and successful follow or unfollow notifications edit
 * it in between. A follow bit is then set or cleared in each conversation's remoteData "flags"
 * value and written back to the conversation store. One ConversationEvent from the store is cached
 * with this object as its change listener, and each change passes the whole event to the weakly
 * held MessageCallback listeners. Follow bits are applied only after the list has loaded once, and
 * conversations that arrive before that are marked when the load finishes.
 */
package com.renlaro.messageapi;

import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.strategy.MergeType;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ActionCallback;
import com.renlaro.app.libraries.channel.ImResultCallback;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One object handles three roles: framework notifications, change events from the cached
 * conversation list, and app foreground and background changes.
 */
class ConversationMessageManager implements NotificationObserver,
        cn.gardero.im.core.entity.ObservableList.ChangeListener<ConversationInfo>, AppForegroundMonitor.AppStateListener {
    /**
     * Matched against ConversationInfo.getChatType(); only type 1 conversations carry follow
     * marks.
     */
    private static final int CHAT_TYPE_SINGLE = 1;
    private static final int CHAT_TYPE_GROUP = 2;
    // 会话 remoteData 中 "flags" 的标记位
    private static final int FLAG_RESERVED = 16;
    /**
     * 65536 is bit 16 and 131072 is bit 17, so a conversation can carry both marks at once.
     */
    private static final int FLAG_FOLLOW = 65536;
    private static final int FLAG_SPECIAL_FOLLOW = 131072;

    /**
     * Ids of the users the current account follows. A successful server sync replaces the set,
     * follow and unfollow notifications edit it, and it is emptied when a sync finds no login.
     */
    private final HashSet<Long> followedUserIds = new HashSet<>();
    /**
     * True once the follow list of the current account has been loaded from the server.
     */
    private boolean followedUsersLoaded;
    /**
     * Used as a weak set: the value is always null, and a callback whose owner is collected drops
     * out without removeListener.
     */
    private final WeakHashMap<MessageCallback, Void> listeners = new WeakHashMap<>();
    /**
     * Null until the first successful query, and reset to null on login, logout or a query made
     * while logged out.
     */
    private ConversationEvent conversations;

    ConversationMessageManager() {
        // None of these registrations is removed anywhere in this class.
        AppForegroundMonitor.getInstance().addListener(this);
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_login", this);
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_logout", this);
        Framework.getInstance().getNavigator().addObserver("notify_follow_user", this);
        Framework.getInstance().getNavigator().addObserver("notify_unfollow_user", this);
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        LogFacade.infoObject("ConversationMessageManager onNotify " + notification.name);
        if ("notify_account_state_changed_login".equals(notification.name) ||
            "notify_account_state_changed_logout".equals(notification.name)) {
            // Marking the list as not loaded stops applyFollowFlags from clearing marks with the
            // previous account's ids. Detaching the listener from the old event keeps its later
            // changes from reaching listeners, and the next queryConversationCenter subscribes
            // again.
            followedUsersLoaded = false;
            ConversationEvent oldConversations = this.conversations;
            this.conversations = null;
            if (oldConversations != null) {
                oldConversations.setListener(null);
            }
            syncFollowedUsers();
            return;
        }
        if ("notify_follow_user".equals(notification.name) || "notify_unfollow_user".equals(notification.name)) {
            boolean isSuccess = BundleUtils.getBoolean(notification.data, "is_success");
            if (!isSuccess) {
                return;
            }
            // Only digit strings are accepted: "123" becomes id 123, while "u123" or an empty id
            // is ignored.
            String userId = BundleUtils.getString(notification.data, "userId");
            if (TextUtils.isEmpty(userId) || !TextUtils.isDigitsOnly(userId)) {
                return;
            }
            Long id = Long.valueOf(userId);
            boolean isFollow = "notify_follow_user".equals(notification.name);
            // The set is updated even when no conversations are cached, so a later
            // applyFollowFlags still sees this change.
            if (isFollow) {
                followedUserIds.add(id);
            } else {
                followedUserIds.remove(id);
            }
            if (conversations == null) {
                return;
            }
            // Only the single chat whose target is this user gets its follow bit changed.
            ConversationInfo conversation = conversations.findConversation(CHAT_TYPE_SINGLE, userId);
            if (conversation == null) {
                return;
            }
            setFollowFlag(conversation, isFollow);
        }
    }

    /**
     * Returns null when logged out, or the cached event right away and in the same call. Otherwise
     * it subscribes to the store, caches the result, attaches itself as listener and applies
     * follow bits before passing the result on.
     */
    public void queryConversationCenter(final QueryCallback<ConversationEvent> callback) {
        if (!ServiceLocator.getAccountService().isLogin()) {
            ConversationEvent oldConversations = this.conversations;
            this.conversations = null;
            if (oldConversations != null) {
                oldConversations.setListener(null);
            }
            callback.onQueryFinish(null);
            return;
        }
        if (this.conversations != null) {
            callback.onQueryFinish(this.conversations);
            return;
        }
        MessageCenter.getInstance().getConversationStore().subscribeSummaries(new QueryCallback<ConversationEvent>() {
            @Override
            public void onQueryFinish(ConversationEvent result) {
                MessageCenter.getInstance().getConversationStore().reportSummaryShown(result);
                ConversationMessageManager.this.conversations = result;
                if (result != null) {
                    result.setListener(ConversationMessageManager.this);
                    applyFollowFlags(result);
                }
                callback.onQueryFinish(result);
            }
        });
    }

    /**
     * Keeps only single chats that have the follow or special bit. The callback always gets a
     * list, which is empty when logged out or when no conversation qualifies.
     */
    public void queryConversationList(final QueryCallback<List<ConversationInfo>> callback) {
        queryConversationCenter(new QueryCallback<ConversationEvent>() {
            @Override
            public void onQueryFinish(ConversationEvent result) {

                List<ConversationInfo> ret = new ArrayList<ConversationInfo>();
                if (result != null) {
                    for (Object o : result) {
                        ConversationInfo info = (ConversationInfo) o;
                        if (info.getChatType() == CHAT_TYPE_SINGLE && isFlagged(info)) {
                            ret.add(info);
                        }
                    }
                }
                callback.onQueryFinish(ret);
            }
        });
    }

    public void addListener(MessageCallback listener) {
        if (listener != null) {
            // Keys are unique, so adding the same callback twice still registers it once.
            listeners.put(listener, null);
        }
    }

    public void removeListener(MessageCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public boolean isFlagged(ConversationInfo info) {
        return hasFollowFlag(info) || hasSpecialFlag(info);
    }

    public boolean hasFollowFlag(ConversationInfo info) {
        return hasFlag(info, FLAG_FOLLOW);
    }

    public boolean hasSpecialFlag(ConversationInfo info) {
        return hasFlag(info, FLAG_SPECIAL_FOLLOW);
    }

    public void setFollowFlag(ConversationInfo info, boolean isFollow) {
        if (isFollow) {
            addFlag(info, ConversationMessageManager.FLAG_FOLLOW);
        } else {
            removeFlag(info, ConversationMessageManager.FLAG_FOLLOW);
        }
    }

    public void setSpecialFlag(ConversationInfo info, boolean isSpecial) {
        if (isSpecial) {
            addFlag(info, ConversationMessageManager.FLAG_SPECIAL_FOLLOW);
        } else {
            removeFlag(info, ConversationMessageManager.FLAG_SPECIAL_FOLLOW);
        }
    }

    /**
     * Returns false when remoteData is missing or empty, or when "flags" is absent or not an
     * Integer. For example, flags 196608 (65536 + 131072) passes both follow checks, and flags 16
     * passes neither.
     */
    private boolean hasFlag(ConversationInfo info, int flag) {
        if (info == null) {
            return false;
        }
        Map<String, Object> remoteData = info.getRemoteData();
        if (remoteData == null || remoteData.isEmpty()) {
            return false;
        }
        Object flagsValue = remoteData.get("flags");
        int flags = 0;
        if (flagsValue instanceof Integer) {
            flags = (int) flagsValue;
        } else {
            return false;
        }
        return (flags & flag) != 0;
    }

    /**
     * Does nothing when the bit is already set, so the store is not written again. Other bits are
     * kept: flags 16 becomes 16 | 65536 = 65552. A non-Integer "flags" value is replaced by the
     * bit alone. The local map is changed before the store call, and a failed call is only logged.
     */
    private void addFlag(ConversationInfo info, int flag) {
        if (info == null) {
            return;
        }
        if (hasFlag(info, flag)) {
            return;
        }
        Map<String, Object> remoteData = info.getRemoteData();
        if (remoteData == null) {
            remoteData = new HashMap<>();
        }
        int flags = 0;
        Object flagsValue = remoteData.get("flags");
        if (flagsValue instanceof Integer) {
            flags = (int) flagsValue;
        }
        flags |= flag;
        remoteData.put("flags", flags);
        info.setRemoteData(remoteData);
        Map<String, Object> finalRemoteData = remoteData;
        MessageCenter.getInstance().getConversationStore().applyExtra(info.getConversationIdentity(), finalRemoteData, MergeType.REPLACE, new ImResultCallback<Map<String, Object>>() {

            @Override
            public void onResult(Map<String, Object> result) {
                LogFacade.debugObject("ConversationMessageManager modifyConversationRemoteData onSuccess");
            }

            @Override
            public void onError(int code, String message, Object... args) {
                LogFacade.warnObject("ConversationMessageManager modifyConversationRemoteData onFailure " + code + ", " + message);
            }
        });
    }

    /**
     * Clears just the one bit: 65552 & ~65536 leaves 16. Like addFlag, it changes the local map
     * first and only logs a failed store write.
     */
    private void removeFlag(ConversationInfo info, int flag) {
        if (info == null) {
            return;
        }
        if (!hasFlag(info, flag)) {
            return;
        }
        Map<String, Object> remoteData = info.getRemoteData();
        if (remoteData == null) {
            return;
        }
        int flags = 0;
        Object flagsValue = remoteData.get("flags");
        if (flagsValue instanceof Integer) {
            flags = (int) flagsValue;
        }
        if (flags == 0) {
            return;
        }
        flags &= ~flag;
        remoteData.put("flags", flags);
        info.setRemoteData(remoteData);
        Map<String, Object> finalRemoteData = remoteData;
        MessageCenter.getInstance().getConversationStore().applyExtra(info.getConversationIdentity(), finalRemoteData, MergeType.REPLACE, new ImResultCallback<Map<String, Object>>() {

            @Override
            public void onResult(Map<String, Object> result) {
                LogFacade.debugObject("ConversationMessageManager modifyConversationRemoteData onSuccess");
            }

            @Override
            public void onError(int code, String message, Object... args) {
                LogFacade.warnObject("ConversationMessageManager modifyConversationRemoteData onFailure " + code + ", " + message);
            }
        });
    }

    /**
     * Position 1 marks a pinned conversation. setTop writes 1 or 0 the same way.
     */
    public boolean isTop(ConversationInfo info) {
        if (info == null) {
            return false;
        }
        return info.getPosition() == 1;
    }

    public boolean isNoDisturb(ConversationInfo info) {
        if (info == null) {
            return false;
        }
        return info.getRemindType() == 1;
    }

    /**
     * The local position changes at once and is not restored if stickConversation reports an
     * error.
     */
    public void setTop(ConversationInfo info, boolean top) {
        if (info == null) {
            return;
        }
        info.setPosition(top ? 1 : 0);
        MessageCenter.getInstance().getConversationStore().stickConversation(info.getConversationIdentity(), top ? 1 : 0, new ActionCallback() {
            @Override
            public void onSuccess() {
                LogFacade.debugObject("ConversationMessageManager setTopConversation onSuccess");
            }

            @Override
            public void onError(int code, String message, Object... args) {
                LogFacade.warnObject("ConversationMessageManager setTopConversation onFailure " + code + ", " + message);
            }
        });
    }

    /**
     * The local remind type changes at once and is not restored if muteConversation reports an
     * error.
     */
    public void setNoDisturb(ConversationInfo info, boolean noDisturb) {
        if (info == null) {
            return;
        }
        info.setRemindType(noDisturb ? 1 : 0);
        MessageCenter.getInstance().getConversationStore().muteConversation(info.getConversationIdentity(), noDisturb ? 1 : 0, new ActionCallback() {
            @Override
            public void onSuccess() {
                LogFacade.debugObject("ConversationMessageManager setNoDisturbConversation onSuccess");
            }

            @Override
            public void onError(int code, String message, Object... args) {
                LogFacade.warnObject("ConversationMessageManager setNoDisturbConversation onFailure " + code + ", " + message);
            }
        });
    }

    @Override
    public void onCleared(cn.gardero.im.core.entity.ObservableList<ConversationInfo> list) {
        // Every list change passes the whole cached event rather than the changed range, and
        // nothing is sent while no event is cached.
        notifyListeners(conversations);
    }

    @Override
    public void onRemoved(cn.gardero.im.core.entity.ObservableList<ConversationInfo> list, int start, int itemCount) {
        notifyListeners(conversations);
    }

    @Override
    public void onInserted(cn.gardero.im.core.entity.ObservableList<ConversationInfo> list, int start, int itemCount) {
        // 根据关注列表更新这些会话的关注标记
        applyFollowFlags(list);
        // applyFollowFlags walks the whole list, not just the inserted range. Conversations whose
        // bit already matches cause no store write.
        notifyListeners(conversations);
    }

    @Override
    public void onSet(cn.gardero.im.core.entity.ObservableList<ConversationInfo> list, int start, int itemCount) {
        notifyListeners(conversations);
    }

    @Override
    public void onMoved(cn.gardero.im.core.entity.ObservableList<ConversationInfo> list, int start, int newPosition, int itemCount) {
        notifyListeners(conversations);
    }

    private void notifyListeners(ConversationEvent ce) {
        if (ce == null) {
            return;
        }
        // Iterating over a copy lets a callback add or remove listeners during dispatch without
        // breaking the loop.
        HashSet<MessageCallback> callbacks = new HashSet<>(listeners.keySet());
        for (MessageCallback cb : callbacks) {
            cb.onMessage(ce);
        }
    }

    @Override
    public void onAppIntoForeground() {
        // Each return to the foreground fetches the follow list again, so follows made elsewhere
        // are picked up.
        syncFollowedUsers();
    }

    @Override
    public void onAppIntoBackground() {

    }

    private void applyFollowFlags(cn.gardero.im.core.entity.ObservableList<ConversationInfo> list) {
        // Until the first load, followedUserIds may be empty or partial, and applying it would
        // clear real follow marks.
        if (list == null || !followedUsersLoaded) {
            return;
        }
        for (ConversationInfo info : list) {
            if (info == null || info.getChatType() != CHAT_TYPE_SINGLE) {
                continue;
            }
            String userId = info.getTargetId();
            if (TextUtils.isEmpty(userId) || !TextUtils.isDigitsOnly(userId)) {
                continue;
            }
            Long id = Long.valueOf(userId);
            // Sets or clears only the follow bit, and the special bit is left as it is.
            setFollowFlag(info, followedUserIds.contains(id));
        }
    }

    private void syncFollowedUsers() {
        if (!ServiceLocator.getAccountService().isLogin()) {
            // Listeners are told only when the set actually had entries to drop.
            if (!followedUserIds.isEmpty()) {
                followedUserIds.clear();
                notifyListeners(conversations);
            }
            return;
        }
        HttpClient.create().setHost(ChannelHost.NON_CORE)
                .setApiName("/client/1/relation.follow.followUserIdList")
                .execute(new DataResultCallback<UserIdList>() {
                    @Override
                    public void onSuccess(UserIdList obj) {
                        HashSet<Long> ids;
                        // A missing body or list counts as following nobody, which clears every
                        // follow bit.
                        if (obj == null || obj.list == null) {
                            ids = new HashSet<>();
                        } else {
                            ids = new HashSet<>(obj.list);
                        }
                        // An unchanged list after the first load is skipped, so repeated
                        // foreground syncs write nothing to the store.
                        if (followedUsersLoaded && ids.equals(followedUserIds)) {
                            return;
                        }
                        followedUsersLoaded = true;
                        followedUserIds.clear();
                        followedUserIds.addAll(ids);
                        // Stays false when the request fails, so existing marks are left as they
                        // are until a later sync succeeds.
                        applyFollowFlags(conversations);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        LogFacade.warnObject("MessageApiImpl followUserIdList error: " + errorCode + " " + errorMessage);
                    }
                });
    }

    @Keep
    public static class UserIdList {
        public List<Long> list;
    }
}
