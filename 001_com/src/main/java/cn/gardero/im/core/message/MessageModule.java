/*
 * Stores, queries and dispatches chat messages for the SDK. It implements the message store API by
 * forwarding nearly every save, query, update and delete to a MessageDispatcher, usually passing
 * the current user id as owner key. Pushed messages arrive through the broker listener callbacks.
 * While offline loading is flagged they wait in pendingMessages and are merged into the last page
 * of offline results. Channel status and network-error listeners start an offline refresh, which
 * syncs the active conversation if there is one and then pages through offline commands and
 * dispatches them to the channel. The module also counts references to open conversations and fans
 * events out to registered MessageListeners. messageDao and messageSyncer stay null until onCreate
 * runs, so forwarding calls made before then throw NullPointerException.
 */
package cn.gardero.im.core.message;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.channel.ChannelErrorListener;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.ChannelStatusListener;
import cn.gardero.im.channel.ImChannel;
import cn.gardero.im.channel.exception.ChannelException;
import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.conversation.ConversationChangeListener;
import cn.gardero.im.core.conversation.ConversationModule;
import cn.gardero.im.core.strategy.MergeType;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageDirection;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.im.core.message.model.OfflineCommand;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.CollectionUtils;
import com.renlaro.app.libraries.channel.CommandChannel;
import com.renlaro.app.libraries.channel.ConversationIdentityListener;
import com.renlaro.app.libraries.channel.ChatMessageBroker;
import com.renlaro.app.libraries.channel.BaseImModule;
import com.renlaro.app.libraries.channel.ImErrorCode;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.MessageBroker;
import com.renlaro.app.libraries.channel.MessageListener;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.ModuleManager;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServerHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Acts as the broker's listener and as a conversation and identity listener, so most entry points
 * below are thin forwards to messageDao.
 */
public class MessageModule extends BaseImModule implements ConversationChangeListener, MessageStore,
        ConversationIdentityListener, MessageBroker.BrokerListener {

    private static final String TAG = "ChatModule#MessageModule";
    /**
     * 消息回调
     */
    private Set<MessageListener> messageListeners = new CopyOnWriteArraySet<>();

    /**
     * Created in onCreate with this module as its argument. Storage, queries, sending and
     * conversation callbacks are all delegated to it.
     */
    private MessageDispatcher messageDao;

    private ConversationModule conversationModule;
    /**
     * Built in onCreate with this module as its listener, so its packets and messages come back
     * through onPacket and onMessage. onStart starts it.
     */
    private MessageBroker messageSyncer;
    /**
     * Handles the recall and update command types registered on the command channel in onCreate,
     * and shares messageDao with this module.
     */
    private MessageCommandDispatcher syncCommandHandler;

    //  for the monitor of performance【消息端到端耗时统计】
    private long startTime = 0L;
    /**
     * Changed only through setSyncTime and read back by getSyncTime.
     */
    private long syncTime = 0L;
    // 活跃会话列表
    public final Map<ConversationIdentity, Integer> conversationRefCounts = new HashMap<>();

    /**
     * Together with targetId, selects the conversation that refreshOfflineMessages syncs before
     * fetching commands. A chatType of 0 or an empty targetId means there is no such conversation.
     */
    @ChatType
    private int chatType;
    @Nullable
    private String targetId;

    // 是否正在加载离线消息
    private volatile boolean loadingOffline;

    // 离线消息下，实时收到的消息列表，待离线消息全部拉取完毕后，添加到数据库
    private List<MessageInfo> pendingMessages = new CopyOnWriteArrayList<>();

    /**
     * Only hands the context to the base class. The broker, the dispatcher and the channel
     * listeners are created later, in onCreate.
     */
    public MessageModule(SdkContext sdkContext) {
        super(sdkContext);
    }

    public MessageBroker getMessageSyncer() {
        return messageSyncer;
    }

    /**
     * Increments the conversation's count: an absent identity defaults to 0 and is stored as 1.
     * The key comes from ConversationIdentity.obtain while the lookup uses the passed identity, so
     * the two must compare equal for counts to accumulate.
     */
    public void retainConversation(ConversationIdentity identity) {
        synchronized (conversationRefCounts) {
            ConversationIdentity copy = ConversationIdentity.obtain(identity);
            conversationRefCounts.put(copy, CollectionUtils.getOrDefault(conversationRefCounts, identity, 0) + 1);
        }
    }

    /**
     * Decrements the count and ignores identities that were never retained. For example, after two
     * retains the first release leaves 1, and the second removes the entry and clears the
     * conversation's unread state.
     */
    public void releaseConversation(ConversationIdentity identity) {
        synchronized (conversationRefCounts) {
            if (conversationRefCounts.containsKey(identity)) {
                int count = conversationRefCounts.get(identity) - 1;
                // The last holder has released, so the entry is dropped rather than kept at 0. The
                // unread reset happens while the map lock is still held.
                if (count == 0) {
                    conversationRefCounts.remove(identity);
                    // 清除该会话未读消息数
                    messageDao.markConversationRead(identity);
                } else {
                    conversationRefCounts.put(identity, count);
                }
            }
        }
    }

    /**
     * Wall-clock milliseconds taken when onStart first ran; 0 before that.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setConversationModule(ConversationModule conversationModule) {
        this.conversationModule = conversationModule;
    }

    @Override
    public long getSyncTime() {
        return syncTime;
    }

    /**
     * 获取消息个数
     */
    @Override
    public void queryMessageCount(@NonNull MessageInfo messageInfo, @Nullable final DataResultCallback<Long> resultCallback) {
        messageDao.getMsgCount(messageInfo, resultCallback);
    }

    /**
     * 查排序时间排序后大于指定时间的数据
     */
    @Override
    public void fetchMessagesSince(final String ownerKey, long since, @Nullable final DataResultCallback<List<MessageInfo>> callback) {
        // Uses the ownerKey argument as given, whereas most methods here substitute the current
        // user id.
        messageDao.getMessagesSince(ownerKey, since, callback);
    }

    @Override
    public void fetchRemoteMessage(String ownerKey, int chatType, String targetId, int limit, long afterTime, String messageId, long fromSequence, long toSequence, DataResultCallback<MessageList> callback) {
        // Forwards every anchor argument unchanged, together with the caller's ownerKey.
        messageDao.loadMessagesByAnchor(ownerKey, chatType, targetId, limit, afterTime, messageId, fromSequence, toSequence, callback);
    }

    @Override
    public void deleteMessageByKey(String ownerKey, int chatType, String targetId) {
        // Deletes by the caller's ownerKey and conversation key, not by the current user id.
        messageDao.deleteConversationMessages(ownerKey, chatType, targetId);
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public void onCreate(SdkContext sdkContext) {
        // The base class runs first, then the broker gets its listener before the dispatcher and
        // the command handler are created, because the command handler needs messageDao.
        super.onCreate(sdkContext);

        messageSyncer = new ChatMessageBroker();
        // Routes the broker's packets and messages back into onPacket and onMessage.
        messageSyncer.setListener(this);

        // Must be assigned before the command handler below, which receives this instance.
        messageDao = new MessageDispatcher(this);

        // 监听连接状态变化
        ModuleManager.get(ImChannel.class).addHandler(new ChannelStatusListener() {
            @Override
            public void onStatusChanged(ChannelStatus oldStatus, ChannelStatus newStatus, String reason) {
                // Only a transition into WORKING triggers a refresh, so each reconnect re-syncs
                // offline commands; other status changes are ignored.
                if (newStatus == ChannelStatus.WORKING) {
                    MessageModule.this.refreshOfflineMessages();
                }
            }
        });

        // 监听通道网络问题
        ModuleManager.get(ImChannel.class).addNetworkListener(new ChannelErrorListener() {
            @Override
            public void onError(int errorCode, String errorMsg, @Nullable ChannelException error) {
                // Only error code 598 triggers a refresh; every other channel error is ignored
                // here.
                if (errorCode == 598) {
                    MessageModule.this.refreshOfflineMessages();
                }
            }
        });

        // 注册消息撤回、消息更新命令的处理
        syncCommandHandler = new MessageCommandDispatcher(this.getSdkContext(), messageDao);
        // A single handler receives all three command types, and it works on the same dispatcher
        // as the rest of the module.
        ModuleManager.get(CommandChannel.class).addListeners(new String[]{
                "cmd_back_msg",
                "cmd_update_msg",
                "cmd_internal_update_msg"
        }, syncCommandHandler);
    }

    /**
     * If a conversation is active, its messages are queried first and the offline command fetch is
     * chained after that query. Otherwise commands are fetched at once.
     */
    private void refreshOfflineMessages() {
        // 有当前会话时先同步该会话消息，再拉取离线命令
        if (this.chatType != 0 && !TextUtils.isEmpty(this.targetId)) {
            messageDao.queryConversationMessages(this.getSdkContext().getUserId(), this.chatType, this.targetId,
                    new DataResultCallback<MessageList>() {
                        @Override
                        public void onSuccess(MessageList data) {
                            // Commands are fetched on success and on failure alike, so a failed
                            // conversation sync does not block command processing.
                            fetchOfflineCommands(MessageModule.this.getSdkContext().getUserId());
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            fetchOfflineCommands(MessageModule.this.getSdkContext().getUserId());
                        }
                    });
        } else {
            // With no active conversation there is nothing to sync first.
            fetchOfflineCommands(this.getSdkContext().getUserId());
        }
    }

    @Override
    public void onStart() {
        // Makes repeated starts no-ops, so the broker is started and startTime recorded only once.
        if (hasStart()) {
            return;
        }
        super.onStart();
        // Starts the broker created in onCreate; calling onStart before onCreate throws
        // NullPointerException here.
        getMessageSyncer().start();

        // Wall-clock time, unlike the per-message start time, which uses uptimeMillis.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onKeyValue(String ownerKey, String userId) {
        // Adds nothing beyond the base implementation.
        super.onKeyValue(ownerKey, userId);
    }

    @Override
    public void onPacket(MessageBroker.Packet packet) {
        // Raw broker packets go straight to the dispatcher; only decoded messages pass through
        // onMessage.
        messageDao.onMessageEvent(packet);
    }

    @Override
    public synchronized void onMessage(MessageInfo info) {
        // Marks the message as pushed and stamps it with uptimeMillis. removeMessage later
        // subtracts this stamp to report display latency.
        info.setFrom("push");
        info.setStartTime(SystemClock.uptimeMillis());

        ImLog.info(TAG, "onReceiveMessage >> mIsLoadingOfflineMessage: %s size: %s", loadingOffline, pendingMessages != null ? pendingMessages.size() : 0);
        // During offline loading, saving is deferred so that these messages are written after the
        // offline pages.
        if (loadingOffline) {
            pendingMessages.add(info);
        } else {
            // Leftover queued messages are flushed together with the new one in arrival order. For
            // example, 2 queued plus 1 new gives one replaceMessages call with 3 messages, and the
            // queue ends empty.
            if (!pendingMessages.isEmpty()) {
                List<MessageInfo> list = new ArrayList<>(pendingMessages);
                list.add(info);
                pendingMessages.clear();
                messageDao.replaceMessages(getSdkContext().getUserId(), list);
            } else {
                // 缓存中没有待插入消息，直接保存消息
                messageDao.replaceMessage(getSdkContext().getUserId(), info);
            }
        }
    }

    /**
     * 处理分页拉取到的离线消息，最后一页时拉取离线命令并合并缓存的实时消息
     */
    public synchronized void onReceiveOfflineMessages(String ownerKey, @NonNull PageResult<? extends MessageInfo> result, long costTime) {
        // Subtracts costTime from the current wall-clock time, so costTime is expected to be a
        // start timestamp rather than a duration.
        ImLog.info(TAG, "onReceiveOfflineMessages >> %s costTime: %s", result.getList() == null ? 0 : result.getList().size(), System.currentTimeMillis() - costTime);
        List<MessageInfo> answers = new ArrayList<>();
        if (result.getList() != null) answers.addAll(result.getList());
        // A missing page descriptor is treated the same as a page with no next page.
        if (result.getPage() == null || !result.getPage().hasNext()) {
            // 查询离线消息完毕，拉取离线命令
            fetchOfflineCommands(ownerKey);
            // 结束离线加载，合并缓存的实时消息
            loadingOffline = false;
            // Queued push messages are appended after the offline ones. For example, a final page
            // of 3 plus 2 queued gives one write of 5 messages, with the offline messages first.
            answers.addAll(pendingMessages);

            if (!pendingMessages.isEmpty()) {
                pendingMessages.clear();
            }
        }

        // Skips the write when the page is empty and nothing was queued.
        if (!answers.isEmpty()) {
            messageDao.replaceMessages(ownerKey, answers);
        }
    }

    /**
     * Pages through offline commands with the same callback instance and collects them all before
     * dispatching. A failure dispatches whatever was collected so far.
     */
    public void fetchOfflineCommands(final String ownerKey) {
        // Lives across every page request. Copy-on-write, because callbacks may run on threads
        // other than the caller's.
        final List<OfflineCommand> commands = new CopyOnWriteArrayList<>();
        NetClient.getInstance().requestAsync(new HttpClient("cs/app/imMsg.listOfflineCmd").setHost(ServerHost.HOST_IM_BIZ), new DataResultCallback<PageResult<OfflineCommand>>() {
            @Override
            public void onSuccess(PageResult<OfflineCommand> response) {
                if (response.getList() != null) commands.addAll(response.getList());

                // A missing page descriptor or the absence of a next page ends paging and
                // dispatches all collected commands at once.
                if (response.getPage() == null || !response.getPage().hasNext()) {
                    dispatchCommands(commands);
                } else {
                    // Reuses this callback, so later pages append to the same commands list.
                    NetClient.getInstance().requestAsync(new HttpClient("cs/app/imMsg.listOfflineCmd").setHost(ServerHost.HOST_IM_BIZ), this);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // Dispatches the partial result when a later page fails, and dispatches nothing if
                // the first request fails.
                if (!commands.isEmpty()) {
                    dispatchCommands(commands);
                }
            }

            // Converts each offline command into a CommandMessage, logs it, reports a statistic
            // and hands it to the channel, in list order.
            private void dispatchCommands(List<OfflineCommand> commands) {
                for (OfflineCommand command : commands) {
                    // Builds the message from the offline command's id, data type and data, with
                    // null as its first argument.
                    final CommandMessage c = new CommandMessage(null, command.messageId, command.dataType, command.data);

                    // 打印命令整体内容
                    try {
                        // If getData throws, the catch logs a fixed marker instead, so one command
                        // cannot stop the rest from being dispatched.
                        ImLog.info(TAG, "fetchOfflineCommands >> data: %s", c.getData());
                    } catch (Exception e) {
                        ImLog.info(TAG, "fetchOfflineCommands >> data: UTF8 decode error");
                    }

                    // 上报收到的命令（统计）
                    BizLogBuilder.forStat("receive_command")
                            .put("trace_id", c.getTraceId())
                            .put("guid", c.getGuid())
                            .put("data_type", c.getDataType())
                            .put("k1", "offline")
                            .commit();

                    // 向命令通道分发命令
                    ModuleManager.get(ImChannel.class).dispatchCommand(c);
                }
            }
        });
    }

    /**
     * 异步发送消息 ~~~> 发送图片消息、语音消息、文本消息等等
     */
    @Override
    public void sendMessage(MessageInfo messageInfo, final MessageStatusListener messageListener) {
        // Same as sendMessageWithCallback with no send handler.
        sendMessageWithCallback(messageInfo, messageListener, null);
    }

    @Override
    public void sendMessageWithCallback(MessageInfo messageInfo, final MessageStatusListener messageListener, final MessageSendHandler messageHandler) {
        ImLog.info(TAG, "sendMessage >> %s", messageInfo);
        // The final false is the only difference from the revoke path, which passes true to the
        // same dispatcher method.
        messageDao.sendMessageWithCallback(this.getSdkContext().getUserId(), messageInfo, messageListener, messageHandler, false);
    }

    @Override
    public void revokeMessage(MessageInfo messageInfo, final MessageStatusListener messageListener) {
        revokeMessageWithCallback(messageInfo, messageListener, null);
    }

    @Override
    public void revokeMessageWithCallback(MessageInfo messageInfo, final MessageStatusListener messageListener, final MessageSendHandler messageHandler) {
        ImLog.info(TAG, "resendMessage >> %s", messageInfo);
        // Same dispatcher call as sending, but with the final flag set to true.
        messageDao.sendMessageWithCallback(this.getSdkContext().getUserId(), messageInfo, messageListener, messageHandler, true);
    }

    @Override
    public void updateMessages(@NonNull List<MessageInfo> messageList) {
        // Replaces the messages under the current user in one batch.
        messageDao.replaceMessages(this.getSdkContext().getUserId(), messageList);
    }

    /**
     * 以本地的形式保存或更新消息
     *
     * @param messageInfo 消息对象
     */
    @Override
    public void insertMessage(@NonNull final MessageInfo messageInfo) {
        // Delegates with a null send handler.
        insertMessageWithCallback(messageInfo, null);
    }

    /**
     * 以本地的形式保存或更新消息
     *
     * @param messageInfo 消息对象
     * @param sendHandler 消息状态监听器
     */
    @Override
    public void insertMessageWithCallback(@NonNull MessageInfo messageInfo, MessageSendHandler sendHandler) {
        // Guards at runtime despite the NonNull annotation. A null message is logged and nothing
        // else happens, and the handler is never called.
        if (messageInfo != null) {
            ImLog.info(TAG, "persistMessage >> %s", messageInfo);
            messageDao.sendMessage(this.getSdkContext().getUserId(), messageInfo, sendHandler);
        } else {
            ImLog.warn(TAG, "persistMessage >> 'messageInfo' is null!");
        }
    }

    /**
     * 以本地的形式保存或更新消息
     * 此接口仅供宿主调用，SDK内部调用请使用：
     * {@link MessageModule#persistMessageList(String, java.util.List)}
     *
     * @param messageList 消息列表
     */
    @Override
    public void insertMessages(@NonNull Collection<MessageInfo> messageList) {
        ImLog.info(TAG, "persistMessageList >> size: %s", messageList.size());
        // Copies the collection into a new ArrayList before passing it to the internal save path.
        persistMessageList(getSdkContext().getUserId(), new ArrayList<>(messageList));
    }

    /**
     * 保存消息
     */
    @Override
    public void insertMessagesMerged(Collection<MessageInfo> messageList, MergeType mergeMode) {
        // Returns early on a null or empty collection, before the switch, so a null mergeMode is
        // tolerated only when there is nothing to save.
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        ImLog.info(TAG, "persistMessageList >> size: %s, mergeMode: %s", messageList.size(), mergeMode);

        int flag;
        // Maps the merge mode to the flag passed to the dispatcher. Any mode without its own case
        // takes the default, the same value persistMessageList uses. A null mergeMode makes the
        // switch throw NullPointerException.
        switch (mergeMode) {
            case INFO_ONLY:
                flag = 72125960;
                break;
            case DATA:
                flag = 4197376;
                break;
            case STATE:
                flag = 512;
                break;
            case FLAGS:
                flag = 8;
                break;
            case EXTENSIONS:
                flag = 4194304;
                break;
            default:
                flag = 74419726;
                break;
        }
        messageDao.saveMessagesWithType(getSdkContext().getUserId(), new ArrayList<>(messageList), flag);
    }

    @Override
    public void removeMessages(@NonNull List<MessageInfo> messageList) {
        // Hands the list to the dispatcher's saveMessages under the current user.
        messageDao.saveMessages(getSdkContext().getUserId(), messageList);
    }

    @Override
    public void updateMessagesMerged(@NonNull List<MessageInfo> messageList, MergeType mergeMode) {
        // Same mode-to-flag table as insertMessagesMerged, but without the empty check; the list
        // is passed through as is.
        int flag;
        switch (mergeMode) {
            case INFO_ONLY:
                flag = 72125960;
                break;
            case DATA:
                flag = 4197376;
                break;
            case STATE:
                flag = 512;
                break;
            case FLAGS:
                flag = 8;
                break;
            case EXTENSIONS:
                flag = 4194304;
                break;
            default:
                flag = 74419726;
                break;
        }
        messageDao.updateMessagesWithType(getSdkContext().getUserId(), messageList, flag);
    }

    /**
     * 内部调用接口
     */
    private void persistMessageList(String ownerKey, List<MessageInfo> messageList) {
        // Null and empty lists are only logged as warnings.
        if (messageList != null && !messageList.isEmpty()) {
            ImLog.info(TAG, "persistMessageList >> count: %d", messageList.size());
            // Uses the same flag as the default merge mode.
            messageDao.saveMessagesWithType(ownerKey, messageList, 74419726);
        } else {
            ImLog.warn(TAG, "persistMessageList >> 'messageInfoList' is null or empty!");
        }
    }

    @Override
    public void fetchRecalledMessages(@ChatType int chatType, List<String> messageIdList, DataResultCallback<RecallMessageResult> callback) {
        ImLog.info(TAG, "recallMessage >> chatType: %s messageIds: %s", chatType, messageIdList);
        // Forwards the id list unchanged; the result arrives through the callback.
        messageDao.recallMessages(this.getSdkContext().getUserId(), chatType, messageIdList, callback);
    }

    @Override
    public void fetchMessages(@ChatType int chatType, String targetId, int pageSize, @NonNull final QueryCallback<MessageList> queryCallback) {
        ImLog.info(TAG, "loadMessageList >> chatType: %s targetId: %s, pageSize: %d, list: %s", chatType, targetId, pageSize, null);
        // Passes null as the anchor list, whereas fetchMessagesAround passes the caller's list to
        // the same dispatcher method.
        messageDao.loadEarlierMessages(this.getSdkContext().getUserId(), chatType, targetId, null, pageSize, queryCallback);
    }

    /**
     * 获取指定索引的消息,以及前、后N条消息
     */
    @Override
    public void fetchMessagesByTargetIndex(@ChatType int chatType, String targetId, int indexId, int pageSize, @NonNull QueryCallback<MessageList> queryCallback) {
        ImLog.info(TAG, "loadMessageListByTargetIndex >> chatType: %s targetId: %s, targetMessageIndex: %s, limitSize: %s",chatType,targetId,indexId,pageSize);
        // The null argument takes the place of the anchor list, as in fetchMessages.
        messageDao.loadMessagesByTargetIndex(this.getSdkContext().getUserId(), chatType, targetId, null, indexId, pageSize, queryCallback);
    }

    @Override
    public void fetchMessagesAround(@NonNull final MessageList list, int pageSize, @NonNull final QueryCallback<MessageList> queryCallback) {
        // On null the method returns without calling queryCallback, so the caller gets no result
        // at all.
        if (list == null) {
            ImLog.warn(TAG, "loadMessageList >> 'list' is null or empty.");
            return;
        }
        // Chat type and target come from the list itself, so the caller does not repeat them.
        final int chatType = list.getChatType();
        final String targetId = list.getTargetId();
        ImLog.info(TAG, "loadMessageList >> chatType: %s targetId: %s, pageSize: %d, list: %s", chatType, targetId, pageSize, list);
        messageDao.loadEarlierMessages(this.getSdkContext().getUserId(), chatType, targetId, list, pageSize, queryCallback);
    }

    /**
     * 获取指定序列索引的消息
     */
    @Override
    public void fetchMessagePage(@ChatType int chatType, String targetId, int seqMin, int seqMax, int total, @NonNull QueryCallback<List<MessageInfo>> queryCallback) {
        // Forwards the sequence bounds and the total unchanged.
        messageDao.loadMessagesRange(this.getSdkContext().getUserId(), chatType, targetId, seqMin, seqMax, total, queryCallback);
    }

    @Override
    public void fetchPagedMessages(int chatType, String targetId, int seqIndex, String messageId, int total, DataResultCallback<PageResult<MessageInfo>> callback) {
        // Forwards the sequence index, anchor message id and total unchanged.
        messageDao.queryMessagePageDetailed(this.getSdkContext().getUserId(), chatType, targetId, seqIndex, messageId, total, callback);
    }

    @Override
    public void fetchMessageResult(int chatType, String targetId, String value, @MessageFlag int flag, int pageSize, @NonNull DataResultCallback<MessageList> callback) {
        // Forwards the search value and flag with the page size.
        messageDao.loadMessageHistory(this.getSdkContext().getUserId(), chatType, targetId, value, flag, pageSize, callback);
    }

    /**
     * 获取最新收到的消息列表
     */
    @Override
    public void queryLatestMessages(@ChatType int chatType, String targetId, int seqIndex, int total, @NonNull final QueryCallback<List<MessageInfo>> queryCallback) {
        // Adapts the dispatcher's two-way callback to the one-way QueryCallback. A failure is
        // reported as a null result, so the caller cannot tell it from a null success.
        messageDao.loadMessages(this.getSdkContext().getUserId(), chatType, targetId, seqIndex, total, new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> infoList) {
                queryCallback.onQueryFinish(infoList);
            }

            @Override
            public void onFailure(String code, String message) {
                queryCallback.onQueryFinish(null);
            }
        });
    }

    @Override
    public void fetchMessagesByDataTypes(@ChatType int chatType, String targetId, String[] dataTypes, int flag, int seqIndex, @NonNull final QueryCallback<List<MessageInfo>> queryCallback) {
        // Same adapter: failure becomes onQueryFinish(null).
        messageDao.loadMessagesByDataTypes(this.getSdkContext().getUserId(), chatType, targetId, dataTypes, flag, seqIndex, new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> infoList) {
                queryCallback.onQueryFinish(infoList);
            }

            @Override
            public void onFailure(String code, String message) {
                queryCallback.onQueryFinish(null);
            }
        });
    }

    @Override
    public void fetchMessagesBySender(@ChatType int chatType, String targetId, String senderId, int flag, int pageSize, @NonNull final QueryCallback<List<MessageInfo>> queryCallback) {
        // Same adapter: failure becomes onQueryFinish(null).
        messageDao.loadMessagesBySender(this.getSdkContext().getUserId(), chatType, targetId, senderId, flag, pageSize, new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> infoList) {
                queryCallback.onQueryFinish(infoList);
            }

            @Override
            public void onFailure(String code, String message) {
                queryCallback.onQueryFinish(null);
            }
        });
    }

    @Override
    public void fetchMessagesByFlagsAndStates(int chatType, String targetId, int flags, int[] dataStates, int startIndex, int pageSize, @NonNull final QueryCallback<List<MessageInfo>> queryCallback) {
        // Same adapter: failure becomes onQueryFinish(null).
        messageDao.loadMessagesByFlagsAndStates(this.getSdkContext().getUserId(), chatType, targetId, flags, dataStates, startIndex, pageSize, new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> infoList) {
                queryCallback.onQueryFinish(infoList);
            }

            @Override
            public void onFailure(String code, String message) {
                queryCallback.onQueryFinish(null);
            }
        });
    }

    @Override
    public void queryMessageDetail(int chatType, String messageId, @NonNull final QueryCallback<MessageInfo> queryCallback) {
        // Same adapter for a single message: failure yields null.
        messageDao.getMessage(this.getSdkContext().getUserId(), chatType, messageId, new DataResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo messageInfo) {
                queryCallback.onQueryFinish(messageInfo);
            }

            @Override
            public void onFailure(String code, String message) {
                queryCallback.onQueryFinish(null);
            }
        });
    }

    @Override
    public void fetchMessagePair(String ownerKey, int chatType, String targetId, DataResultCallback<Pair<MessageInfo, MessageInfo>> callback) {
        // Passes the current user id as owner key.
        messageDao.getMessagePair(this.getSdkContext().getUserId(), chatType, targetId, callback);
    }

    public MessageInfo findMessage(String ownerKey, int chatType, String messageId) {
        // The only synchronous lookup here; it returns the dispatcher's result directly.
        return messageDao.findMessage(ownerKey, chatType, messageId);
    }

    /**
     * 删除本地指定会话消息
     *
     * @param chatType 会话类型
     * @param targetId 接收者
     */
    @Override
    public void deleteConversationMessages(int chatType, String... targetId) {
        // The varargs array is passed on as is, so one call can delete several targets of the same
        // chat type.
        messageDao.deleteMessagesByIds(this.getSdkContext().getUserId(), chatType, targetId);
    }

    /**
     * 标记消息是已读
     *
     * @param messageList 消息列表
     */
    @Override
    public void markMessagesRead(List<MessageInfo> messageList) {
        // Marks the list read under the current user.
        messageDao.markMessagesRead(this.getSdkContext().getUserId(), messageList);
    }

    /**
     * 清空指定会话消息
     *
     * @param type     会话类型
     * @param targetId 会话目标, 群组或者个人
     */
    public void clearConversation(@ChatType int type, String targetId) {
        // Goes to clearMessages, a different dispatcher method from deleteChatMessages used by
        // clearMessages below.
        messageDao.clearMessages(this.getSdkContext().getUserId(), type, targetId);
    }

    /**
     * 替换方法
     *
     * @see MessageModule#clearConversation(int, String)
     */
    @Deprecated
    public void clearMessages(int chatType, String targetId) {
        // Goes to deleteChatMessages rather than clearMessages.
        messageDao.deleteChatMessages(this.getSdkContext().getUserId(), chatType, targetId);
    }

    @Override
    public void fetchTopicMessages(final String messageId, final int offset, final int limit, final DataResultCallback<TopicMessageDetail> callback) {
        // An empty or null id fails at once with NOT_FOUND_MESSAGE, before any lookup.
        if (TextUtils.isEmpty(messageId)) {
            callback.onFailure(ImErrorCode.NOT_FOUND_MESSAGE.getCodeString(), ImErrorCode.NOT_FOUND_MESSAGE.getMessage());
            return;
        }

        // Loads the local topic message first; on success or failure the remote topic details are
        // fetched next.
        messageDao.getMessageById(this.getSdkContext().getUserId(), messageId, new DataResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo info) {
                fetchTopicDetail(info);
            }

            @Override
            public void onFailure(String code, String message) {
                // A failed local lookup continues with null instead of aborting.
                fetchTopicDetail(null);
            }

            private void fetchTopicDetail(final MessageInfo topicMessage) {
                messageDao.queryTopicMessages(messageId, offset, limit, new DataResultCallback<TopicMessageDetail>() {
                    @Override
                    public void onSuccess(final TopicMessageDetail info) {
                        // A null response becomes an empty detail, so the code below does not need
                        // null checks on it.
                        final TopicMessageDetail mappingRsp = info != null ? info : new TopicMessageDetail();
                        // The remote topic message takes precedence; the local copy only fills the
                        // gap when the server sent none.
                        if (mappingRsp.topicMessage == null) {
                            mappingRsp.topicMessage = topicMessage;
                        }

                        // Collects the topic message first, then its replies, for one batch save.
                        List<MessageInfo> messageList = new ArrayList<MessageInfo>();
                        if (mappingRsp.topicMessage != null) {
                            messageList.add(mappingRsp.topicMessage);
                        }
                        if (mappingRsp.getList() != null && !mappingRsp.getList().isEmpty()) {
                            messageList.addAll(mappingRsp.getList());
                        }

                        // The caller is notified only after the save completes. It receives the
                        // detail object, whatever the save returns.
                        messageDao.saveMessagesWithCallback(MessageModule.this.getSdkContext().getUserId(), messageList, new QueryCallback<List<MessageInfo>>() {
                            @Override
                            public void onQueryFinish(List<MessageInfo> data) {
                                callback.onSuccess(mappingRsp);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        // A remote failure is still reported as success, carrying only the local
                        // topic message, which may be null.
                        final TopicMessageDetail info = new TopicMessageDetail();
                        info.topicMessage = topicMessage;
                        callback.onSuccess(info);
                    }
                });
            }
        });
    }

    /**
     * 消息产生批量已读变化
     * 根据会话类型和接收者查询某一条消息，并更新范围内的状态为已读，返回最后更新的数据
     *
     * @param chatType 聊天类型
     * @param targetId 接收方ID
     * @param seqMin   起始点定位
     * @param seqMax   终止点定位
     */
    @Override
    public void markIndexRangeAsRead(final @ChatType int chatType, final String targetId, final int seqMin, final int seqMax) {
        ImLog.info(TAG, "markMessageListAsRead >> conversation: chatType:%s targetId:%s, from %d to %d", chatType, targetId, seqMin, seqMax);
        // Forwards the sequence range unchanged under the current user.
        messageDao.markIndexRangeAsRead(this.getSdkContext().getUserId(), chatType, targetId, seqMin, seqMax);
    }

    /**
     * 更新消息状态，异步
     *
     * @param messageList 待更新的消息列表
     */
    @Override
    public void updateMessageStates(@NonNull List<MessageInfo> messageList) {
        // Rejects a null or empty list with a warning, without calling the dispatcher.
        if (messageList == null || messageList.size() == 0) {
            ImLog.warn(TAG, "updateMessageListState >> 'infoList' is null or empty.");
            return;
        }
        ImLog.info(TAG, "update message list flag: %s", messageList);
        // Uses the same flag as MergeType.STATE in the merge methods.
        messageDao.updateMessagesWithType(this.getSdkContext().getUserId(), messageList, 512);
    }

    @Override
    public void addMessageAttribute(@NonNull String infoKey, MessageInfo messageInfo, boolean isTrans, @NonNull String contentKey, @Nullable String infoValue, @Nullable String contentValue, @Nullable DataResultCallback<String> callback) {
        // Requires non-empty infoKey and contentKey and a message with a non-empty id; infoValue
        // and contentValue may be null.
        if (TextUtils.isEmpty(infoKey) || messageInfo == null || TextUtils.isEmpty(messageInfo.getMessageId()) ||
                TextUtils.isEmpty(contentKey)) {
            if (callback != null) {
                // Reports fixed error code 5001403 when validation fails. The callback is optional
                // and skipped when null.
                callback.onFailure("5001403", "\u53c2\u6570\u9519\u8bef");
            }
            return;
        }

        // The callback goes to the dispatcher and is not wrapped here.
        messageDao.addAttributeValue(infoKey, messageInfo, isTrans, contentKey, infoValue, contentValue, callback);
    }

    @Override
    public void removeMessageAttribute(@NonNull String infoKey, MessageInfo messageInfo, boolean isTrans, @NonNull String contentKey, @Nullable String infoValue, @Nullable String contentValue, @Nullable DataResultCallback<String> callback) {
        // Same validation and error code as addMessageAttribute.
        if (TextUtils.isEmpty(infoKey) || messageInfo == null || TextUtils.isEmpty(messageInfo.getMessageId()) ||
                TextUtils.isEmpty(contentKey)) {
            if (callback != null) {
                callback.onFailure("5001403", "\u53c2\u6570\u9519\u8bef");
            }
            return;
        }

        // Passes the same arguments as addMessageAttribute, but to removeAttributeValue.
        messageDao.removeAttributeValue(infoKey, messageInfo, isTrans, contentKey, infoValue, contentValue, callback);
    }

    /**
     * 添加消息监听器
     *
     * @param l 待添加处理监听器
     */
    @Override
    public void addCallback(@NonNull MessageListener l) {
        // Ignores null despite the annotation.
        if (l != null) {
            messageListeners.add(l);
        }
    }

    /**
     * 移除消息监听器
     *
     * @param l 待移除监听器
     */
    @Override
    public void removeCallback(@NonNull MessageListener l) {
        if (l != null) {
            // Removing a listener that is not registered has no effect.
            messageListeners.remove(l);
        }
    }

    /**
     * Calls every registered listener and ignores null messages.
     */
    public void notifySendMessage(MessageInfo messageInfo) {
        if (messageInfo == null) return;
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                l.onSendMessage(messageInfo);
            }
        }
    }

    /**
     * Stops at the first listener that returns true and reports true; returns false when none does
     * or none is registered.
     */
    public boolean notifyPersistMessage(MessageInfo messageInfo) {
        if (messageInfo == null) return false;
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                if (l.onPersistMessage(messageInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notifies every listener and skips null or empty lists.
     */
    public void notifyPersistMessages(List<MessageInfo> messageList) {
        if (messageList == null || messageList.isEmpty()) return;
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                l.onPersistMessages(messageList);
            }
        }
    }

    /**
     * Stops at the first listener that returns true and reports true.
     */
    public boolean notifyReceiveMessage(MessageInfo messageInfo) {
        if (messageInfo == null) return false;
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                if (l.onReceiveMessage(messageInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first listener that returns true and reports true. An empty list returns false
     * without calling anyone.
     */
    public boolean notifyReceiveMessageList(List<MessageInfo> messageInfoList) {
        if ((messageInfoList == null) || (messageInfoList.size() <= 0)) {
            return false;
        }
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                if (l.onReceiveMessageList(messageInfoList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notifies every listener with the direction.
     */
    public void notifyRecallMessage(@MessageDirection int direction, MessageInfo messageInfo) {
        if (messageInfo == null) return;
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                l.onRecallMessage(direction, messageInfo);
            }
        }
    }

    /**
     * Notifies every listener and skips null or empty lists.
     */
    public void notifyRecallReferMessages(@MessageDirection int direction, List<MessageInfo> messageList) {
        if (messageList == null || messageList.isEmpty()) return;
        Set<MessageListener> listeners = messageListeners;
        if (listeners != null && listeners.size() > 0) {
            for (MessageListener l : listeners) {
                l.onRecallReferMessage(direction, messageList);
            }
        }
    }

    @Override
    public void addListener(cn.gardero.im.core.message.MessageListener listener) {
        // These listeners live on the dispatcher, separate from the messageListeners set above.
        if (listener != null)
            messageDao.addListener(listener);
    }

    @Override
    public void removeListener(cn.gardero.im.core.message.MessageListener listener) {
        if (listener != null) {
            messageDao.removeListener(listener);
        }
    }

    @Override
    public void removeMessage(MessageInfo mInfo) {
        // Reports a display statistic only and does not touch stored messages.
        Map map = mInfo.buildStatMap();
        // Elapsed uptime since the message was stamped; for example, a stamp of 1000 read at 1450
        // gives 450. An unstamped message reports 0.
        long costTime = mInfo.getStartTime() > 0 ? SystemClock.uptimeMillis() - mInfo.getStartTime() : 0;
        BizLogBuilder.forStat("shown_message")
                .put("module", "message").putMap(map)
                .put("k2", costTime + "").put("k3", mInfo.isReceived())
                .commit();
    }

    @Override
    public void onSummaryChanged(ConversationEvent event) {
        // Conversation callbacks are forwarded unchanged to the dispatcher.
        messageDao.onSummaryChanged(event);
    }

    @Override
    public void onConversationAdded(ConversationInfo info) {
        messageDao.onConversationAdded(info);
    }

    @Override
    public void onConversationRemoved(ConversationInfo info) {
        messageDao.onConversationRemoved(info);
    }

    @Override
    public void onConversationUpdated(ConversationInfo info) {
        messageDao.onConversationUpdated(info);
    }

    @Override
    public void onUnreadChanged(int delta, String key) {
        messageDao.onUnreadChanged(delta, key);
    }

    @Override
    public void onUnreadReset(int chatType, String targetId) {
        messageDao.onUnreadReset(chatType, targetId);
    }

    @Override
    public void onIdentityChanged(ConversationIdentity identity) {
    }

    @Override
    public void onIdentityCleared() {
    }
}
