package cn.gardero.im.core.conversation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.DraftInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.strategy.MergeType;
import cn.gardero.im.group.UserConfig;

import com.renlaro.app.libraries.channel.ActionCallback;
import com.renlaro.app.libraries.channel.BaseImModule;
import com.renlaro.app.libraries.channel.ChatConstants;
import com.renlaro.app.libraries.channel.ConversationConverter;
import com.renlaro.app.libraries.channel.ConversationIdentityListener;
import com.renlaro.app.libraries.channel.ConversationListener;
import com.renlaro.app.libraries.channel.ConversationTableDao;
import com.renlaro.app.libraries.channel.DraftModule;
import com.renlaro.app.libraries.channel.ImSdk;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.ModuleRegistry;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ImResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.UnreadCountListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 会话模块: the conversation list of the logged-in user, kept in the local conversation table
 * (ModuleRegistry's ConversationLocalManager) and in memory as one ConversationEvent.
 */
public class ConversationModule extends BaseImModule {

    private static final String TAG = "ChatModule#ConversationModule";

    /** Status of a live row; the table reads only these. */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_DELETED = 1;

    /** ConversationTableDao's column bits. */
    private static final long FLAG_UNREAD = 4L;
    private static final long FLAG_POSITION = 8L;
    private static final long FLAG_REMIND = 0x10L;
    private static final long FLAG_STATUS = 0x40L;

    private final Set<ConversationListener> conversationListeners = new CopyOnWriteArraySet<>();
    private final Set<ConversationIdentityListener> watchListeners = new CopyOnWriteArraySet<>();
    private final Set<UnreadCountListener> unreadListeners = new CopyOnWriteArraySet<>();

    /** Removed conversations: the send time of their last message then; a newer one brings one back. */
    private final Map<String, Long> removed = new ConcurrentHashMap<>();

    private DraftModule draftModule;
    private ConversationEvent summaries;
    private ConversationInfo currentConversation;
    /** The open chat as opened, also when it has no conversation yet (a room's chat before its first message). */
    private ConversationIdentity openIdentity;

    public ConversationModule(SdkContext sdkContext) {
        super(sdkContext);
        ModuleRegistry.getInstance().getChatModule().setOwner(this);
    }

    /**
     * The store wrote a conversation's last messages and unread count: the list shows the stored
     * conversation.
     */
    public void onLastMessagesChanged(ConversationInfo stored) {
        ConversationEvent list = loadSummaries();
        ConversationInfo shown = list.findConversation(stored.getChatType(), stored.getTargetId());
        if (shown == null) {
            list.addInfo(stored);
            list.reposition(stored);
            for (ConversationListener listener : conversationListeners) {
                listener.onConversationAdded(stored);
            }
            for (ConversationChangeListener listener : changeListeners()) {
                listener.onConversationAdded(stored);
            }
            if (stored.getUnreadCount() > 0) {
                notifyUnread(stored);
            }
            return;
        }
        boolean unreadChanged = shown.getUnreadCount() != stored.getUnreadCount();
        shown.setLastMessage(stored.getLastMessage());
        shown.setAtUserMessage(stored.getAtUserMessage());
        shown.setModifyTime(stored.getModifyTime());
        shown.setUnreadCount(stored.getUnreadCount());
        list.reposition(shown);
        // A new last message changes the list, not the conversation: the message module takes
        // onConversationUpdated as "read" and would mark the new messages read.
        for (ConversationChangeListener listener : changeListeners()) {
            listener.onSummaryChanged(list);
        }
        if (unreadChanged) {
            notifyUnread(shown);
        }
    }

    public void setDraftModule(DraftModule draftModule) {
        this.draftModule = draftModule;
    }

    public void addConversationListener(ConversationListener listener) {
        registerListener(listener);
    }

    public void addWatchListener(ConversationIdentityListener listener) {
        if (listener != null) {
            watchListeners.add(listener);
        }
    }

    @Override
    public void onKeyValue(String key, String value) {
        super.onKeyValue(key, value);
        // Another user: the list is read again from that user's rows.
        summaries = null;
        currentConversation = null;
        openIdentity = null;
    }

    /**
     * Started after a login: the user's pinned and muted conversations are read back from the server.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A user who logged in while the modules were stopped never reached onKeyValue.
        summaries = null;
        ImSdk.getInstance().getGroupService().getUserConfigs(new DataResultCallback<List<UserConfig>>() {
            @Override
            public void onSuccess(List<UserConfig> configs) {
                for (UserConfig config : configs) {
                    ConversationInfo info = find(config.getTargetType(), config.getTargetId());
                    if (info != null) {
                        info.setPosition(config.getOption().isStick() ? 1 : 0);
                        info.setRemindType(config.getOption().isMute() ? 1 : 0);
                        update(info, FLAG_POSITION | FLAG_REMIND);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ImLog.warn(TAG, "getUserConfigs >> %s %s", code, message);
            }
        });
    }

    private ConversationTableDao getTable() {
        return ModuleRegistry.getInstance().getChatModule().getStore();
    }

    private String getAppUid() {
        return getSdkContext().getUserId();
    }

    /**
     * The list, read from the table on first use.
     */
    private synchronized ConversationEvent loadSummaries() {
        if (summaries == null) {
            summaries = new ConversationEvent(ConversationConverter.toConversationInfosFromEntities(
                    getTable().loadAllConversations(getAppUid())));
        }
        return summaries;
    }

    private ConversationInfo find(int chatType, String targetId) {
        ConversationInfo info = loadSummaries().findConversation(chatType, targetId);
        if (info == null) {
            info = ConversationConverter.toConversationInfoFromEntity(
                    getTable().loadConversation(getAppUid(), chatType, targetId));
        }
        return info;
    }

    private void update(ConversationInfo info, long flags) {
        getTable().updateConversation(ConversationConverter.toConversationEntity(getAppUid(), info), flags);
        loadSummaries().reposition(info);
        for (ConversationListener listener : conversationListeners) {
            listener.onConversationUpdated(info);
        }
    }

    public void subscribeSummaries(QueryCallback<ConversationEvent> callback) {
        callback.onQueryFinish(loadSummaries());
    }

    public void fetchConversationInfo(@ChatType int chatType, String targetId, @NonNull QueryCallback<ConversationInfo> callback) {
        callback.onQueryFinish(find(chatType, targetId));
    }

    /**
     * The conversation, created (and kept) when it does not exist yet: a chat page opened on a new
     * target creates it.
     */
    public void requestConversation(ConversationIdentity conversationId, ImResultCallback<ConversationInfo> callback) {
        ConversationInfo info = find(conversationId.chatType, conversationId.targetId);
        if (info == null) {
            info = new ConversationInfo(conversationId.chatType, conversationId.targetId);
            addConversationInfo(info);
        }
        callback.onResult(info);
    }


    /**
     * Puts the stored draft of the conversation on it.
     */
    public void setConversationDraft(final ConversationIdentity conversationId, final ActionCallback completion) {
        final ConversationInfo info = find(conversationId.chatType, conversationId.targetId);
        if (info == null || draftModule == null) {
            completion.onError(-1, "conversation not found", conversationId);
            return;
        }
        draftModule.loadDraft(conversationId.chatType, conversationId.targetId, new QueryCallback<DraftInfo>() {
            @Override
            public void onQueryFinish(DraftInfo result) {
                info.setDraftInfo(result);
                loadSummaries().reposition(info);
                completion.onSuccess();
            }
        });
    }

    public void resetConversationDraft(ConversationIdentity conversationId, ActionCallback completion) {
        ConversationInfo info = find(conversationId.chatType, conversationId.targetId);
        if (info == null) {
            completion.onError(-1, "conversation not found", conversationId);
            return;
        }
        info.setDraftInfo(null);
        loadSummaries().reposition(info);
        completion.onSuccess();
    }

    public void clearUnreadCount(@ChatType int chatType, String targetId) {
        ConversationInfo info = find(chatType, targetId);
        if (info == null || info.getUnreadCount() == 0) {
            return;
        }
        info.setUnreadCount(0);
        update(info, FLAG_UNREAD);
        notifyUnread(info);
        for (ConversationChangeListener listener : changeListeners()) {
            listener.onUnreadReset(chatType, targetId);
        }
    }

    /**
     * Clears what the conversation shows: its last messages and unread count.
     */
    public void clearAll(@ChatType int chatType, String targetId) {
        ConversationInfo info = find(chatType, targetId);
        if (info == null) {
            return;
        }
        info.setLastMessage(null);
        info.setAtUserMessage(null);
        info.setUnreadCount(0);
        getTable().insertConversation(ConversationConverter.toConversationEntity(getAppUid(), info));
        loadSummaries().reposition(info);
        notifyUnread(info);
    }

    public void removeConversation(@ChatType int chatType, String targetId) {
        remove(chatType, targetId);
    }

    @Deprecated
    public void archiveConversation(@ChatType int chatType, String targetId) {
        remove(chatType, targetId);
    }

    private void remove(int chatType, String targetId) {
        ConversationInfo info = find(chatType, targetId);
        if (info == null) {
            return;
        }
        info.setStatus(STATUS_DELETED);
        removed.put(info.getKey(), info.getLastMessage() == null ? 0L : info.getLastMessage().getSendTime());
        getTable().updateConversation(ConversationConverter.toConversationEntity(getAppUid(), info), FLAG_STATUS);
        loadSummaries().remove(info);
        for (ConversationListener listener : conversationListeners) {
            listener.onConversationRemoved(info);
        }
        if (info.getUnreadCount() > 0) {
            info.setUnreadCount(0);
            notifyUnread(info);
        }
    }

    /**
     * Whether the conversation was removed here and the last message is no newer than it had then
     * (the removal's own update of its last messages, which must not bring it back).
     */
    public boolean staysRemoved(int chatType, String targetId, MessageInfo last) {
        Long time = removed.get(ConversationKeys.buildKey(chatType, targetId));
        return time != null && last.getSendTime() <= time;
    }

    public void joinVisit(int chatType, String targetId, DataResultCallback<ConversationInfo> completion) {
        ConversationIdentity identity = ConversationIdentity.obtain(chatType, targetId);
        for (ConversationIdentityListener listener : watchListeners) {
            listener.onIdentityChanged(identity);
        }
        if (completion != null) {
            completion.onSuccess(find(chatType, targetId));
        }
    }

    public void quitVisit(int chatType, String targetId, DataResultCallback<ConversationInfo> completion) {
        for (ConversationIdentityListener listener : watchListeners) {
            listener.onIdentityCleared();
        }
        if (completion != null) {
            completion.onSuccess(find(chatType, targetId));
        }
    }

    /**
     * The open conversation is kept (also across restarts, by the table) and read.
     */
    public void openConversation(ConversationIdentity conversationId) {
        getTable().saveCurrentConversation(getAppUid(), conversationId);
        currentConversation = find(conversationId.chatType, conversationId.targetId);
        openIdentity = conversationId;
        clearUnreadCount(conversationId.chatType, conversationId.targetId);
    }

    public void closeConversation(ConversationIdentity conversationId) {
        getTable().clearCurrentConversation(getAppUid(), conversationId);
        currentConversation = null;
        openIdentity = null;
    }

    public void markConversationRead(ConversationIdentity conversationId) {
        clearUnreadCount(conversationId.chatType, conversationId.targetId);
    }

    public void deleteConversation(ConversationIdentity conversationId) {
        remove(conversationId.chatType, conversationId.targetId);
    }

    /**
     * Pins the conversation (position 1) or unpins it (0), here and on the server (userConfig.stick).
     */
    public void stickConversation(ConversationIdentity conversationId, @ChatConstants.SetMode int mode, ActionCallback callback) {
        ConversationInfo info = find(conversationId.chatType, conversationId.targetId);
        if (info == null) {
            callback.onError(-1, "conversation not found", conversationId);
            return;
        }
        info.setPosition(mode);
        update(info, FLAG_POSITION);
        ImSdk.getInstance().getGroupService().stickConversation(conversationId.targetId, conversationId.chatType, mode == 1, null);
        callback.onSuccess();
    }

    /**
     * Sets do-not-disturb (remind type 1) or clears it (0), here and on the server (userConfig.mute).
     */
    public void muteConversation(ConversationIdentity conversationId, @ChatConstants.ClearMode int mode, ActionCallback callback) {
        ConversationInfo info = find(conversationId.chatType, conversationId.targetId);
        if (info == null) {
            callback.onError(-1, "conversation not found", conversationId);
            return;
        }
        info.setRemindType(mode);
        update(info, FLAG_REMIND);
        ImSdk.getInstance().getGroupService().muteConversation(conversationId.targetId, conversationId.chatType, mode == 1, null);
        callback.onSuccess();
    }

    /**
     * Merges extra into the conversation's business data (REPLACE: extra becomes the data,
     * DELETE: its keys are removed) and stores it.
     */
    public void applyExtra(ConversationIdentity conversationId, Map<String, Object> extra, MergeType mode, ImResultCallback<Map<String, Object>> callback) {
        ConversationInfo info = find(conversationId.chatType, conversationId.targetId);
        if (info == null) {
            if (callback != null) {
                callback.onError(-1, "conversation not found", conversationId);
            }
            return;
        }
        Map<String, Object> data = info.getRemoteData() == null ? new HashMap<String, Object>() : new HashMap<>(info.getRemoteData());
        if (mode == MergeType.REPLACE) {
            data = new HashMap<>(extra);
        } else if (mode == MergeType.DELETE) {
            data.keySet().removeAll(extra.keySet());
        } else {
            data.putAll(extra);
        }
        info.setRemoteData(data);
        getTable().insertConversation(ConversationConverter.toConversationEntity(getAppUid(), info));
        loadSummaries().reposition(info);
        if (callback != null) {
            callback.onResult(data);
        }
    }

    public void removeExtra(ConversationIdentity conversationId, Map<String, Object> extra, MergeType mode, ImResultCallback<Map<String, Object>> callback) {
        applyExtra(conversationId, extra, MergeType.DELETE, callback);
    }

    public ConversationInfo getCurrentConversation() {
        return currentConversation;
    }

    public ConversationIdentity getOpenIdentity() {
        return openIdentity;
    }

    public int getUnreadTotal() {
        int total = 0;
        for (Object o : loadSummaries()) {
            total += ((ConversationInfo) o).getUnreadCount();
        }
        return total;
    }

    public int queryRemindType(@ChatType int chatType, String targetId) {
        ConversationInfo info = find(chatType, targetId);
        return info == null ? 0 : info.getRemindType();
    }

    public void queryUnreadTotal(@NonNull QueryCallback<Integer> callback) {
        callback.onQueryFinish(getUnreadTotal());
    }

    public void queryUnreadCount(@ChatType int chatType, String targetId, @NonNull QueryCallback<Integer> callback) {
        ConversationInfo info = find(chatType, targetId);
        callback.onQueryFinish(info == null ? 0 : info.getUnreadCount());
    }

    /**
     * Stores the conversation (a new one is added to the list, a known one replaced).
     */
    @Deprecated
    public void addConversationInfo(ConversationInfo conversationInfo) {
        if (conversationInfo == null || TextUtils.isEmpty(conversationInfo.getTargetId())) {
            ImLog.warn(TAG, "addConversationInfo >> invalid conversation: %s", conversationInfo);
            return;
        }
        getTable().insertConversation(ConversationConverter.toConversationEntity(getAppUid(), conversationInfo));
        ConversationEvent list = loadSummaries();
        ConversationInfo old = list.findConversation(conversationInfo.getChatType(), conversationInfo.getTargetId());
        if (old != null) {
            list.remove(old);
        }
        list.addInfo(conversationInfo);
        list.reposition(conversationInfo);
        for (ConversationListener listener : conversationListeners) {
            if (old == null) {
                listener.onConversationAdded(conversationInfo);
            } else {
                listener.onConversationUpdated(conversationInfo);
            }
        }
        for (ConversationChangeListener listener : changeListeners()) {
            if (old == null) {
                listener.onConversationAdded(conversationInfo);
            }
            listener.onSummaryChanged(list);
        }
        notifyUnread(conversationInfo);
    }

    @Deprecated
    public void mergeConversationInfo(ConversationInfo conversationInfo, MergeType mode) {
        ConversationInfo old = find(conversationInfo.getChatType(), conversationInfo.getTargetId());
        if (old != null && mode == MergeType.MERGE) {
            if (conversationInfo.getLastMessage() == null) {
                conversationInfo.setLastMessage(old.getLastMessage());
            }
            if (conversationInfo.getRemoteData() == null) {
                conversationInfo.setRemoteData(old.getRemoteData());
            }
            if (conversationInfo.getLocalData() == null) {
                conversationInfo.setLocalData(old.getLocalData());
            }
        }
        addConversationInfo(conversationInfo);
    }

    public void registerListener(ConversationListener listener) {
        if (listener != null) {
            conversationListeners.add(listener);
        }
    }

    public void unregisterListener(ConversationListener listener) {
        conversationListeners.remove(listener);
    }

    public void registerObserver(UnreadCountListener listener) {
        if (listener != null) {
            unreadListeners.add(listener);
        }
    }

    public void unregisterObserver(UnreadCountListener listener) {
        unreadListeners.remove(listener);
    }

    private void notifyUnread(ConversationInfo info) {
        for (UnreadCountListener listener : unreadListeners) {
            listener.onUnreadCountChanged(info.getChatType(), info.getTargetId(), info.getUnreadCount());
        }
        for (ConversationChangeListener listener : changeListeners()) {
            listener.onUnreadChanged(info.getChatType(), info.getTargetId());
        }
    }

    /**
     * The draft module and the listeners registered with the local conversation store.
     */
    private List<ConversationChangeListener> changeListeners() {
        List<ConversationChangeListener> list = new ArrayList<ConversationChangeListener>(
                ModuleRegistry.getInstance().getChatModule().getListeners());
        if (draftModule != null) {
            list.add(draftModule);
        }
        return list;
    }
}
