/*
 * Presents one chat API over four internal modules for conversations, messages, drafts and file
 * uploads, forwarding almost every call unchanged to one of them. onCreate builds the modules and
 * wires them together: the draft and conversation modules get references to each other, and the
 * message module both listens to conversation and watch events and keeps a conversation module
 * reference. Lifecycle calls are expected in the order onCreate, onStart/onStop, onDestroy, and
 * each fans out to the modules in the same fixed order. A few calls combine modules (clearAll,
 * openConversation, closeConversation) or only record statistics events (reportSummaryShown,
 * removeMessage).
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.conversation.ConversationModule;
import cn.gardero.im.core.strategy.MergeType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.DraftInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.entity.message.MessageFileData;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.im.core.message.MessageModule;
import cn.gardero.im.core.strategy.MergeType;
import cn.gardero.netadapter.protocal.model.PageResult;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话模块
 */
public class ChatModule extends BaseModule implements ChatApi {

    /**
     * Tag for the log lines written by joinVisit and quitVisit.
     */
    private static final String TAG = "ChatModule#ChatModule";

    /**
     * The four submodule fields are assigned only in onCreate, so any delegating method called
     * before it dereferences null and throws NullPointerException.
     */
    private ConversationModule conversationModule;

    private MessageModule messageModule;

    private DraftModule draftModule;

    private OssFileUploader fileModule;

    /**
     * Guards onStart against starting the submodules twice; onStop clears it so a later onStart
     * starts them again. Volatile so a change made on one thread is visible to others.
     */
    private volatile boolean started = false;

    @Override
    public void onCreate(SdkContext sdkContext) {
        super.onCreate(sdkContext);

        // The shared registry is initialised with the same context before any submodule is
        // constructed.
        ModuleRegistry.getInstance().init(sdkContext);

        this.conversationModule = new ConversationModule(sdkContext);
        this.messageModule      = new MessageModule(sdkContext);
        this.draftModule        = new DraftModule(sdkContext);
        this.fileModule         = new OssFileUploader(sdkContext);

        // Cross-wiring runs only after all four modules exist, because each setter is handed an
        // instance built just above.
        draftModule.setConversationModule(conversationModule);

        conversationModule.setDraftModule(draftModule);

        // Registers messageModule for both conversation and watch events; this happens once here
        // rather than in onStart, so the registration survives stop/start cycles.
        conversationModule.addConversationListener(messageModule);
        conversationModule.addWatchListener(messageModule);

        messageModule.setConversationModule(conversationModule);
    }

    /**
     * Returns the concrete message module built in onCreate, or null if onCreate has not run yet.
     */
    public MessageModule getMessageModule() {
        return messageModule;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A repeated onStart still calls super.onStart() but returns before touching the
        // submodules while started is true.
        if (started) {
            return;
        }
        started = true;

        // 启动 conversation 模块
        conversationModule.onStart();
        // 启动 message 模块
        messageModule.onStart();
        // 启动草稿模块
        draftModule.onStart();
        // 文件上传模块
        fileModule.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared without checking its previous value, so onStop forwards to all four modules even
        // when onStart never ran, and a following onStart restarts them.
        started = false;

        // 停止 conversation 模块
        conversationModule.onStop();
        // 停止 message 模块
        messageModule.onStop();
        // 停止草稿模块
        draftModule.onStop();
        // 文件上传模块
        fileModule.onStop();
    }

    @Override
    public void onDestroy() {
        // Neither checks nor resets started; the modules are destroyed in the same order they are
        // started and stopped.
        super.onDestroy();

        conversationModule.onDestroy();

        messageModule.onDestroy();

        draftModule.onDestroy();

        fileModule.onDestroy();
    }

    /**
     * Most conversation operations below pass their arguments unchanged to conversationModule; the
     * clear calls and open/close also reach messageModule.
     */
    @Override
    public void subscribeSummaries(final QueryCallback<ConversationEvent> select) {
        conversationModule.subscribeSummaries(select);
    }

    /**
     * Lookup by chat type and target id; the result arrives through the non-null QueryCallback
     * rather than a return value.
     */
    @Override
    public void fetchConversationInfo(@cn.gardero.im.core.entity.ChatType int chatType,
                                      String targetId,
                                      @NonNull final QueryCallback<ConversationInfo> callback) {
        conversationModule.fetchConversationInfo(chatType, targetId, callback);
    }

    @Override
    public void requestConversation(ConversationIdentity conversationId, ImResultCallback<ConversationInfo> callback) {
        conversationModule.requestConversation(conversationId, callback);
    }

    /**
     * Set and reset both take a ConversationIdentity and report through an ActionCallback, which
     * has no result value.
     */
    @Override
    public void setConversationDraft(ConversationIdentity conversationId, ActionCallback completion) {
        conversationModule.setConversationDraft(conversationId, completion);
    }

    @Override
    public void resetConversationDraft(ConversationIdentity conversationId, ActionCallback completion) {
        conversationModule.resetConversationDraft(conversationId, completion);
    }

    @Override
    public void clearUnreadCount(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        conversationModule.clearUnreadCount(chatType, targetId);
    }

    /**
     * Although it acts on a conversation, this goes only to messageModule; clearAll makes the same
     * call and then also clears conversation state.
     */
    @Override
    public void clearConversation(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        messageModule.clearConversation(chatType, targetId);
    }

    /**
     * Goes to the message module (its clearMessages), not the conversation module's
     * removeConversation.
     */
    @Deprecated
    @Override
    public void clearMessages(int chatType, String targetId) {
        messageModule.clearMessages(chatType, targetId);
    }

    /**
     * Clears the target's messages through messageModule first, then calls
     * conversationModule.clearAll with the same chat type and target id; neither step reports
     * completion to the caller.
     */
    @Override
    public void clearAll(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        messageModule.clearConversation(chatType, targetId);
        conversationModule.clearAll(chatType, targetId);
    }

    @Override
    public void removeConversation(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        conversationModule.removeConversation(chatType, targetId);
    }

    /**
     * Deprecated but still forwarded, so existing callers keep the same behaviour.
     */
    @Deprecated
    @Override
    public void archiveConversation(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        conversationModule.archiveConversation(chatType, targetId);
    }

    /**
     * Logs chat type and target under TAG, then hands the completion callback to the conversation
     * module untouched; quitVisit below follows the same pattern.
     */
    @Override
    public void joinVisit(int chatType, String targetId, DataResultCallback<ConversationInfo> completion) {
        ImLog.info(TAG, "joinWatchingConversation >> %s %s", chatType, targetId);
        conversationModule.joinVisit(chatType, targetId, completion);
    }

    @Override
    public void quitVisit(int chatType, String targetId, DataResultCallback<ConversationInfo> completion) {
        ImLog.info(TAG, "quitWatchingConversation >> %s %s", chatType, targetId);
        conversationModule.quitVisit(chatType, targetId, completion);
    }

    /**
     * Opens in conversationModule first, then has messageModule retain the same identity;
     * closeConversation undoes both in the same order.
     */
    @Override
    public void openConversation(ConversationIdentity conversationId) {
        conversationModule.openConversation(conversationId);
        messageModule.retainConversation(conversationId);
        int chatType = conversationId.chatType;
        String targetId = conversationId.targetId;
        // The chat_show stat is skipped when chatType is 0 or targetId is null or empty, but the
        // open and retain above have already run by then.
        if (chatType == 0 || TextUtils.isEmpty(targetId)) {
            return;
        }
        // Example: chatType 1 and targetId "u42" give the map {chat_type="1", target_id="u42"},
        // committed as a chat_show event via commitAd.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("chat_type", String.valueOf(chatType));
        map.put("target_id", targetId);
        BizLogBuilder.forStat("chat_show").putMap(map).commitAd();
    }

    @Override
    public void closeConversation(ConversationIdentity conversationId) {
        // Mirrors openConversation: the conversation module closes first, then messageModule
        // releases what it retained.
        conversationModule.closeConversation(conversationId);
        messageModule.releaseConversation(conversationId);
    }

    @Override
    public void markConversationRead(ConversationIdentity conversationId) {
        conversationModule.markConversationRead(conversationId);
    }

    @Override
    public void deleteConversation(ConversationIdentity conversationId) {
        conversationModule.deleteConversation(conversationId);
    }

    /**
     * mode is an int tagged with SetMode, so 1 pins the conversation and 0 unpins it; the result
     * comes back through the ActionCallback.
     */
    @Override
    public void stickConversation(ConversationIdentity conversationId, @ChatConstants.SetMode int mode, ActionCallback callback) {
        conversationModule.stickConversation(conversationId, mode, callback);
    }

    /**
     * mode is tagged with ClearMode (on is 1, off is 0) and is passed through as-is.
     */
    @Override
    public void muteConversation(ConversationIdentity conversationId, @ChatConstants.ClearMode int mode, ActionCallback callback) {
        conversationModule.muteConversation(conversationId, mode, callback);
    }

    /**
     * The MergeType decides how the given extra map is combined; the callback receives a
     * Map<String, Object> from the conversation module, and removeExtra below takes the same
     * arguments.
     */
    @Override
    public void applyExtra(ConversationIdentity conversationId, Map<String, Object> extra, MergeType mode, ImResultCallback<Map<String, Object>> callback) {
        conversationModule.applyExtra(conversationId, extra, mode, callback);
    }

    @Override
    public void removeExtra(ConversationIdentity conversationId, Map<String, Object> extra, MergeType mode, ImResultCallback<Map<String, Object>> callback) {
        conversationModule.removeExtra(conversationId, extra, mode, callback);
    }

    /**
     * Synchronous reads of the conversation module's current state, returned without a callback.
     */
    @Override
    public ConversationInfo getCurrentConversation() {
        return conversationModule.getCurrentConversation();
    }

    @Override
    public ConversationIdentity getOpenIdentity() {
        return conversationModule.getOpenIdentity();
    }

    /**
     * Returns the count synchronously, while queryUnreadTotal below delivers it through a
     * callback.
     */
    @Override
    public int getUnreadTotal() {
        return conversationModule.getUnreadTotal();
    }

    @Override
    public int queryRemindType(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        return conversationModule.queryRemindType(chatType, targetId);
    }

    @Override
    public void queryUnreadTotal(@NonNull QueryCallback<Integer> callback) {
        conversationModule.queryUnreadTotal(callback);
    }

    @Override
    public void queryUnreadCount(@cn.gardero.im.core.entity.ChatType int chatType, String targetId, @NonNull QueryCallback<Integer> callback) {
        conversationModule.queryUnreadCount(chatType, targetId, callback);
    }

    /**
     * Deprecated write paths that still forward directly to the conversation module.
     */
    @Deprecated
    @Override
    public void addConversationInfo(ConversationInfo conversationInfo) {
        conversationModule.addConversationInfo(conversationInfo);
    }

    @Deprecated
    @Override
    public void mergeConversationInfo(ConversationInfo conversationInfo, MergeType mode) {
        conversationModule.mergeConversationInfo(conversationInfo, mode);
    }

    /**
     * ConversationListener registrations and UnreadCountListener observers are separate lists kept
     * by the conversation module.
     */
    @Override
    public void registerListener(ConversationListener listener) {
        conversationModule.registerListener(listener);
    }

    @Override
    public void unregisterListener(ConversationListener listener) {
        conversationModule.unregisterListener(listener);
    }

    @Override
    public void registerObserver(UnreadCountListener listener) {
        conversationModule.registerObserver(listener);
    }

    @Override
    public void unregisterObserver(UnreadCountListener listener) {
        conversationModule.unregisterObserver(listener);
    }

    /**
     * Uses the event's cache key as k6 and logs how long since its last update; cost_time is only
     * meaningful when that time came from SystemClock.uptimeMillis(). Example: uptime 12500 and
     * last update 12000 give cost_time "500".
     */
    @Override
    public void reportSummaryShown(ConversationEvent event) {
        String id = event.getCacheKey();
        long startTime = event.getLastUpdateTime();
        BizLogBuilder.forStat("shown_conversation")
                .put("k6", id)
                .put("cost_time", String.valueOf(SystemClock.uptimeMillis() - startTime))
                .commit();
    }

    /**
     * Message sending, recall, storage and query calls below go straight to messageModule with
     * arguments unchanged.
     */
    @Override
    public void sendMessage(MessageInfo message, MessageStatusListener listener) {
        messageModule.sendMessage(message, listener);
    }

    /**
     * The WithCallback variants add a MessageSendHandler alongside the status listener;
     * revokeMessageWithCallback follows the same shape.
     */
    @Override
    public void sendMessageWithCallback(MessageInfo message, MessageStatusListener listener, MessageSendHandler callback) {
        messageModule.sendMessageWithCallback(message, listener, callback);
    }

    @Override
    public void revokeMessage(MessageInfo recall, MessageStatusListener listener) {
        messageModule.revokeMessage(recall, listener);
    }

    @Override
    public void revokeMessageWithCallback(MessageInfo recall, MessageStatusListener listener, MessageSendHandler callback) {
        messageModule.revokeMessageWithCallback(recall, listener, callback);
    }

    @Override
    public void updateMessages(@NonNull List<MessageInfo> messages) {
        messageModule.updateMessages(messages);
    }

    @Override
    public void insertMessage(@NonNull MessageInfo message) {
        messageModule.insertMessage(message);
    }

    @Override
    public void insertMessageWithCallback(@NonNull MessageInfo message, MessageSendHandler callback) {
        messageModule.insertMessageWithCallback(message, callback);
    }

    @Override
    public void insertMessages(@NonNull Collection<MessageInfo> messages) {
        messageModule.insertMessages(messages);
    }

    /**
     * The Merged variants carry a MergeType telling the message module how incoming messages
     * combine with stored ones.
     */
    @Override
    public void insertMessagesMerged(Collection<MessageInfo> messages, MergeType mergeMode) {
        messageModule.insertMessagesMerged(messages, mergeMode);
    }

    @Override
    public void removeMessages(@NonNull List<MessageInfo> messages) {
        messageModule.removeMessages(messages);
    }

    @Override
    public void updateMessagesMerged(@NonNull List<MessageInfo> batch, MergeType mergeMode) {
        messageModule.updateMessagesMerged(batch, mergeMode);
    }

    /**
     * The fetch and query variants differ only in paging arguments (cursor, index, key, size) and
     * callback type; none are validated here.
     */
    @Override
    public void fetchMessages(@cn.gardero.im.core.entity.ChatType int chatType, String targetId, int cursor, @NonNull QueryCallback<MessageList> callback) {
        messageModule.fetchMessages(chatType, targetId, cursor, callback);
    }

    @Override
    public void fetchMessagesByTargetIndex(@cn.gardero.im.core.entity.ChatType int chatType, String targetId, int index, int pageSize, @NonNull QueryCallback<MessageList> callback) {
        messageModule.fetchMessagesByTargetIndex(chatType, targetId, index, pageSize, callback);
    }

    @Override
    public void fetchMessagesAround(@NonNull MessageList list, int mode, @NonNull QueryCallback<MessageList> callback) {
        messageModule.fetchMessagesAround(list, mode, callback);
    }

    @Override
    public void fetchMessagePage(@cn.gardero.im.core.entity.ChatType int chatType, String targetId, int cursor, int key, int size, @NonNull QueryCallback<List<MessageInfo>> callback) {
        messageModule.fetchMessagePage(chatType, targetId, cursor, key, size, callback);
    }

    @Override
    public void fetchMessageResult(int chatType, String targetId, String mode, int cursor, int key, @NonNull DataResultCallback<MessageList> callback) {
        messageModule.fetchMessageResult(chatType, targetId, mode, cursor, key, callback);
    }

    @Override
    public void fetchPagedMessages(int chatType, String targetId, int cursor, String key, int size, DataResultCallback<PageResult<MessageInfo>> callback) {
        messageModule.fetchPagedMessages(chatType, targetId, cursor, key, size, callback);
    }

    @Override
    public void queryLatestMessages(@cn.gardero.im.core.entity.ChatType int chatType, String targetId,
                                    int from, int size,
                                    @NonNull QueryCallback<List<MessageInfo>> callback) {
        messageModule.queryLatestMessages(chatType, targetId, from, size, callback);
    }

    @Override
    public void fetchMessagesByDataTypes(@cn.gardero.im.core.entity.ChatType int chatType, String targetId,
                                    String[] dataTypes,
                                    int cursor, int key,
                                    @NonNull QueryCallback<List<MessageInfo>> callback) {
        messageModule.fetchMessagesByDataTypes(chatType, targetId, dataTypes, cursor, key, callback);
    }

    @Override
    public void fetchMessagesBySender(@cn.gardero.im.core.entity.ChatType int chatType, String targetId,
                                   String senderId, int mode, int cursor,
                                   @NonNull QueryCallback<List<MessageInfo>> callback) {
        messageModule.fetchMessagesBySender(chatType, targetId, senderId, mode, cursor, callback);
    }

    @Override
    public void fetchMessagesByFlagsAndStates(int chatType, String targetId,
                                   int flags, int[] dataStates, int startIndex, int pageSize,
                                   @NonNull QueryCallback<List<MessageInfo>> callback) {
        messageModule.fetchMessagesByFlagsAndStates(chatType, targetId, flags, dataStates, startIndex, pageSize, callback);
    }

    // query message detail
    @Override
    public void queryMessageDetail(int chatType, String key,
                                   @NonNull QueryCallback<MessageInfo> callback) {
        messageModule.queryMessageDetail(chatType, key, callback);
    }

    /**
     * Takes targetId before chatType, unlike most neighbours, and forwards them in that same
     * order.
     */
    @Override
    public void fetchMessagePair(String targetId, int chatType, String key, final DataResultCallback<Pair<MessageInfo, MessageInfo>> callback) {
        messageModule.fetchMessagePair(targetId, chatType, key, callback);
    }

    @Override
    public void fetchRecalledMessages(@cn.gardero.im.core.entity.ChatType int chatType, List<String> ids, DataResultCallback<RecallMessageResult> callback) {
        messageModule.fetchRecalledMessages(chatType, ids, callback);
    }

    /**
     * The varargs keys arrive as an array and are passed on as one; calling with no keys passes an
     * empty array.
     */
    @Override
    public void deleteConversationMessages(int chatType, String... keys) {
        messageModule.deleteConversationMessages(chatType, keys);
    }

    @Override
    public void markMessagesRead(List<MessageInfo> messages) {
        messageModule.markMessagesRead(messages);
    }

    @Override
    public void fetchTopicMessages(String type, int chatType, int cursor, DataResultCallback<TopicMessageDetail> callback) {
        messageModule.fetchTopicMessages(type, chatType, cursor, callback);
    }

    @Override
    public void markIndexRangeAsRead(@cn.gardero.im.core.entity.ChatType int chatType, String targetId, int cursor, int key) {
        messageModule.markIndexRangeAsRead(chatType, targetId, cursor, key);
    }

    @Override
    public void updateMessageStates(@NonNull List<MessageInfo> messages) {
        messageModule.updateMessageStates(messages);
    }

    /**
     * Attribute add and remove take identical argument lists; only the callback may be null.
     */
    @Override
    public void addMessageAttribute(@NonNull String type,
                              @NonNull MessageInfo data,
                              boolean sign,
                              @NonNull String path,
                              @NonNull String token,
                              @NonNull String endpoint,
                              @Nullable DataResultCallback<String> callback) {
        messageModule.addMessageAttribute(type, data, sign, path, token, endpoint, callback);
    }

    @Override
    public void removeMessageAttribute(@NonNull String type,
                                @NonNull MessageInfo data,
                                boolean sign,
                                @NonNull String path,
                                @NonNull String token,
                                @NonNull String endpoint,
                                @Nullable DataResultCallback<String> callback) {
        messageModule.removeMessageAttribute(type, data, sign, path, token, endpoint, callback);
    }

    @Override
    public long getSyncTime() {
        return messageModule.getSyncTime();
    }

    @Override
    public void queryMessageCount(@NonNull MessageInfo msg, @Nullable DataResultCallback<Long> callback) {
        messageModule.queryMessageCount(msg, callback);
    }

    @Override
    public void fetchMessagesSince(String targetId, long msgId, @Nullable DataResultCallback<List<MessageInfo>> callback) {
        messageModule.fetchMessagesSince(targetId, msgId, callback);
    }

    @Override
    public void fetchRemoteMessage(String appUid, int chatType, String targetId, int limit,
                                   long beginTime, String beginKey,
                                   long endTime, long endId,
                                   DataResultCallback<MessageList> callback) {
        messageModule.fetchRemoteMessage(appUid, chatType, targetId, limit, beginTime, beginKey, endTime, endId, callback);
    }

    @Override
    public void deleteMessageByKey(String appUid, int chatType, String targetId) {
        messageModule.deleteMessageByKey(appUid, chatType, targetId);
    }

    /**
     * addCallback takes this package's MessageListener, while addListener below takes the core
     * library's MessageListener; both are registered with messageModule.
     */
    @Override
    public void addCallback(@NonNull MessageListener callback) {
        messageModule.addCallback(callback);
    }

    @Override
    public void removeCallback(@NonNull MessageListener callback) {
        messageModule.removeCallback(callback);
    }

    @Override
    public void addListener(cn.gardero.im.core.message.MessageListener listener) {
        messageModule.addListener(listener);
    }

    @Override
    public void removeListener(cn.gardero.im.core.message.MessageListener callback) {
        messageModule.removeListener(callback);
    }

    /**
     * Only records a shown_message stat built from the message's own stat map; nothing here calls
     * the message module.
     */
    @Override
    public void removeMessage(MessageInfo message) {
        Map<String, String> map = message.buildStatMap();
        long costTime = 0;
        // costTime stays 0 unless a positive start time was recorded; e.g. start 3000 and uptime
        // 3450 give k2 "450".
        if (message.getStartTime() > 0) {
            costTime = SystemClock.uptimeMillis() - message.getStartTime();
        }
        BizLogBuilder.forStat("shown_message")
                .put("module", "message")
                .putMap(map)
                .put("k2", "" + costTime)
                .put("k3", message.isReceived())
                .commit();
    }

    /**
     * Draft saves, deletes and loads go to draftModule, which was wired to the conversation module
     * in onCreate.
     */
    @Override
    public void saveDraft(DraftInfo draft) {
        draftModule.saveDraft(draft);
    }

    @Override
    public void deleteDraft(DraftInfo draft) {
        draftModule.deleteDraft(draft);
    }

    @Override
    public void deleteDraftByTarget(@cn.gardero.im.core.entity.ChatType int chatType, String targetId) {
        draftModule.deleteDraftByTarget(chatType, targetId);
    }

    @Override
    public void loadDraft(@cn.gardero.im.core.entity.ChatType int chatType, String targetId, @NonNull QueryCallback<DraftInfo> callback) {
        draftModule.loadDraft(chatType, targetId, callback);
    }

    /**
     * File upload calls go to fileModule; the overloads with an extra string pass it along with
     * the file or list.
     */
    @Override
    public OssUploader getOssClient() {
        return fileModule.getOssClient();
    }

    @Override
    public String buildRemotePath(File file) {
        return fileModule.buildRemotePath(file);
    }

    @Override
    public void uploadMessageFile(MessageFileData data, FileTransferListener callback) {
        fileModule.uploadMessageFile(data, callback);
    }

    @Override
    public void uploadFile(File file, FileTransferListener callback) {
        fileModule.uploadFile(file, callback);
    }

    @Override
    public void uploadFile(File file, String extra, FileTransferListener callback) {
        fileModule.uploadFile(file, extra, callback);
    }

    @Override
    public void uploadFiles(List<File> files, FileTransferListener callback) {
        fileModule.uploadFiles(files, callback);
    }

    @Override
    public void uploadFiles(List<File> files, String extra, FileTransferListener callback) {
        fileModule.uploadFiles(files, extra, callback);
    }
}
