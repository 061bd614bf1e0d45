/*
 * Runs one paged history load for a conversation. run either queries the local store through
 * LocalHistoryCallback or, for keys in the owner's joinWatchingConversations, goes straight to the
 * server. requestFromServer registers a RemoteHistoryCallback in the owner's historyRequests under
 * the conversation key and then issues the remote request. notifyHistoryList flattens the page
 * parts, merges them into the cached list, refreshes the conversation's last messages and posts a
 * BusinessNotifyTask. The callbacks share the task's fields, notifyPending above all.
 */
package cn.gardero.im.core.message.model;

import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;

import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 封装历史消息加载流程，涉及本地查询 + 远程请求
 */
class HistoryLoadTask implements Runnable {
    final MessageRepository owner;
    final int chatType;
    final String targetId;
    final int pageSize;
    final String appUid;
    final String lastReadMsgId;
    /**
     * Fetch direction sent to the server. With value 2, requestFromServer anchors on the first
     * message id of a non-empty list, and RemoteHistoryCallback may reset the list status on a
     * short page.
     */
    final int flag;
    final boolean first;
    final long startTime;
    final MessageList cachedList;
    final DataResultCallback<MessageList> callback;
    /**
     * Starts true. LocalHistoryCallback clears it after delivering a first local page, so a later
     * remote success or failure no longer reaches the callback.
     */
    boolean notifyPending;

    HistoryLoadTask(MessageRepository owner, int chatType, String targetId, int pageSize,
                    String appUid, String lastReadMsgId, int flag, boolean first,
                    long startTime, MessageList cachedList, DataResultCallback<MessageList> callback) {
        this.owner = owner;
        this.chatType = chatType;
        this.targetId = targetId;
        this.pageSize = pageSize;
        this.appUid = appUid;
        this.lastReadMsgId = lastReadMsgId;
        this.flag = flag;
        this.first = first;
        this.startTime = startTime;
        this.cachedList = cachedList;
        this.callback = callback;
        this.notifyPending = true;
    }

    @Override
    public void run() {
        if (owner.joinWatchingConversations.contains(ConversationKeys.buildKey(chatType, targetId))) {
            // The fresh empty list makes requestFromServer fall back to lastReadMsgId as the
            // server anchor.
            requestFromServer(new MessageList(chatType, targetId), pageSize);
            ImLog.debug(owner.TAG, "loadMessageListFromHistory >> mJoinWatchingConversations contains %s", targetId);
        } else {
            ImLog.debug(owner.TAG, "loadMessageListFromHistory start");
            owner.localStore.loadMessageHistory(appUid, chatType, targetId, lastReadMsgId, flag, pageSize,
                    new LocalHistoryCallback(this));
        }
    }

    final void requestFromServer(MessageList cachedList, int pageSize) {
        String lastId = lastReadMsgId;
        if (null != cachedList && !cachedList.isEmpty()) {
            lastId = flag == 2 ?
                    cachedList.findFirstMessageId() : cachedList.findLastMessageId();
            ImLog.debug(owner.TAG, "loadMessageListFromHistory >> requestFromServer %s,%d,%d",
                    lastReadMsgId, cachedList.size(), pageSize);
        } else {
            ImLog.debug(owner.TAG, "loadMessageListFromHistory >> requestFromServer %s,null,%d",
                    lastReadMsgId, pageSize);
        }
        String convKey = ConversationKeys.buildKey(chatType, targetId);
        RemoteHistoryCallback remoteCallback = new RemoteHistoryCallback(this, convKey, pageSize, cachedList);
        // The callback is registered before the request goes out. That lets clearConversation drop
        // it and lets RemoteHistoryCallback see that it was dropped.
        synchronized (owner.historyRequests) {
            if (!owner.historyRequests.containsKey(convKey)) {
                owner.historyRequests.put(convKey, new HashSet<>());
            }
            owner.historyRequests.get(convKey).add(remoteCallback);
        }
        owner.getRemoteModel().loadHistoryMessages(chatType, targetId, flag, lastId, pageSize, remoteCallback);
    }

    final void notifyHistoryList(MessageList cachedList, List<? extends List<MessageInfo>> list, boolean notify) {
        List<MessageInfo> uniqueList = new ArrayList<>();
        // 合并
        if (list != null && list.size() > 0) {
            for (List<MessageInfo> messages : list) {
                if (messages == null || messages.isEmpty()) {
                    continue;
                }
                uniqueList.addAll(messages);
            }
        }
        // 有消息时才更新缓存和会话最后消息
        if (!uniqueList.isEmpty()) {
            // Example: parts of 3 and 0 messages leave 3 to sort and merge, and the last-message
            // pair is updated. If every part is null or empty, nothing is merged or stored, but
            // the callback is still posted when notify is true.
            Collections.sort(uniqueList, MessageList.comparator);
            cachedList.mergeMessages(uniqueList);
            owner.localStore.updateConversationLastMessages(appUid, chatType, targetId, owner.getLastMessagePair(cachedList.getWrapped(), null));
        }
        if (notify) {
            owner.post(new BusinessNotifyTask(this, cachedList));
        }
    }
}
