/*
 * Keeps one in-memory MessageList per conversation in messageListCache and routes message work
 * between those lists, the local MessageDataProcessor and the MessageRemoteModel. An outgoing
 * message is prepared, parked in pendingSendMessages and sendCallbacks under its trace id, stored
 * and then sent; onSendResult later settles it by the same id. Received, saved and updated
 * messages pass through addOrUpdateMessages or updateMessagesWithType, which change cached lists
 * on the main thread via runOnMain and persist through localStore. Reads and paging fill the cache
 * from the store or the server, and HistoryLoadTask uses historyRequests to track remote history
 * requests per conversation key.
 */
package cn.gardero.im.core.message.model;

import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.conversation.ConversationChangeListener;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.MessageDirection;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.command.RecallMessageCommand;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;
import cn.gardero.im.core.message.MessageDataProcessor;
import cn.gardero.im.core.message.MessageFlag;
import cn.gardero.im.core.message.MessageListener;
import cn.gardero.im.core.message.MessageModule;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.libraries.channel.BaseChatModule;
import com.renlaro.app.libraries.channel.TaskDispatcher;
import com.renlaro.app.libraries.channel.DataChangeType;
import com.renlaro.app.libraries.channel.ImErrorCode;
import com.renlaro.app.libraries.channel.KeyValueListener;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.MessageFlags;
import com.renlaro.app.libraries.channel.MessageBroker;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatReporter;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ResponseCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServerTimeProvider;
import com.renlaro.app.libraries.channel.SlidingWindowRateLimiter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息本地逻辑
 */
public class MessageRepository extends BaseChatModule implements ConversationChangeListener, MessageDataSource, KeyValueListener {

    /**
     * SDK 启动超过该时长后才更新时间差, 6s
     */
    private static final long TIME_OFFSET_THRESHOLD = 6000L;
    /**
     * 发送频率统计窗口, 1 分钟
     */
    private static final long SEND_LIMIT_WINDOW = 60000L;
    /**
     * 最大 notify 的批次数量
     */
    private static final int MAX_NOTIFY_BATCH_SIZE = 100;

    private MessageRemoteModel remoteModel;
    private MessageModule messageSdk;

    /**
     * Holds conversation keys from ConversationKeys.buildKey; for a listed key,
     * HistoryLoadTask.run skips the local store. add does not check for an existing entry and
     * remove drops one occurrence, so each onUnreadChanged for a key needs its own onUnreadReset
     * to clear it.
     */
    List<String> joinWatchingConversations = new CopyOnWriteArrayList<>();

    /**
     * Package-visible so HistoryLoadTask and LocalHistoryCallback can call the store directly.
     */
    MessageDataProcessor localStore;

    /**
     * Holds one list per conversation key. getOrCreateMessageList creates entries, getOrReuseList
     * can replace them with a caller's list, and onKeyValue drops them all at once.
     */
    private Map<String, MessageList> messageListCache = new ConcurrentHashMap<>(4);

    /**
     * 正在进行的远程历史消息请求, 以会话键分组
     */
    final Map<String, Set<RemoteHistoryCallback>> historyRequests = new HashMap<>();

    /**
     * Preprocessor outcomes and server recall results are posted here before they touch storage.
     */
    private TaskDispatcher executor;
    /**
     * 发送等待消息池
     */
    private HashMap<String, MessageInfo> pendingSendMessages = new HashMap<>(4);
    /**
     * 发送回调集合
     */
    private HashMap<String, MessageStatusListener> sendCallbacks = new HashMap<>(4);

    private MessageBroker sendService;
    /**
     * Read once in the constructor; isSupported checks every message against this set.
     */
    private Set<Integer> supportedChatTypes;

    /**
     * Uses a one-minute window with Config.getSendLimit() permits; dispatchSend asks it for a
     * permit before each outgoing message.
     */
    private SlidingWindowRateLimiter sendLimiter;

    /**
     * The config field initializer has already run by the time this body executes, so getConfig()
     * works here. The constructor also registers this object with the SDK context's listeners.
     */
    public MessageRepository(MessageModule sdk) {
        super(sdk.getSdkContext());

        this.executor = sdk.getStore().create(1);
        this.messageSdk = sdk;
        this.messageSdk.getSdkContext().addListener(this);
        this.sendService = messageSdk.getMessageSyncer();
        this.supportedChatTypes = getConfig().getSupportedChatTypes();
        this.sendLimiter = new SlidingWindowRateLimiter(SEND_LIMIT_WINDOW, getConfig().getSendLimit());
        this.localStore = new MessageDataProcessor(sdk.getSdkContext());
        this.remoteModel = new MessageRemoteModel();
    }

    /**
     * Any key-value event, whatever its key or value, drops all cached lists, pending sends, send
     * callbacks and watched keys. A send still in flight then finds no pending entry in
     * onSendResult and only logs a warning. historyRequests is left as it is.
     */
    @Override
    public void onKeyValue(String key, String value) {
        messageListCache.clear();
        pendingSendMessages.clear();
        sendCallbacks.clear();
        joinWatchingConversations.clear();
    }

    public TaskDispatcher getExecutor() {
        return executor;
    }

    public MessageRemoteModel getRemoteModel() {
        return remoteModel;
    }

    /**
     * 处理消息发送结果
     */
    public void onSendResult(MessageBroker.Packet packet) {
        final String appUid = getConfig().getAppUid();
        // The trace id is the only link back to the outgoing message that sendMessageWithCallback
        // parked. A missing entry means the result was already handled or the pool was cleared,
        // and the call ends.
        final MessageInfo message = pendingSendMessages.get(packet.traceId);
        if (null == message) {
            ImLog.warn(TAG, "handleMessageSendResult >> message not found for traceId: %s", packet.traceId);
            return;
        }

        ImLog.info(TAG, "handleMessageSendResult >> update message flag, traceId: %s, code: %d, msg: %s, newMsgId: %s, result: %s",
                packet.traceId,
                packet.errorCode,
                packet.errorMessage,
                packet.url,
                packet.type == 1 ? "SUCCESS" : "NOT_SUCCESS");

        // 移除等待发送池
        pendingSendMessages.remove(packet.traceId);

        // 更新消息状态: 2 发送成功, 4 发送失败
        message.setState(packet.type == 1 ? 2 : 4);
        // A non-empty packet.url becomes the message id and a positive packet.length becomes the
        // sequence number; otherwise the values set by prepareMessage stay.
        if (!TextUtils.isEmpty(packet.url)) {
            message.setMessageId(packet.url);
        }
        if (packet.length > 0) {
            message.setSeqNo(packet.length);
        }

        // Stored with its final state and ids before the reports and the listener callback.
        saveMessage(appUid, message);
        // Captured after saving so the main-thread task can tell whether something changed the
        // message in between, such as a recall.
        int state = message.getState();

        final boolean success = state == 2;
        if (success) {
            MessageStatReporter.reportSendSuccess(message);
        } else {
            MessageStatReporter.reportSendFailure(message, MessageStatReporter.buildErrorMap(packet.errorCode, packet.errorMessage));
        }

        // sendMessageWithCallback may have stored a null listener. In that case nothing is queued
        // for the main thread, though saving and reporting above still happened.
        final MessageStatusListener sendCallback = sendCallbacks.get(packet.traceId);
        if (null != sendCallback) {
            sendCallbacks.remove(packet.traceId);

            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Example: the captured state is 2 and a recall has since set 8. The change is
                    // reported and the state stays 8, and onMessageSent still fires because
                    // success was fixed before this task ran.
                    if (message.getState() != state) {
                        Map<String, String> values = new HashMap<>();
                        values.put("k1", String.valueOf(state));
                        values.put("k2", String.valueOf(message.getState()));
                        MessageStatReporter.reportResultChanged(message, values);
                        // 已撤回的消息不再覆盖状态
                        if (message.getState() != 8) {
                            message.setState(state);
                        }
                    }
                    if (success) {
                        sendCallback.onMessageSent(message);
                    } else {
                        sendCallback.onMessageFailed(message, packet.errorCode, packet.errorMessage);
                    }
                }
            });
        }
    }

    public void receiveMessage(String appUid, MessageInfo messageInfo) {
        receiveMessages(appUid, Collections.singletonList(messageInfo));
    }

    /**
     * 接收消息
     */
    public void receiveMessages(final String appUid, final List<MessageInfo> list) {
        if (null == list || list.isEmpty()) {
            ImLog.warn(TAG, "receiveMessage >> list is null or empty");
            MessageStatReporter.reportReceiveFailure(null, MessageStatReporter.buildErrorMap(101, "recv msglist is null or empty"));
            return;
        }
        List<MessageInfo> validMessages = new ArrayList<>();
        boolean needNotifyOffline = false;
        for (MessageInfo message : list) {
            if (!isSupported(message)) {
                ImLog.warn(TAG, "receiveMessage >> not support: %s", message);
                MessageStatReporter.reportReceiveFailure(message, MessageStatReporter.buildErrorMap(100, "not support massge"));
                continue;
            }
            // updateMessageStatus runs prepareMessage, so ids and times are filled. Its read or
            // unread choice depends on whether the conversation is watched.
            updateMessageStatus(appUid, message);
            // This runs once per message, so in a batch the last accepted message decides the
            // offset passed to setSyncTime.
            updateTimeOffset(message);
            validMessages.add(message);
        }
        // Stored with clearLocalAdjoinMessage true. A cached list whose status is not 0 therefore
        // takes these messages through addCachedMessages instead of mergeMessages.
        // addOrUpdateMessages runs updateMessageStatus on each message again.
        addOrUpdateMessages(appUid, validMessages, 74419726, true);

        List<MessageInfo> needNotifyMessages = new ArrayList<>();
        for (MessageInfo message : validMessages) {
            ImLog.info(TAG, "receiveMessage >> %s", message);
            // Any offline message in the batch sets needNotifyOffline for the final flush.
            boolean offline = TextUtils.equals("offline", message.getFrom());
            needNotifyOffline |= offline;
            if (!offline) {
                // delta stays 0 when the message has no send time. It is uptime minus send time
                // and feeds only the receive report.
                long delta = 0;
                if (message.getSendTime() > 0) {
                    delta = SystemClock.uptimeMillis() - message.getSendTime();
                }
                // Online messages reach listeners one at a time; a true result means a listener
                // took the message, so it stays out of the batch list. Offline messages skip this
                // call and the receive report.
                boolean skip = messageSdk.notifyReceiveMessage(message);
                MessageStatReporter.reportReceive(message, delta);
                if (skip) {
                    // 消息被监听器拦截
                    ImLog.info(TAG, "receiveMessage >> intercepted by listener: %s", message);
                    continue;
                }
            }
            needNotifyMessages.add(message);
            // Example: once 101 messages are collected and an offline one has been seen, all 101
            // are flushed and the list starts empty again.
            if (needNotifyMessages.size() > MAX_NOTIFY_BATCH_SIZE && needNotifyOffline) {
                // 通知业务, 批量消息, 减少回调数量
                notifyMessageListReceived(needNotifyMessages);
            }
        }
        // If no message in the batch is offline, the collected list is never passed to
        // notifyReceiveMessageList; online messages already reached listeners singly through
        // notifyReceiveMessage.
        if (needNotifyMessages.size() > 0 && needNotifyOffline) {
            // 通知业务, 批量消息, 减少回调数量
            notifyMessageListReceived(needNotifyMessages);
        }
    }

    private void notifyMessageListReceived(List<MessageInfo> needNotifyMessages) {
        ImLog.info(TAG, "notifyMessageListReceived >> %s", "" + needNotifyMessages.size());
        // Listeners get a copy because the original list is cleared right after the call and is
        // then reused for the next batch.
        List<MessageInfo> copyList = new ArrayList<>(needNotifyMessages);
        Collections.copy(copyList, needNotifyMessages);
        messageSdk.notifyReceiveMessageList(copyList);
        needNotifyMessages.clear();
    }

    /**
     * 是否支持该消息
     */
    private boolean isSupported(MessageInfo messageInfo) {
        // Handles null: a null message, an empty target id, or a chat type outside
        // supportedChatTypes each returns false.
        return null != messageInfo && !TextUtils.isEmpty(messageInfo.getTargetId()) && supportedChatTypes.contains(messageInfo.getChatType());
    }

    private void updateTimeOffset(MessageInfo messageInfo) {
        // Offsets are ignored for the first TIME_OFFSET_THRESHOLD ms after SDK start. Example:
        // 9,000 ms after start, a message sent at 1,000,000 and seen at 1,000,400 sets an offset
        // of 400.
        if (System.currentTimeMillis() - messageSdk.getStartTime() > TIME_OFFSET_THRESHOLD) {
            long timeOffset = System.currentTimeMillis() - messageInfo.getSendTime();
            ImLog.info(TAG, "receiveMessage >> updateTimeOffset: %s", timeOffset);
            messageSdk.setSyncTime(timeOffset);
        }
    }

    /**
     * 发送消息, 包含 IM 协议的实际发送逻辑
     */
    @Override
    public void sendMessageWithCallback(final String appUid, final MessageInfo message, final MessageStatusListener callback, MessageSendHandler preProcessor, boolean resend) {
        // An unsupported message is neither stored nor tracked. The listener gets ERROR_1 through
        // onMessageFailed on the main thread.
        if (!isSupported(message)) {
            ImLog.warn(TAG, "sendMessage >> not support: %s", message);
            notifyCallback(callback, message, ImErrorCode.ERROR_1);
            return;
        }

        ImLog.info(TAG, "sendMessage >> is resent(%s) message: %s", resend, message);
        message.setAppUid(appUid);
        // This must run before the maps below, because prepareMessage creates the trace id they
        // are keyed by when the message has none.
        prepareMessage(message, resend);
        // 标记为等待发送状态
        message.setState(1);
        message.setFrom("send");
        message.setStartTime(SystemClock.uptimeMillis());

        // Both maps are keyed by trace id and emptied per message by onSendResult. A resent
        // message keeps its trace id, so it replaces any earlier entry.
        pendingSendMessages.put(message.getTraceId(), message);
        this.sendCallbacks.put(message.getTraceId(), callback);

        messageSdk.notifySendMessage(message);
        MessageStatReporter.reportSendStart(message, resend);
        // Saved with state 1 before any network step, so a stored copy exists even if no send
        // result ever comes back.
        saveMessage(appUid, message);

        if (null != preProcessor) {
            // With a preprocessor, sending waits for its answer. Both outcomes move onto the
            // executor before touching storage or onSendResult.
            preProcessor.sendMessage(message, new MessageSendHandler.Callback2() {
                @Override
                public void onSuccess() {
                    ImLog.info(TAG, "sendMessage >> preProcessMessage finish: %s", message);
                    getExecutor().post(new Runnable() {
                        @Override
                        public void run() {
                            saveMessage(appUid, message);
                            // Saved again so whatever the preprocessor left in the message is
                            // stored before it is sent.
                            dispatchSend(appUid, message);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    ImLog.info(TAG, "sendMessage >> preProcessMessage abandon: %s", message);
                    getExecutor().post(new Runnable() {
                        @Override
                        public void run() {
                            // Builds a packet for this trace id with code 3 and feeds it to
                            // onSendResult, so the pending entries and the listener are settled
                            // the same way as for a server reply.
                            MessageBroker.Packet packet = sendService.createTypeTwoPacket(message.getTraceId(), 3, "msg preProcess fail");
                            onSendResult(packet);
                        }
                    });
                }
            });
        } else {
            dispatchSend(appUid, message);
        }
    }

    /**
     * Stores a message without sending it. Listeners can stop it, and an optional preprocessor
     * runs first; when the preprocessor fails, the message is neither stored nor reported.
     */
    @Override
    public void sendMessage(final String appUid, final MessageInfo message, MessageSendHandler preProcessor) {
        if (!isSupported(message)) {
            ImLog.warn(TAG, "persistMessage >> not support: %s", message);
            return;
        }
        ImLog.info(TAG, "persistMessage >> message: %s", message);
        updateMessageStatus(appUid, message);

        // 监听器拦截
        if (messageSdk.notifyPersistMessage(message)) {
            ImLog.info(TAG, "persistMessage >> intercepted by listener: %s", message);
            return;
        }

        if (null != preProcessor) {
            preProcessor.sendMessage(message, new MessageSendHandler.Callback2() {
                @Override
                public void onSuccess() {
                    ImLog.info(TAG, "persistMessage >> preProcessMessage finish: %s", message);
                    getExecutor().post(new Runnable() {
                        @Override
                        public void run() {
                            saveMessage(appUid, message);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    ImLog.info(TAG, "persistMessage >> preProcessMessage abandon: %s", message);
                }
            });
        } else {
            saveMessage(appUid, message);
        }
    }

    /**
     * An index of -1 or more may be stored. Messages below -1 still reach cached lists in
     * addOrUpdateMessages but never the store.
     */
    private boolean isValidForStore(MessageInfo message) {
        return isSupported(message) && message.getIndex() >= -1;
    }

    private void updateMessageStatus(String appUid, MessageInfo message) {
        prepareMessage(message, false);
        // 确定消息是否需要标记为已读
        if (!TextUtils.equals(message.getAppUid(), appUid)
                && message.getState() <= 6
                && message.getState() <= 0) {
            // Only messages from another sender whose state is at or below 0 get here. The peer is
            // the sender when the message targets this user, and the target otherwise. Example:
            // appUid u1 and a message from u2 to u1 gives peer u2.
            String targetId = (TextUtils.equals(appUid, message.getTargetId()) ? message.getAppUid() : message.getTargetId());
            // 正在观察的会话消息标记为已读
            if (messageSdk.conversationRefCounts.containsKey(ConversationIdentity.obtain(message.getChatType(), targetId))) {
                // In a watched conversation the message becomes 6 (read). Otherwise a message with
                // index -1 and state 0 becomes 5 (unread), which markMessages and
                // markMessageListAsRead later turn into 6.
                if (message.getState() <= 6) {
                    message.setState(6);
                }
            } else if (message.getIndex() == -1) {
                // 未读
                if (message.getState() == 0) {
                    message.setState(5);
                }
            }
        }
        // 目标为自己的群聊/广播消息, 接收者设为发送者
        if ((1 == message.getChatType()
                || 3 == message.getChatType())
                && TextUtils.equals(message.getTargetId(), appUid)) {
            message.setToAppUid(message.getAppUid());
        }
    }

    private void prepareMessage(MessageInfo message, boolean resent) {
        // A resent message keeps its old send time; any other message gets server time only when
        // it has none.
        if (!resent && message.getSendTime() <= 0) {
            message.setSendTime(ServerTimeProvider.getInstance().getTime());
        }

        // 设置消息 ID, 用于区分消息
        if (TextUtils.isEmpty(message.getTraceId())) {
            // generateTraceId returns 32 hex characters, a random UUID without its dashes.
            // Example: a fresh message with send time T and no ids ends with messageId equal to
            // the trace id and seqNo T.
            message.setTraceId(generateTraceId());
        }
        if (TextUtils.isEmpty(message.getMessageId())) {
            message.setMessageId(message.getTraceId());
        }

        if (message.getSeqNo() <= 0) {
            message.setSeqNo(message.getSendTime());
        }
        // 标记 @ 我的消息
        if (message.isAtMe(getConfig().getAppUid())) {
            // Flag bit 1 is recomputed on every call against the current user. getLastMessagePair
            // picks its @-me message by this bit.
            message.addFlag(1);
        } else {
            message.removeFlag(1);
        }
    }

    // ==================== 撤回消息 ======================

    /**
     * 根据消息的{@code messageIds}，批量撤回消息
     */
    public void recallMessageList(final String appUid, @ChatType int chatType, final List<String> messageIds, final DataResultCallback<RecallMessageResult> callback) {
        // The server recall runs first. The returned commands are then applied locally on the
        // executor through recallMessage without per-message callbacks, and only after that is the
        // caller told on the main thread. A null result.list still reports success.
        remoteModel.recallMessages(chatType, messageIds, new DataResultCallback<RecallMessageResult>() {
            @Override
            public void onSuccess(final RecallMessageResult result) {
                getExecutor().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.list != null) {
                            for (RecallMessageCommand msg : result.list) {
                                recallMessage(appUid, msg, null);
                            }
                        }

                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure(final String code, final String message) {
                ImLog.warn(TAG, "recallMessage >> onFailure %s %s", code, message);
                // On failure nothing is changed locally.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据消息的{@code RecallMessageCommand}，实现一条消息的撤回
     */
    public void recallMessage(final String appUid, final RecallMessageCommand command, final QueryCallback<Boolean> callback) {
        ImLog.info(TAG, "recallMessage >> appUid:%s chatType:%s messageIds: %s", appUid, command.getChatType(), command.getMsgId());
        // getMessagesByList combines cache hits with store rows, so a found message can be the
        // same instance a cached list shows.
        getMessagesByList(appUid, command.getChatType(), Arrays.asList(command.getMsgId()), new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> messageInfo) {
                // Each message is cloned before it changes, so notifyPairAsync gets the pre-recall
                // copy together with the conversation's newly read last-message pair.
                for (final MessageInfo mi : messageInfo) {
                    ImLog.debug(TAG, "recallMessage >> onSuccess found: %s", mi);
                    // clone 原始的消息
                    final MessageInfo old = mi.clone();
                    // 更新消息状态为已撤回
                    mi.setState(8);
                    mi.getExtensions().setRecallType(command.getRecallType());
                    // Merges into the cached instance and writes the store; the pair below is
                    // requested only after this update is issued.
                    updateMessageInfo(appUid, mi);
                    MessageStatReporter.reportRecall(appUid, mi);
                    // 通知会话构建管理发生变化
                    messageSdk.notifyRecallMessage(command.getRecallType(), mi);
                    getMessagePair(appUid, mi.getChatType(), mi.getTargetId(), new DataResultCallback<Pair<MessageInfo, MessageInfo>>() {
                        @Override
                        public void onSuccess(Pair<MessageInfo, MessageInfo> pair) {
                            localStore.notifyPairAsync(appUid, old, pair);
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            // Only a not-found answer still notifies, with a null pair; other
                            // failures are dropped.
                            if (String.valueOf(ImErrorCode.NOT_FOUND_MESSAGE.getCode()).equals(s)) {
                                localStore.notifyPairAsync(appUid, mi, null);
                            }
                        }
                    });
                }
                // The callback fires once, after all messages found are handled.
                if (callback != null) {
                    callback.onQueryFinish(true);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ImLog.warn(TAG, "recallMessage >> onFailure %s %s", code, message);
                if (callback != null) {
                    callback.onQueryFinish(false);
                }
            }
        });

        // Referenced messages are looked up independently of the lookup above, and the callback
        // does not wait for them.
        recallReferMessage(appUid, command.getRecallType(), command.getChatType(), command.getReferMsgIds());
    }

    /**
     * 根据原始消息的{@code messageIds}，撤回所有原始消息
     */
    private void recallReferMessage(final String appUid, @MessageDirection final int recallType, @ChatType final int chatType, final List<String> messageIds) {
        if (messageIds == null || messageIds.isEmpty()) {
            return;
        }
        ImLog.info(TAG, "recallReferMessage >> appUid:%s chatType:%s message: %s", appUid, chatType, messageIds);
        getMessagesByList(appUid, chatType, messageIds, new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(final List<MessageInfo> messageInfo) {
                ImLog.debug(TAG, "recallReferMessage >> onSuccess found, count: %d", messageInfo.size());
                applyRecall(appUid, recallType, messageInfo);
            }

            @Override
            public void onFailure(String code, String message) {
                ImLog.warn(TAG, "recallReferMessage >> onFailure %s %s", code, message);
            }
        });
    }

    /**
     * Handles messages that quote a recalled one. Flag 2 is added; when the payload parses to
     * MessageData with a source, that source gets state 8 and the payload is re-serialised with
     * fastjson so the stored data matches. Other payloads only get the flag.
     */
    private void applyRecall(String appUid, @MessageDirection int recallType, List<MessageInfo> recallMessages) {
        if (!recallMessages.isEmpty()) {
            for (MessageInfo mi : recallMessages) {
                // 标记引用的消息已撤回
                mi.addFlag(2);
                // 修改被包装的消息内容为撤回消息
                Object data = mi.getDataObject();
                if (data instanceof MessageData) {
                    MessageData replyData = (MessageData) data;
                    if (replyData.source != null) {
                        replyData.source.setState(8);
                        mi.setData(JSON.toJSONString(data));
                    }
                }
                // 上报状态修改
                MessageStatReporter.reportRecallRefer(appUid, mi);
            }
            updateMessages(appUid, recallMessages);
            // 通知会话构建管理发生变化
            messageSdk.notifyRecallReferMessages(recallType, recallMessages);
        }
    }


    // ==================== 消息存储 ======================

    /**
     * 保存添加消息到数据库及缓存
     */
    @Override
    public void saveMessage(final String appUid, final MessageInfo message) {
        // saveMessage, saveMessages and saveMessagesWithType all end in addOrUpdateMessages with
        // clearLocalAdjoinMessage false, so a cached list always takes these messages through
        // mergeMessages.
        saveMessagesWithType(appUid, Collections.singletonList(message), 74419726);
    }

    @Override
    public void saveMessages(final String appUid, final List<MessageInfo> list) {
        saveMessagesWithType(appUid, list, 74419726);
    }

    /**
     * 根据{@code flag}保存添加消息集合到数据库及缓存
     */
    @Override
    public void saveMessagesWithType(final String appUid, final List<MessageInfo> list, @MessageFlags int flag) {
        addOrUpdateMessages(appUid, list, flag, false);
    }

    /**
     * Removes duplicates through a HashSet, so duplicates are judged by MessageInfo's equals and
     * hashCode. The set loses input order, so the survivors are sorted again with
     * MessageList.comparator.
     */
    public void addOrUpdateMessages(final String appUid, List<MessageInfo> list, @MessageFlags int flag, final boolean clearLocalAdjoinMessage) {
        // Null or empty input, like a batch where every message is unsupported (code 103 below),
        // is reported as a receive failure and changes nothing.
        if (null == list || list.isEmpty()) {
            ImLog.warn(TAG, "addOrUpdateMessageList >> list is null or empty");
            MessageStatReporter.reportReceiveFailure(null, MessageStatReporter.buildErrorMap(101, "recv msglist is null or empty"));
            return;
        }

        Set<MessageInfo> tempSet = new HashSet<>();

        for (MessageInfo message : list) {
            if (!isSupported(message)) {
                ImLog.warn(TAG, "addOrUpdateMessageList >> not support: %s", message);
                MessageStatReporter.reportReceiveFailure(message, MessageStatReporter.buildErrorMap(102, "not support store massge"));
                continue;
            }
            tempSet.add(message);
        }
        if(tempSet.isEmpty()) {
            ImLog.warn(TAG, "addOrUpdateMessageList >> validMessages is empty");
            MessageStatReporter.reportReceiveFailure(null, MessageStatReporter.buildErrorMap(103, "store msglist is null or empty"));
            return;
        }
        List<MessageInfo> sortedList = new ArrayList<>(tempSet);
        if (sortedList.size() > 1) {
            Collections.sort(sortedList, MessageList.comparator);
        }

        // Groups messages by ConversationKeys.messageKey, one list per conversation.
        // updateMessageStatus runs here even for messages that receiveMessages already prepared.
        final Map<String, List<MessageInfo>> messages = new HashMap<>();
        final List<MessageInfo> validMessages = new ArrayList<>();
        for (MessageInfo message : sortedList) {
            // 更新状态
            updateMessageStatus(appUid, message);
            // 以会话键分类消息
            List<MessageInfo> conversationMessages = messages.get(ConversationKeys.messageKey(message));
            if (null == conversationMessages) {
                conversationMessages = new ArrayList<>();
                messages.put(ConversationKeys.messageKey(message), conversationMessages);
            }
            conversationMessages.add(message);

            // Only messages passing isValidForStore are persisted; the per-conversation groups
            // above still hold all supported messages for the cache.
            if (isValidForStore(message) && !validMessages.contains(message)) {
                validMessages.add(message);
            }
        }

        // 存储消息
        for (final Map.Entry<String, List<MessageInfo>> result : messages.entrySet()) {
            final List<MessageInfo> conversationMessages = result.getValue();
            if (null == conversationMessages || conversationMessages.isEmpty()) {
                continue;
            }

            // 交给监听器处理
            messageSdk.notifyPersistMessages(conversationMessages);

            // Checked again because the listener call above receives this same list object.
            if (conversationMessages.isEmpty()) {
                ImLog.warn(TAG, "addOrUpdateMessageList >> batch insert message, abort because messages is empty, conversationKey: %s", result.getKey());
                continue;
            }

            // Only conversations that already have a cached list change in memory; the others are
            // only persisted below.
            final MessageList messageList = messageListCache.get(result.getKey());
            if (null != messageList) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        List<MessageInfo> sorted = new ArrayList<>();
                        for (MessageInfo msg : conversationMessages) {
                            // Only messages whose conversation is in conversationRefCounts enter
                            // the cached list. The peer is worked out as in updateMessageStatus.
                            String targetId = (TextUtils.equals(appUid, msg.getTargetId()) ? msg.getAppUid() : msg.getTargetId());
                            if (messageSdk.conversationRefCounts.containsKey(ConversationIdentity.obtain(msg.getChatType(), targetId))) {
                                sorted.add(msg);
                            }
                        }
                        // Saves, where the flag is false, always merge. Received batches merge
                        // only when the list status is 0; status 1, set by
                        // loadMessageListFromRemote after a page that did not overlap the cache,
                        // sends them to addCachedMessages instead.
                        if (!clearLocalAdjoinMessage) {
                            messageList.mergeMessages(sorted);
                            return;
                        }
                        if (messageList.getStatus() == 0) {
                            messageList.mergeMessages(sorted);
                        } else {
                            messageList.addCachedMessages(sorted);
                        }
                    }
                });
            }
        }

        // 持久化数据
        if (!validMessages.isEmpty()) {
            localStore.saveMessagesWithType(appUid, validMessages, flag);
            // The conversations of the stored messages take their new last messages.
            Set<String> conversations = new HashSet<>();
            for (MessageInfo message : validMessages) {
                // Set.add returns false for a key already seen, so each stored conversation gets
                // one pair lookup. Example: 50 messages across 2 conversations cause 2 lookups.
                if (conversations.add(ConversationKeys.messageKey(message))) {
                    updateConversationLastMessages(appUid, message.getChatType(), message.getTargetId());
                }
            }
        }
    }

    /**
     * 更新会话的最后消息 (the pair read back from the store, as when a conversation is removed)
     */
    private void updateConversationLastMessages(final String appUid, final int chatType, final String targetId) {
        // Failures are ignored here, unlike in onConversationRemoved, which clears the pair on
        // not-found.
        getMessagePair(appUid, chatType, targetId, new DataResultCallback<Pair<MessageInfo, MessageInfo>>() {
            @Override
            public void onSuccess(Pair<MessageInfo, MessageInfo> messageInfos) {
                localStore.updateConversationLastMessages(appUid, chatType, targetId, messageInfos);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    public static String generateTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Synchronized so two threads cannot each create and put a list for the same key. It never
     * returns null, so callers' null checks never fire.
     */
    synchronized MessageList getOrCreateMessageList(int chatType, String targetId) {
        MessageList messageList = messageListCache.get(ConversationKeys.buildKey(chatType, targetId));
        if (null == messageList) {
            messageList = new MessageList(chatType, targetId);
            messageListCache.put(ConversationKeys.buildKey(chatType, targetId), messageList);
        }
        return messageList;
    }

    /**
     * 分发发送的消息
     */
    private void dispatchSend(String appUid, MessageInfo message) {
        // 打印日志
        ImLog.info(TAG, "sendMessage >> outgoing message: %s", message);

        // 统计发送频率
        if (!sendLimiter.tryAcquire()) {
            // Over the limit, a packet with ERROR_10 goes through onSendResult, which settles the
            // pending entries without contacting the sync service.
            ImLog.warn(TAG, "sendMessage >> Reach send frequency limit, abort send message.");
            MessageBroker.Packet packet = sendService.createTypeTwoPacket(message.getTraceId(), ImErrorCode.ERROR_10.getCode(), ImErrorCode.ERROR_10.getCodeString());
            onSendResult(packet);
            return;
        }

        // 实际发送请求至同步服务
        sendService.sendMessage(message);
    }

    /**
     * 标记一组消息为已读
     */
    public void markMessages(String appUid, @ChatType int chatType, String targetId, int minIndex, int maxIndex) {
        // Bounds are inclusive: minIndex 3 and maxIndex 5 cover indexes 3, 4 and 5. Only state 5
        // becomes 6. The store range update runs even when no cached message changed.
        MessageList messageList = getOrCreateMessageList(chatType, targetId);
        int readCount = 0;
        for (MessageInfo message : messageList.getWrapped()) {
            if (minIndex <= message.getIndex() && message.getIndex() <= maxIndex) {
                if (5 == message.getState()) {
                    message.setState(6);
                    readCount++;
                }
            }
        }
        ImLog.debug(TAG, "markMessageListAsRead >> chatType: %s targetId: %s startMessageIndex: %s, messageListSize:%s readCount: %s",
                chatType, targetId, minIndex, messageList.size(), readCount);
        if (readCount > 0) {
            // Type 3 with the whole list calls notifyCleared once on the main thread instead of
            // notifying each message.
            notifyMessagesChanged(messageList, messageList, 3);
        }
        localStore.markIndexRangeAsRead(appUid, chatType, targetId, minIndex, maxIndex);
    }

    /**
     * 将整个会话的消息置为已读
     */
    public void markMessageListAsRead(String appUid, int chatType, String targetId) {
        // Works like markMessages without index bounds; onConversationUpdated calls it.
        MessageList messageList = getOrCreateMessageList(chatType, targetId);
        int readCount = 0;
        for (MessageInfo message : messageList.getWrapped()) {
            if (5 == message.getState()) {
                message.setState(6);
                readCount++;
            }
        }
        ImLog.debug(TAG, "markMessageListAsRead >> chatType: %s targetId: %s messageListSize:%s readCount: %s",
                chatType, targetId, messageList.size(), readCount);
        if (readCount > 0) {
            notifyMessagesChanged(messageList, messageList, 3);
        }
        localStore.markAllMessagesAsRead(appUid, chatType, targetId);
    }

    @Override
    public void updateMessageInfo(String appUid, MessageInfo message) {
        updateMessages(appUid, Collections.singletonList(message));
    }

    /**
     * 更新消息列表
     */
    @Override
    public void updateMessages(String appUid, List<MessageInfo> list) {
        updateMessagesWithType(appUid, list, 72125960);
    }

    /**
     * 更新消息列表
     */
    @Override
    public void updateMessagesWithType(final String appUid, List<MessageInfo> list, int flag) {
        if (null == list || list.isEmpty()) {
            ImLog.warn(TAG, "updateMessageList >> list is null or empty");
            return;
        }
        List<MessageInfo> validMessages = new ArrayList<>();
        for (MessageInfo message : list) {
            // Any conversation touched here gets an empty cached list if it had none.
            final MessageList messageList = getOrCreateMessageList(message.getChatType(), message.getTargetId());
            List<MessageInfo> cachedMessages = messageList.getWrapped();
            boolean matched = false;
            // Searches from the end and stops at the first equal message. The cached instance is
            // merged, notified and handed to the store, so the store receives the merged object.
            for (int i = cachedMessages.size() - 1; i >= 0; i--) {
                MessageInfo cache = cachedMessages.get(i);
                if (message.equals(cache)) {
                    cache.merge(message, flag);
                    validMessages.add(cache);
                    notifyMessageChanged(messageList, cache, 3);
                    matched = true;
                    break;
                }
            }
            // An uncached message is stored only with an index above -1. Example: index -1 is
            // dropped and index 0 is kept.
            if (!matched) {
                if (message.getIndex() > -1) {
                    validMessages.add(message);
                }
            }
        }
        localStore.updateMessages(appUid, validMessages);
    }

    /**
     * 更新指定会话下，`messageId`所对应的消息缓存
     */
    public void updateMessageInCache(String appUid, MessageInfo message, int flag) {
        // Matches by message id across every cached conversation, not by equals. The cached data
        // type is copied into the incoming message before merging, and only the last matching
        // entry in each list is merged. Nothing is written to the store.
        if (null == message) {
            ImLog.warn(TAG, "updateMessageList >> list is null or empty");
            return;
        }
        synchronized (messageListCache) {
            for (Map.Entry<String, MessageList> entry : messageListCache.entrySet()) {
                MessageList messageList = entry.getValue();
                if (messageList == null) {
                    continue;
                }
                List<MessageInfo> cachedMessages = messageList.getWrapped();
                for (int i = cachedMessages.size() - 1; i >= 0; i--) {
                    MessageInfo cache = cachedMessages.get(i);
                    if (TextUtils.equals(message.getMessageId(), cache.getMessageId())) {
                        message.setDataType(cache.getDataType());
                        cache.merge(message, flag);
                        notifyMessageChanged(messageList, cache, 3);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 根据消息索引更新消息列表
     */
    public void updateMessagesByIndex(final String appUid, List<MessageInfo> list) {
        removeMessagesWithType(appUid, list, 72125960);
    }

    /**
     * 根据消息索引更新消息列表
     */
    @Override
    public void removeMessagesWithType(final String appUid, List<MessageInfo> list, int flag) {
        if (null == list || list.isEmpty()) {
            ImLog.warn(TAG, "updateMessageListByMessageIndex >> list is null or empty");
            return;
        }
        // Matches the cache the same way as updateMessagesWithType, but passes the collected
        // messages to localStore.removeMessagesWithType with the given flag.
        List<MessageInfo> validMessages = new ArrayList<>();
        for (MessageInfo message : list) {
            final MessageList messageList = getOrCreateMessageList(message.getChatType(), message.getTargetId());
            List<MessageInfo> cachedMessages = messageList.getWrapped();
            boolean matched = false;
            for (int i = cachedMessages.size() - 1; i >= 0; i--) {
                MessageInfo cache = cachedMessages.get(i);
                if (message.equals(cache)) {
                    cache.merge(message, flag);
                    validMessages.add(cache);
                    notifyMessageChanged(messageList, cache, 3);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                if (message.getIndex() > -1) {
                    validMessages.add(message);
                }
            }
        }
        localStore.removeMessagesWithType(appUid, validMessages, flag);
    }

    /**
     * 根据会话类型和消息 ID 查询消息
     */
    @Override
    public void getMessage(String appUid, int chatType, String messageId, DataResultCallback<MessageInfo> callback) {
        if (chatType <= 0) {
            localStore.getMessage(appUid, chatType, messageId, callback);
        } else {
            localStore.getMessage(appUid, chatType, messageId, callback);
        }
    }

    @Override
    public void getMessagesByList(final String appUid, final int chatType, List<String> messageIds, final DataResultCallback<List<MessageInfo>> callback) {
        // 先从缓存中查找
        final MessageList found = new MessageList();
        // Each cached list is scanned from the end and yields at most one match, because the scan
        // breaks on the first hit. The store result is merged in later through mergeMessages.
        for (MessageList messageList : messageListCache.values()) {
            if (null == messageList){
                continue;
            }
            List<MessageInfo> list = messageList.getWrapped();
            for (int i = list.size() - 1; i >= 0; i--) {
                MessageInfo msg = list.get(i);
                if (messageIds.contains(msg.getMessageId())) {
                    found.add(msg);
                    break;
                }
            }
        }
        // 从数据库中查找已存储的消息
        DataResultCallback<List<MessageInfo>> combineCallback = new DataResultCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> messageInfos) {
                if (messageInfos != null) {
                    for (MessageInfo msgInfo : messageInfos) {
                        ImLog.debug(TAG, "loadMultiMessage local >> " + msgInfo);
                    }
                }
                for (MessageInfo msgInfo : found) {
                    ImLog.debug(TAG, "loadMultiMessage memery >> " + msgInfo);
                }
                // The callback runs directly on whatever thread the store answers on, not through
                // runOnMain.
                found.mergeMessages(messageInfos);
                callback.onSuccess(found);
            }

            @Override
            public void onFailure(String code, String message) {
                // A store failure still counts as success when the cache found anything, returning
                // only the cached hits.
                if (found.isEmpty()) {
                    callback.onFailure(code, message);
                } else {
                    callback.onSuccess(found);
                }
            }
        };
        localStore.getMessagesByList(appUid, chatType, messageIds, combineCallback);
    }

    @Override
    public void getMessagePair(final String appUid, final int chatType, final String targetId, final DataResultCallback<Pair<MessageInfo, MessageInfo>> callback) {
        localStore.getMessagePair(appUid, chatType, targetId, callback);
    }

    @Override
    public void getMessageById(final String appUid, final String messageId, final DataResultCallback<MessageInfo> callback) {
        localStore.getMessageById(appUid, messageId, callback);
    }

    /**
     * 根据消息对象，拉取之前的旧消息
     */
    public void loadMessageWithInfo(final String appUid, @ChatType final int chatType, final String targetId, final MessageList messageList, final int pageSize, final QueryCallback<MessageList> callback) {
        // first means the caller passed no list. Example: with pageSize 20, a first call with 25
        // cached messages answers from the sorted cache and skips the store, while 10 cached
        // messages lead to a store read.
        final boolean first = (null == messageList);
        final MessageList cachedList = getOrReuseList(chatType, targetId, messageList);

        if (first && cachedList.size() >= pageSize) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (cachedList.getLock()) {
                        Collections.sort(cachedList, MessageList.comparator);
                    }
                    notifyQueryFinish(callback, cachedList);
                }
            });
            return;
        }

        // Asks the store for pageSize messages starting from the cached list's first index.
        loadMessages(appUid, chatType, targetId, cachedList.findFirstIndex(), pageSize, new DataResultCallback<List<MessageInfo>>() {

            @Override
            @MainThread
            public void onSuccess(List<MessageInfo> messages) {
                // The list is looked up again instead of reusing cachedList, since getOrReuseList
                // may have put another object in the cache meanwhile.
                MessageList cachedList = getOrCreateMessageList(chatType, targetId);
                if (messages != null && !messages.isEmpty()) {
                    Collections.sort(messages, MessageList.comparator);
                    cachedList.mergeMessages(messages);
                    localStore.updateConversationLastMessages(appUid, chatType, targetId, getLastMessagePair(cachedList.getWrapped(), null));
                }
                notifyQueryFinish(callback, cachedList);
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the caller still gets the current cached list.
                notifyQueryFinish(callback, getOrCreateMessageList(chatType, targetId));
            }
        });
    }

    /**
     * Three cases apply. With no cached entry, the caller's list, or a new one, is cached. A
     * different caller list replaces the cached one. The same list, or null, returns the cached
     * one. The cache holds the caller's object itself, not a copy.
     */
    private MessageList getOrReuseList(@ChatType int chatType, String targetId, MessageList messageList) {
        MessageList cache = messageListCache.get(ConversationKeys.buildKey(chatType, targetId));
        if (null == cache) {
            if (messageList == null) {
                messageList = new MessageList(chatType, targetId);
            }
            messageListCache.put(ConversationKeys.buildKey(chatType, targetId), messageList);
        } else {
            // 复用对象
            if (messageList != null && messageList != cache) {
                messageListCache.put(ConversationKeys.buildKey(chatType, targetId), messageList);
            } else {
                messageList = cache;
            }
        }
        return messageList;
    }

    /**
     * 根据会话 ID 和消息索引查询消息列表
     */
    public void loadMessageAround(final String appUid, @ChatType final int chatType, final String targetId, final MessageList messageList, final int index, final int pageSize, final QueryCallback<MessageList> callback) {
        // A cached answer needs the target index in the list and at least a full page.
        final boolean first = (null == messageList);
        final MessageList cachedList = getOrReuseList(chatType, targetId, messageList);

        if (first && cachedList.containsIndex(index) && cachedList.size() >= pageSize) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (cachedList.getLock()) {
                        Collections.sort(cachedList, MessageList.comparator);
                    }
                    notifyQueryFinish(callback, cachedList);
                }
            });
            notifyQueryFinish(callback, cachedList);
            return;
        }

        // Asks the store for the range from the cached list's first index up to the target index.
        loadMessagesRange(appUid, chatType, targetId, cachedList.findFirstIndex(), index, pageSize, new QueryCallback<List<MessageInfo>>() {
            @Override
            @MainThread
            public void onQueryFinish(List<MessageInfo> messages) {
                MessageList cachedList = getOrCreateMessageList(chatType, targetId);
                if (messages != null && !messages.isEmpty()) {
                    Collections.sort(messages, MessageList.comparator);
                    cachedList.mergeMessages(messages);
                    localStore.updateConversationLastMessages(appUid, chatType, targetId, getLastMessagePair(cachedList.getWrapped(), null));
                }
                notifyQueryFinish(callback, cachedList);
            }
        });
    }

    /**
     * 删除指定会话所有消息
     */
    public void clearConversation(final ConversationIdentity identity) {
        // Dropping the key's set means any RemoteHistoryCallback still in flight for this
        // conversation finds itself unregistered. When its answer arrives, it delivers the cached
        // list without merging the response.
        synchronized (historyRequests) {
            historyRequests.remove(ConversationKeys.buildKey(identity.chatType, identity.targetId));
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                MessageList messages = getOrCreateMessageList(identity.chatType, identity.targetId);
                // Status 0 makes received batches merge into this list again (see
                // addOrUpdateMessages); the emptied list object stays in the cache.
                messages.setStatus(0);
                messages.clear();
            }
        });
    }

    /**
     * 按锚点从服务端拉取消息, 与缓存没有交集时清空缓存
     */
    public void loadMessageListFromRemote(final String appId, @ChatType final int chatType, final String targetId, @MessageFlag int fetchFlag, long before, final String orAfter, long after, long time, final DataResultCallback<MessageList> callback) {
        MessageList messageList = getOrCreateMessageList(chatType, targetId);

        if (null != messageList) {
            messageList.isEmpty();
        }

        final MessageList cachedList = getOrReuseList(chatType, targetId, messageList);

        remoteModel.listMsgByAnchor(chatType, targetId, fetchFlag, before, orAfter, after, time, new DataResultCallback<PageResult<MessageInfo>>() {

            @Override
            public void onSuccess(PageResult<MessageInfo> response) {
                List<List<MessageInfo>> lists = new ArrayList<>();
                    lists.add(response.getList());
                List<List<MessageInfo>> received = Arrays.asList(lists.toArray(new List[0]));
                List<MessageInfo> uniqueList = new ArrayList<>();
                if (received != null && received.size() > 0) {
                    for (List<MessageInfo> messages : received) {
                        if (messages == null || messages.isEmpty()) {
                            continue;
                        }
                        uniqueList.addAll(messages);
                    }
                }
                Collections.sort(uniqueList, MessageList.comparator);
                // 返回的消息与缓存没有交集时清除缓存消息
                boolean hasLastMessage = false;
                // If no returned message equals a cached one, the page does not join the cache, so
                // the list gets status 1 and is emptied before the merge. Example: cache m1..m5
                // and page m20..m40 leave m20..m40. An empty page also empties the cache.
                for (MessageInfo msg : cachedList) {
                    if (uniqueList.contains(msg)) {
                        hasLastMessage = true;
                        break;
                    }
                }
                if (!hasLastMessage) {
                    cachedList.setStatus(1);
                    cachedList.clear();
                }
                // Received() is called on each returned message only after the merge is done and
                // the caller notification is queued.
                mergeAndNotify(cachedList, uniqueList);
                if (response.getList() != null) {
                    for (MessageInfo msg : response.getList()) {
                        msg.Received();
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if(callback != null) {
                    callback.onFailure(code, message);
                }
            }

            // The merge runs on the network callback's thread; only the caller notification goes
            // through runOnMain.
            private void mergeAndNotify(final MessageList cachedList, List<MessageInfo> uniqueList) {
                if (!uniqueList.isEmpty()) {
                    cachedList.mergeMessages(uniqueList);
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(cachedList);
                        }
                    }
                });
            }
        });
    }

    /**
     * 从 {@code messageId} 开始最靠近的消息开始拉取旧消息
     */
    public void loadMessageListFromHistory(final String appUid, final int chatType, final String targetId, final String lastReadMsgId, @MessageFlag int flag, final int pageSize, @NonNull final DataResultCallback<MessageList> callback) {
        // getOrCreateMessageList never returns null, so first is true exactly when the cached list
        // is empty.
        MessageList messageList = getOrCreateMessageList(chatType, targetId);
        final boolean first = (null == messageList || messageList.isEmpty());
        final MessageList cachedList = getOrReuseList(chatType, targetId, messageList);
        final int fetchFlag = flag;
        ImLog.debug(TAG, "loadMessageListFromHistory >> first: %s, lastReadMsgId:%s, targetId:%s ,pageSize: %d", first, lastReadMsgId,targetId, pageSize);

        BizLogBuilder.forStat("load_from_history").put("k1", chatType + "").put("k2", "" + lastReadMsgId).put("k3", targetId + "").put("k4", flag + "," + pageSize).put("k5", "start").commit();

        if (first && cachedList.containsMessageId(lastReadMsgId) && cachedList.size() >= pageSize) {
            ImLog.debug(TAG, "loadMessageListFromHistory >> firstLoad && messageList.hasTargetMessageId return");
            BizLogBuilder.forStat("load_from_history_exception").put("k1", first + "").put("k2", "" + lastReadMsgId).put("k3", "" + targetId).put("k4", cachedList.size() + "," + pageSize).put("k5", "firstReturn").commit();

            runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (cachedList.getLock()) {
                        Collections.sort(cachedList, MessageList.comparator);
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(cachedList);
                            }
                        }
                    });
                }
            });
            return;
        }
        // run is called directly, so the local or server request starts on the calling thread.
        // Results come back through LocalHistoryCallback and RemoteHistoryCallback.
        new HistoryLoadTask(this, chatType, targetId, pageSize, appUid, lastReadMsgId, fetchFlag, first, System.currentTimeMillis(), cachedList, callback).run();
    }

    /**
     * 获取包含指定{@code type}消息类型的消息集合
     */
    @Override
    @Deprecated
    public void pageMessages(String appUid, final int type, int pageSize, DataResultCallback<List<MessageInfo>> callback) {
        localStore.pageMessages(appUid, type, pageSize, callback);
    }

    // ======================分页逻辑=================================

    /**
     * Range 数据
     */
    @Override
    public void loadMessagesRange(String appUid, @ChatType int chatType, String targetId, int fromIndex, int toIndex, int pageSize, QueryCallback<List<MessageInfo>> callback) {
        // The paging queries below pass straight to the local store without touching the cache.
        localStore.loadMessagesRange(appUid, chatType, targetId, fromIndex, toIndex, pageSize, callback);
    }

    /**
     * 获取消息列表
     */
    @Override
    public void loadMessages(String appUid, @ChatType int chatType, String targetId, int start, int count, DataResultCallback<List<MessageInfo>> callback) {
        localStore.loadMessages(appUid, chatType, targetId, start, count, callback);
    }

    /**
     * 获取消息列表根据数据类型数组
     */
    @Override
    public void loadMessagesByDataTypes(String appUid, @ChatType int chatType, String targetId, String[] dataTypes, int start, int count, DataResultCallback<List<MessageInfo>> callback) {
        localStore.loadMessagesByDataTypes(appUid, chatType, targetId, dataTypes, start, count, callback);
    }

    /**
     * 根据发送者获取消息列表
     */
    @Override
    public void loadMessagesBySender(String appUid, @ChatType int chatType, String targetId, String senderId, int start, int min, DataResultCallback<List<MessageInfo>> callback) {
        localStore.loadMessagesBySender(appUid, chatType, targetId, senderId, start, min, callback);
    }

    /**
     * 获取消息列表根据标记和状态过滤
     */
    @Override
    public void loadMessagesByFlagsAndStates(String appUid, int chatType, String targetId, int flags, int[] dataStates, int startIndex, int pageSize, @NonNull DataResultCallback<List<MessageInfo>> callback) {
        localStore.loadMessagesByFlagsAndStates(appUid, chatType, targetId, flags, dataStates, startIndex, pageSize, callback);
    }

    @Override
    public void saveMessagesWithCallback(String appUid, List<MessageInfo> messageData, QueryCallback<List<MessageInfo>> callback) {
        localStore.saveMessagesWithCallback(appUid, messageData, callback);
    }

    @Override
    public void clearMessages(String appUid, @ChatType int chatType, String targetId) {
        // Without a cached list, nothing happens, not even the store clear. deleteChatMessages
        // below clears the store either way.
        MessageList messageList = messageListCache.get(ConversationKeys.buildKey(chatType, targetId));
        if (null == messageList) {
            return;
        }
        // The cached list is passed as both target and batch, so type 2 calls removeAll with the
        // list itself on the main thread.
        notifyMessagesChanged(messageList, messageList, 2);
        localStore.clearMessages(appUid, chatType, targetId);
    }

    @Override
    @Deprecated
    public void deleteChatMessages(String appUid, int chatType, String targetId) {
        MessageList messageList = messageListCache.get(ConversationKeys.buildKey(chatType, targetId));
        if (null != messageList) {
            notifyMessagesChanged(messageList, messageList, 2);
        }
        localStore.deleteChatMessages(appUid, chatType, targetId);
    }

    @Override
    public void deleteMessageIds(String appUid, String... messageIds) {
        // For every cached list, matches are first collected from the end, each with the
        // last-message pair computed without it. They are then removed on the main thread and
        // passed with their pair to notifyPairAsync, and the store delete follows.
        Set<String> idSet = new HashSet<>(Arrays.asList(messageIds));
        for (MessageList messageList : messageListCache.values()) {
            if (null != messageList) {
                List<MessageInfo> messages = messageList.getWrapped();
                List<Pair<MessageInfo, Pair<MessageInfo, MessageInfo>>> removed = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    MessageInfo message = messages.get(i);
                    if (idSet.contains(message.getMessageId())) {
                        removed.add(new Pair<>(message, getLastMessagePair(messages, message)));
                    }
                }
                for (Pair<MessageInfo, Pair<MessageInfo, MessageInfo>> pair : removed) {
                    notifyMessageChanged(messageList, pair.first, 2);
                    localStore.notifyPairAsync(appUid, pair.first, pair.second);
                }
            }
        }
        localStore.deleteMessageIds(appUid, messageIds);
    }

    /**
     * 查找除 {@code excluded} 外最后一条未撤回的消息, 及最后一条 @ 我的消息
     */
    public Pair<MessageInfo, MessageInfo> getLastMessagePair(List<MessageInfo> list, MessageInfo excluded) {
        // Two scans run from the end. The first picks the nearest supported message that is not
        // recalled (state 8) and not excluded; the second adds the need for flag bit 1. Either
        // result may be null. Example: [A @me, B, C state 8] with B excluded gives (A, A).
        MessageInfo lastMessage = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            MessageInfo message = list.get(i);
            if (message.getState() != 8 && !message.equals(excluded) && isSupported(message)) {
                lastMessage = message;
                break;
            }
        }
        MessageInfo lastAtMeMessage = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            MessageInfo message = list.get(i);
            if (message.getState() != 8 && (message.getFlags() & 1) == 1 && !message.equals(excluded) && isSupported(message)) {
                lastAtMeMessage = message;
                break;
            }
        }
        return new Pair<>(lastMessage, lastAtMeMessage);
    }

    /**
     * Same as deleteMessageIds, and the ids are also deleted on the server with a null callback.
     */
    @Override
    public void deleteMessagesByIds(String appUid, int chatType, String... messageIds) {
        Set<String> idSet = new HashSet<>(Arrays.asList(messageIds));
        for (MessageList messageList : messageListCache.values()) {
            if (null != messageList) {
                List<MessageInfo> messages = messageList.getWrapped();
                List<Pair<MessageInfo, Pair<MessageInfo, MessageInfo>>> removed = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    MessageInfo message = messages.get(i);
                    if (idSet.contains(message.getMessageId())) {
                        removed.add(new Pair<>(message, getLastMessagePair(messages, message)));
                    }
                }
                for (Pair<MessageInfo, Pair<MessageInfo, MessageInfo>> pair : removed) {
                    notifyMessageChanged(messageList, pair.first, 2);
                    localStore.notifyPairAsync(appUid, pair.first, pair.second);
                }
            }
        }
        localStore.deleteMessagesByIds(appUid, chatType, messageIds);
        ArrayList<String> idList = new ArrayList<>(Arrays.asList(messageIds));
        remoteModel.deleteMessages(idList, null);
    }

    @Override
    public void removeMessages(String appUid, List<MessageInfo> list) {
        // The cache match uses indexOf, which compares with equals. Every cached list holding an
        // equal message gets a remove notice and a pair update; store removal and the server
        // delete by message id follow.
        if (null == list || list.isEmpty()) {
            ImLog.warn(TAG, "deleteMessages >> list is null or empty");
            return;
        }
        for (MessageInfo message : list) {
            for (MessageList messageList : messageListCache.values()) {
                if (null != messageList) {
                    List<MessageInfo> cached = messageList.getWrapped();
                    if (cached.indexOf(message) >= 0) {
                        notifyMessageChanged(messageList, message, 2);
                        localStore.notifyPairAsync(appUid, message, getLastMessagePair(cached, message));
                    }
                }
            }
        }
        localStore.removeMessages(appUid, list);
        List<String> messageIds = new ArrayList<>();
        for (MessageInfo message : list) {
            messageIds.add(message.getMessageId());
        }
        remoteModel.deleteMessages(messageIds, null);
    }

    @Override
    public void getMsgCount(MessageInfo message, DataResultCallback<Long> callback) {
        remoteModel.getMessageCount(message, callback);
    }

    @Override
    public void getMessagesSince(String appUid, long timeSince, DataResultCallback<List<MessageInfo>> callback) {
        remoteModel.listAtMessages(appUid, timeSince, callback);
    }

    /**
     * @param message    消息
     * @param isMsgStore 是否存储为消息
     */
    @Override
    public void addAttributeValue(@NonNull String appUid, @NonNull final MessageInfo message, boolean isMsgStore, @NonNull final String key, @Nullable String value, @Nullable String type, @Nullable final DataResultCallback<String> callback) {
        // The wrapper only makes the caller's callback optional. Results arrive on the remote
        // model's callback thread.
        remoteModel.addAttribute(appUid, message, isMsgStore, key, value, type, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String code, String message1) {
                if (null != callback) {
                    callback.onFailure(code, message1);
                }
            }
        });
    }

    @Override
    public void removeAttributeValue(@NonNull String appUid, @NonNull final MessageInfo message, boolean isMsgStore, @NonNull final String key, @Nullable String value, @Nullable String type, final DataResultCallback<String> callback) {
        remoteModel.removeAttribute(appUid, message, isMsgStore, key, value, type, new DataResultCallback<String>() {

            @Override
            public void onSuccess(String s) {
                if (null != callback) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (null != callback) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    @Override
    public void onConversationAdded(ConversationInfo message) {
    }

    /**
     * 会话移除时, 更新会话的最后消息
     */
    @Override
    public void onConversationRemoved(ConversationInfo message) {

        // Re-reads the stored last-message pair. A not-found answer clears it with null, and other
        // failures leave it unchanged.
        final String appUid = getConfig().getAppUid();
        getMessagePair(appUid, message.getChatType(), message.getTargetId(), new DataResultCallback<Pair<MessageInfo, MessageInfo>>() {
            @Override
            public void onSuccess(Pair<MessageInfo, MessageInfo> messageInfos) {
                localStore.updateConversationLastMessages(appUid, message.getChatType(), message.getTargetId(), messageInfos);
            }

            @Override
            public void onFailure(String s, String s1) {
                if (String.valueOf(ImErrorCode.NOT_FOUND_MESSAGE.getCode()).equals(s)) {
                    localStore.updateConversationLastMessages(appUid, message.getChatType(), message.getTargetId(), null);
                }
            }
        });
    }

    /**
     * 会话更新时, 将会话消息置为已读
     */
    @Override
    public void onConversationUpdated(ConversationInfo message) {
        // Updating a conversation marks all its messages read, in the cache and in the store.
        markMessageListAsRead(getConfig().getAppUid(), message.getChatType(), message.getTargetId());
    }

    @Override
    public void onSummaryChanged(ConversationEvent message) {
    }

    @Override
    public void onUnreadChanged(int chatType, String targetId) {
        // Until onUnreadReset removes the key, HistoryLoadTask.run goes straight to the server for
        // this conversation.
        joinWatchingConversations.add(ConversationKeys.buildKey(chatType, targetId));
    }

    @Override
    public void onUnreadReset(int chatType, String targetId) {
        joinWatchingConversations.remove(ConversationKeys.buildKey(chatType, targetId));
    }

    /**
     * Every single-message cache change runs on the main thread. Types 1 and 3 make the same
     * notifyElementChanged call, and only type 2 removes; a null message or any other type does
     * nothing.
     */
    private void notifyMessageChanged(final MessageList target, final MessageInfo info, @DataChangeType final int changeType) {
        if (null == info) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                switch (changeType) {
                    case 1:
                        // 新增
                        ImLog.warn(TAG, "notifyMessageListChanged >> ADD message: %s", info);
                        target.notifyElementChanged(info);
                        break;
                    case 2:
                        // 移除
                        ImLog.warn(TAG, "notifyMessageListChanged >> REMOVE message: %s", info);
                        target.remove(info);
                        break;
                    case 3:
                        // 更新
                        ImLog.warn(TAG, "notifyMessageListChanged >> UPDATE message: %s", info);
                        target.notifyElementChanged(info);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Batch form of the above: 1 merges the list in, 2 removes it, and 3 only calls notifyCleared.
     * A null or empty batch returns before anything is queued.
     */
    private void notifyMessagesChanged(final MessageList target, final List<MessageInfo> list, @DataChangeType final int changeType) {
        if (null == list || list.isEmpty()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                switch (changeType) {
                    case 1:
                        ImLog.warn(TAG, "notifyMessageListChanged >> BATCH ADD message, count: %s", list.size());
                        target.mergeMessages(list);
                        break;
                    case 2:
                        ImLog.warn(TAG, "notifyMessageListChanged >> BATCH REMOVE message, count: %s", list.size());
                        target.removeAll(list);
                        break;
                    case 3:
                        ImLog.warn(TAG, "notifyMessageListChanged >> BATCH UPDATE message, count: %s", list.size());
                        target.notifyCleared();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void notifyCallback(final MessageStatusListener callback, final MessageInfo message, final ImErrorCode error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onMessageFailed(message, error.getCode(), error.getCodeString());
                }
            }
        });
    }

    private <T> void notifyQueryFinish(final QueryCallback<T> callback, final T result) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onQueryFinish(result);
                }
            }
        });
    }

    // The store contract's names for the jobs above (as MessageDispatcher maps them).

    @Override
    public void markIndexRangeAsRead(String appUid, @ChatType int chatType, String targetId, int minIndex, int maxIndex) {
        markMessages(appUid, chatType, targetId, minIndex, maxIndex);
    }

    @Override
    public void markAllMessagesAsRead(String appUid, @ChatType int chatType, String targetId) {
        markMessageListAsRead(appUid, chatType, targetId);
    }

    @Override
    public void loadEarlierMessages(String appUid, @ChatType int chatType, String targetId, MessageList messageList, int pageSize, QueryCallback<MessageList> callback) {
        loadMessageWithInfo(appUid, chatType, targetId, messageList, pageSize, callback);
    }

    @Override
    public void loadMessagesByTargetIndex(String appUid, @ChatType int chatType, String targetId, MessageList messageList, int index, int pageSize, QueryCallback<MessageList> callback) {
        loadMessageAround(appUid, chatType, targetId, messageList, index, pageSize, callback);
    }

    @Override
    public void loadMessageHistory(String appUid, @ChatType int chatType, String targetId, String lastReadMsgId, @MessageFlag int flag, int pageSize, @NonNull DataResultCallback<MessageList> callback) {
        loadMessageListFromHistory(appUid, chatType, targetId, lastReadMsgId, flag, pageSize, callback);
    }

    @Override
    public void loadMessagesByAnchor(String appUid, @ChatType int chatType, String targetId, @MessageFlag int fetchFlag, long before, String orAfter, long after, long time, DataResultCallback<MessageList> callback) {
        loadMessageListFromRemote(appUid, chatType, targetId, fetchFlag, before, orAfter, after, time, callback);
    }

    /**
     * The chat settings this model reads: the signed-in user, the chat types it keeps (every
     * {@link ChatType}) and the sends allowed per window (0: no limit set).
     */
    private Config getConfig() {
        return config;
    }

    /**
     * Instance field initializers run right after super() and before the constructor body, which
     * already calls getConfig().
     */
    private final Config config = new Config();

    private class Config {
        /**
         * Read on each call, so it follows the SDK context's current user.
         */
        String getAppUid() {
            return getSdkContext().getUserId();
        }

        Set<Integer> getSupportedChatTypes() {
            // Returns a new set on each call; the constructor keeps the one it received.
            return new HashSet<>(Arrays.asList(ChatType.SINGLE, ChatType.GROUP, ChatType.SYSTEM, ChatType.SERVICE));
        }

        int getSendLimit() {
            return 0;
        }
    }

    public void addMessageListener(MessageListener listener) {
        localStore.addListener(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        localStore.removeListener(listener);
    }


    public void fetchHistoryAfterReconnect(final String appUid, int chatType, final String targetId, final DataResultCallback<MessageList> callback) {

        ImLog.debug(TAG, "fetchHistoryAfterReConnect() called with: appUid = [" + appUid + "], mChatType = [" + chatType + "], mWatchingTargetId = [" + targetId + "]");

        MessageList messageList = getOrCreateMessageList(chatType, targetId);
        // 重连后补拉历史消息
        if (null != messageList) {
            // Anchors on the first cached message id with flag 2 and page size 1000, and an empty
            // cache means nothing is fetched. Because the list is non-empty,
            // loadMessageListFromHistory sees first as false: the local page is not delivered, the
            // response is not saved, and the caller hears after the server answers.
            String messageId = messageList.findFirstMessageId();
            if (TextUtils.isEmpty(messageId)) {
                return;
            }
            MessageRepository.this.loadMessageListFromHistory(appUid, chatType, targetId, messageId, 2, 1000, callback);
        }
    }

    public MessageInfo getLastMessage(String appUid, int chatType, String targetId) {
        return localStore.queryMessage(appUid, chatType, targetId);
    }

    public void clearMessageList(final String appUid, final int chatType, final String targetId) {
        // Only empties the cached list on the main thread. Unlike clearConversation, it keeps the
        // list status and any in-flight history requests.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                MessageList messageList = getOrCreateMessageList(chatType, targetId);
                if (null != messageList) {
                    messageList.clear();
                }
            }
        });
    }
}
