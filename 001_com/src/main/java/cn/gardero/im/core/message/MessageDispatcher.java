/*
 * Takes message storage, sending, recall, query, read-marking and attribute requests, plus
 * conversation-change and broker events, and hands each one to a single MessageRepository. Nearly
 * every public method wraps its arguments in a Runnable and posts it to the TaskDispatcher built
 * in the constructor, so the repository receives requests in posting order and callers return at
 * once. A few methods skip the channel and reach the repository or its remote model directly on
 * the caller's thread: findMessage, the three query methods near the end, and listener
 * registration. Attribute changes and the deprecated clear also send statistics through
 * MessageStatReporter, in the same task and after the repository call.
 */
package cn.gardero.im.core.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import cn.gardero.im.core.conversation.ConversationChangeListener;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.entity.message.command.RecallMessageCommand;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.im.core.message.model.MessageDataSource;
import cn.gardero.im.core.message.model.MessageRepository;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.TaskDispatcher;
import com.renlaro.app.libraries.channel.MessageBroker;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.MessageStatReporter;
import com.renlaro.app.libraries.channel.MessageFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade that forwards message storage, sending and query requests to a MessageRepository. Most
 * calls are posted to one channel, so they run in the order they were posted, off the caller's
 * thread, and the caller never waits for them to finish. Results come back through callbacks or
 * MessageListener.
 */
public class MessageDispatcher implements ConversationChangeListener, MessageDataSource {

    /**
     * Channel that every posted request goes through. getExecutor also hands it out, so outside
     * code can queue work in the same order.
     */
    private TaskDispatcher executor;
    /**
     * Repository that does all storage, sending and loading. It is created once here and never
     * reassigned in this class, so every posted task and every direct call reaches the same
     * instance.
     */
    private MessageRepository model;

    /**
     * Builds a private channel from the module's store and a repository bound to the same module.
     * Nothing is posted until one of the methods below is called.
     */
    public MessageDispatcher(MessageModule module) {
        this.executor = module.getStore().create(1);
        this.model = new MessageRepository(module);
    }

    /**
     * Returns the existing channel, not a new one, so a task posted through it is ordered with the
     * requests this class posts.
     */
    public TaskDispatcher getExecutor() {
        return executor;
    }

    /**
     * Posted like the other writes, so a key-value change after a send is applied after that send
     * reaches the model.
     */
    public void postKeyValue(final String key, final String value) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onKeyValue(key, value);
            }
        });
    }

    /**
     * The listener and sendHandler are passed through untouched. Whether they are called, and on
     * which thread, is decided by the repository, not here.
     */
    @Override
    public void sendMessageWithCallback(final String bizType, final MessageInfo info, final MessageStatusListener listener, final MessageSendHandler sendHandler, final boolean showInRecentChat) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.sendMessageWithCallback(bizType, info, listener, sendHandler, showInRecentChat);
            }
        });

    }

    /**
     * Has no status listener and no showInRecentChat flag, and goes to the repository's plain
     * sendMessage rather than sendMessageWithCallback.
     */
    @Override
    public void sendMessage(final String bizType, final MessageInfo info, final MessageSendHandler sendHandler) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.sendMessage(bizType, info, sendHandler);
            }
        });
    }

    /**
     * A single recall reports a Boolean through QueryCallback. recallMessages below reports one
     * RecallMessageResult for a whole list of ids.
     */
    public void recallMessage(final String bizType, final RecallMessageCommand command, final QueryCallback<Boolean> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.recallMessage(bizType, command, callback);
            }
        });
    }

    public void recallMessages(final String bizType, final @ChatType int chatType, final List<String> messages, final DataResultCallback<RecallMessageResult> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                // The id list is passed by reference and this class makes no copy, so changing the
                // list after posting changes what the task recalls when it runs.
                model.recallMessageList(bizType, chatType, messages, callback);
            }
        });
    }

    @Override
    public void getMessageById(final String msgId, final String bizType, final DataResultCallback<MessageInfo> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.getMessageById(msgId, bizType, callback);
            }
        });
    }

    /**
     * Fire and forget, with no callback. The caller cannot tell from here when the save has run,
     * but any request it posts afterwards runs after it.
     */
    @Override
    public void saveMessage(final String bizType, final MessageInfo message) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.saveMessage(bizType, message);
            }
        });
    }

    /**
     * The type argument is a MessageFlags value and is forwarded unchanged next to the list.
     */
    @Override
    public void saveMessagesWithType(final String bizType, final List<MessageInfo> messages, final @MessageFlags int type) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.saveMessagesWithType(bizType, messages, type);
            }
        });
    }

    @Override
    public void updateMessageInfo(final String bizType, final MessageInfo messageInfo) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.updateMessageInfo(bizType, messageInfo);
            }
        });
    }

    /**
     * Goes to updateMessageInCache keyed by the conversation id, not by a bizType. localStatus is
     * forwarded as is.
     */
    public void updateMessageStatus(final String convId, final MessageInfo msg, final int localStatus) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.updateMessageInCache(convId, msg, localStatus);
            }
        });
    }

    @Override
    public void saveMessages(final String bizType, final List<MessageInfo> messages) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.saveMessages(bizType, messages);
            }
        });
    }

    @Override
    public void updateMessagesWithType(final String bizType, final List<MessageInfo> messages, final int type) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.updateMessagesWithType(bizType, messages, type);
            }
        });
    }

    @Override
    public void updateMessages(final String bizType, final List<MessageInfo> messages) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.updateMessages(bizType, messages);
            }
        });
    }

    @Override
    public void removeMessagesWithType(final String bizType, final List<MessageInfo> messages, final int type) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.removeMessagesWithType(bizType, messages, type);
            }
        });
    }

    /**
     * offset and limit go to markMessages, the same repository method that markMessagesRead calls
     * once per message.
     */
    @Override
    public void markIndexRangeAsRead(final String bizType, final @ChatType int chatType, final String id,
                                 final int offset, final int limit) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.markMessages(bizType, chatType, id, offset, limit);
            }
        });
    }

    @Override
    public void deleteChatMessages(final String bizType, final @ChatType int chatType, final String convId) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.deleteChatMessages(bizType, chatType, convId);
            }
        });
    }

    /**
     * Result comes back through the callback once the task has run, never as a return value.
     */
    @Override
    public void getMessage(final String bizType, final int chatType, final String convId, final DataResultCallback<MessageInfo> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.getMessage(bizType, chatType, convId, callback);
            }
        });
    }

    @Override
    public void getMessagesByList(final String bizType, final int chatType, final List<String> list, final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.getMessagesByList(bizType, chatType, list, callback);
            }
        });
    }

    /**
     * Both halves of the pair are produced by the repository. This method only forwards the
     * conversation id and delivers nothing itself.
     */
    @Override
    public void getMessagePair(final String bizType, final int chatType, final String convId, final DataResultCallback<Pair<MessageInfo, MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.getMessagePair(bizType, chatType, convId, callback);
            }
        });
    }

    /**
     * Runs on the caller's thread, not on the channel. It returns whatever the repository holds as
     * the last message right now and may not see writes that are still queued.
     */
    public MessageInfo findMessage(String bizType, int chatType, String convId) {
        return model.getLastMessage(bizType, chatType, convId);
    }

    /**
     * The varargs array is captured as is. If a caller reuses the array and changes it before the
     * task runs, that changes which ids get deleted.
     */
    @Override
    public void deleteMessagesByIds(final String bizType, final int chatType, final String... list) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.deleteMessagesByIds(bizType, chatType, list);
            }
        });
    }

    /**
     * Unlike markIndexRangeAsRead, this takes the chat type and target from each message, so one
     * list may span several conversations.
     */
    public void markMessagesRead(final String bizType, final List<MessageInfo> list) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                // Each message marks only its own index: a message with index 42 and target T
                // becomes markMessages(bizType, its chatType, T, 42, 42). An empty list posts a
                // task that does nothing. A null list throws inside the task, not in the caller.
                for (MessageInfo message : list) {
                    model.markMessages(bizType, message.getChatType(), message.getTargetId(), message.getIndex(), message.getIndex());
                }
            }
        });
    }

    @Override
    public void removeMessages(final String bizType, final List<MessageInfo> list) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.removeMessages(bizType, list);
            }
        });
    }

    /**
     * The whole MessageInfo is forwarded, and the count arrives as a Long through the callback.
     */
    @Override
    public void getMsgCount(final MessageInfo info, final DataResultCallback<Long> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.getMsgCount(info, callback);
            }
        });
    }

    /**
     * The call goes to the model's remote loader, and the result
     * arrives through the callback.
     */
    @Override
    public void loadMessagesByAnchor(final String bizType, final int chatType, final String id, final int limit,
                                     final long sequenceId, final String fromMessageId, final long upperId, final long lowerId, final DataResultCallback<MessageList> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessageListFromRemote(bizType, chatType, id, limit, sequenceId, fromMessageId, upperId, lowerId, callback);
            }
        });
    }

    /**
     * bizType is not declared final, but the task can still capture it because it is never
     * reassigned.
     */
    @Override
    public void getMessagesSince(String bizType, final long seqId, final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.getMessagesSince(bizType, seqId, callback);
            }
        });
    }

    @Override
    public void addAttributeValue(@NonNull String bizType, @NonNull final MessageInfo messageInfo, final boolean isSingleAttribute, @NonNull final String attributeId, @Nullable final String attitudeName,
                                  @Nullable final String attitudeIcon, @Nullable final DataResultCallback<String> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                // The statistics map is built and reported only after the repository call returns,
                // and it does not depend on what the callback later receives.
                model.addAttributeValue(bizType, messageInfo, isSingleAttribute, attributeId, attitudeName, attitudeIcon, callback);
                Map<String, String> bizParams = new HashMap<>();
                // isSingleAttribute true is sent as canDuplicate "1" and false as "0". The two
                // nullable name and icon values may go in as null, which HashMap accepts.
                bizParams.put("canDuplicate", isSingleAttribute ? "1" : "0");
                bizParams.put("attributeId", attributeId);
                bizParams.put("attributeName", attitudeName);
                bizParams.put("attitudeIcon", attitudeIcon);
                MessageStatReporter.reportAddAttribute(messageInfo, bizParams);
            }
        });
    }

    /**
     * Mirrors addAttributeValue, but reports through MessageStatReporter.reportDelAttribute rather than reportAddAttribute. The
     * key names and the "1"/"0" encoding are the same.
     */
    @Override
    public void removeAttributeValue(final String bizType, @NonNull final MessageInfo messageInfo, final boolean isSingleAttribute, final String attributeId, @Nullable final String attributeName,
                                     @Nullable final String attributeIcon, final DataResultCallback<String> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.removeAttributeValue(bizType, messageInfo, isSingleAttribute, attributeId, attributeName, attributeIcon, callback);
                Map<String, String> bizParams = new HashMap<>();
                bizParams.put("canDuplicate", isSingleAttribute ? "1" : "0");
                bizParams.put("attributeId", attributeId);
                bizParams.put("attributeName", attributeName);
                bizParams.put("attitudeIcon", attributeIcon);
                MessageStatReporter.reportDelAttribute(messageInfo, bizParams);
            }
        });
    }

    /**
     * The caller's current MessageList and the limit are handed to loadMessageWithInfo. The result
     * returns through QueryCallback, not DataResultCallback.
     */
    @Override
    public void loadEarlierMessages(final String bizType, final @ChatType int chatType, final String conversationId, final MessageList messageList, final int limit,
                                  final QueryCallback<MessageList> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessageWithInfo(bizType, chatType, conversationId, messageList, limit, callback);
            }
        });
    }

    /**
     * Goes to loadMessageAround, passing offset and limit as well as the caller's current
     * MessageList.
     */
    @Override
    public void loadMessagesByTargetIndex(final String bizType, final @ChatType int chatType, final String id, final MessageList messageList, final int offset, final int limit, final QueryCallback<MessageList> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessageAround(bizType, chatType, id, messageList, offset, limit, callback);
            }
        });
    }

    /**
     * sequence is forwarded after offset and limit, in that order, to loadMessagesRange.
     */
    @Override
    public void loadMessagesRange(final String bizType, final @ChatType int chatType, final String id, final int offset, final int limit, final int sequence, final QueryCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessagesRange(bizType, chatType, id, offset, limit, sequence, callback);
            }
        });
    }

    /**
     * The first argument is an app uid rather than a bizType, and it keeps the first position in
     * loadMessageListFromHistory. flag takes MessageFlag values.
     */
    @Override
    public void loadMessageHistory(final String appUid, final @ChatType int chatType, final String targetId, final String lastReadMsgId, final @MessageFlag int flag,
                                   final int pageSize, @NonNull final DataResultCallback<MessageList> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessageListFromHistory(appUid, chatType, targetId, lastReadMsgId, flag, pageSize, callback);
            }
        });
    }

    /**
     * Takes no conversation id, only bizType, chatType and a limit.
     */
    @Override
    @Deprecated
    public void pageMessages(final String bizType, final int chatType, final int limit, final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.pageMessages(bizType, chatType, limit, callback);
            }
        });
    }

    @Override
    public void loadMessages(final String bizType, final @ChatType int chatType, final String id, final int offset, final int limit, final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessages(bizType, chatType, id, offset, limit, callback);
            }
        });
    }

    /**
     * Argument order differs from the other loaders: the conversation id comes first, then
     * chatType, then bizType. It is forwarded in that same order.
     */
    @Override
    public void loadMessagesByDataTypes(final String id, final @ChatType int chatType, final String bizType, final String[] dataTypes, final int offset, final int limit, final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessagesByDataTypes(id, chatType, bizType, dataTypes, offset, limit, callback);
            }
        });
    }

    /**
     * Same id, chatType, bizType order as loadMessagesByDataTypes, with senderId inserted before
     * offset and limit.
     */
    @Override
    public void loadMessagesBySender(final String id, final @ChatType int chatType, final String bizType, final String senderId, final int offset, final int limit, final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessagesBySender(id, chatType, bizType, senderId, offset, limit, callback);
            }
        });
    }

    /**
     * The flags mask, the data states, the start index (rows below it) and the page size are
     * passed on unchanged, and the model receives them in that same order.
     */
    @Override
    public void loadMessagesByFlagsAndStates(final String id, final int chatType, final String bizType, final int flags, final int[] dataStates,
                                    final int startIndex, final int pageSize, @NonNull final DataResultCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.loadMessagesByFlagsAndStates(id, chatType, bizType, flags, dataStates, startIndex, pageSize, callback);
            }
        });
    }

    /**
     * The first argument is a file id, not a bizType. The saved list comes back through
     * QueryCallback.
     */
    @Override
    public void saveMessagesWithCallback(final String fileId, final List<MessageInfo> list, final QueryCallback<List<MessageInfo>> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.saveMessagesWithCallback(fileId, list, callback);
            }
        });
    }

    /**
     * The id comes first here too. The call goes to markMessageListAsRead with no index range,
     * unlike markIndexRangeAsRead.
     */
    @Override
    public void markAllMessagesAsRead(final String id, final @ChatType int chatType, final String bizType) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.markMessageListAsRead(id, chatType, bizType);
            }
        });
    }

    /**
     * reportForceDelete runs in the same task right after clearMessages returns, so the report
     * follows the clear.
     */
    @Override
    @Deprecated
    public void clearMessages(final String bizType, final @ChatType int chatType, final String convId) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.clearMessages(bizType, chatType, convId);
                MessageStatReporter.reportForceDelete(chatType, convId);
            }
        });
    }

    /**
     * The first argument is a user id, forwarded ahead of the message id array. The array is
     * captured as is.
     */
    @Override
    public void deleteMessageIds(final String tCurrentUid, final String... msgIds) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.deleteMessageIds(tCurrentUid, msgIds);
            }
        });
    }

    /**
     * Broker packets use the same channel as sends, so a packet posted after a send is handled
     * only after that send has reached the repository.
     */
    public void onMessageEvent(final MessageBroker.Packet packet) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onSendResult(packet);
            }
        });
    }

    /**
     * Passes the message to the repository's receiveMessage, not to saveMessage or
     * updateMessageInfo.
     */
    public void replaceMessage(final String bizType, final MessageInfo message) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.receiveMessage(bizType, message);
            }
        });
    }

    /**
     * List form of replaceMessage, going to receiveMessages.
     */
    public void replaceMessages(final String bizType, final List<MessageInfo> messages) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.receiveMessages(bizType, messages);
            }
        });
    }

    /**
     * Calls the remote model directly on the caller's thread, without the channel, so it is not
     * ordered against queued writes.
     */
    public void queryMessagePage(String uid, DataResultCallback<PageResult<? extends MessageInfo>> callback) {
        model.getRemoteModel().getOfflineMessages(uid, callback);
    }

    /**
     * Also direct, not posted. chatType, bizType, type, lastBizId and time are passed to
     * loadHistoryMessages.
     */
    public void queryMessagePageDetailed(String uid, @ChatType int chatType, String bizType, @MessageFlag int type, String lastBizId, int time,
                                         DataResultCallback<PageResult<MessageInfo>> callback) {
        model.getRemoteModel().loadHistoryMessages(chatType, bizType, type, lastBizId, time, callback);
    }

    /**
     * Also direct, not posted. uid, type and time go straight to loadTopicMessageDetail.
     */
    public void queryTopicMessages(String uid, int type, int time, DataResultCallback<TopicMessageDetail> callback) {
        model.getRemoteModel().loadTopicMessageDetail(uid, type, time, callback);
    }

    /**
     * Conversation events are posted like message writes, so the repository applies them in one
     * sequence with message changes.
     */
    @Override
    public void onSummaryChanged(final ConversationEvent event) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onSummaryChanged(event);
            }
        });
    }

    /**
     * Posted, so a message write queued earlier for this conversation is applied before the
     * repository learns the conversation was added.
     */
    @Override
    public void onConversationAdded(final ConversationInfo summaryInfo) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onConversationAdded(summaryInfo);
            }
        });
    }

    /**
     * Posted in order like the other conversation events. It goes to onConversationRemoved, not to
     * any message deletion call.
     */
    @Override
    public void onConversationRemoved(final ConversationInfo summaryInfo) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onConversationRemoved(summaryInfo);
            }
        });
    }

    @Override
    public void onConversationUpdated(final ConversationInfo summaryInfo) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onConversationUpdated(summaryInfo);
            }
        });
    }

    /**
     * totalUnread and bizType are forwarded unchanged. onUnreadReset below takes the same
     * arguments but reaches a different repository method.
     */
    @Override
    public void onUnreadChanged(final int totalUnread, final String bizType) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onUnreadChanged(totalUnread, bizType);
            }
        });
    }

    @Override
    public void onUnreadReset(final int totalUnread, final String bizType) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.onUnreadReset(totalUnread, bizType);
            }
        });
    }

    /**
     * Registration is not posted. It goes straight to the repository on the caller's thread, so it
     * does not wait behind queued tasks.
     */
    public void addListener(MessageListener listener) {
        model.addMessageListener(listener);
    }

    /**
     * Goes to the repository's clearConversation with the whole identity.
     */
    public void markConversationRead(final ConversationIdentity identity) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.clearConversation(identity);
            }
        });
    }

    /**
     * The parameters are not declared final but are never reassigned, so the task can capture
     * them. They are forwarded to fetchHistoryAfterReconnect.
     */
    public void queryConversationMessages(String bizType, int chatType, String convId, DataResultCallback<MessageList> callback) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.fetchHistoryAfterReconnect(bizType, chatType, convId, callback);
            }
        });
    }

    /**
     * Posted to the channel, so the list is cleared after earlier posted writes to the same
     * conversation have been applied.
     */
    public void deleteConversationMessages(final String bizType, final int chatType, final String convId) {
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                model.clearMessageList(bizType, chatType, convId);
            }
        });
    }

    /**
     * Removal is direct as well, so a task already queued may still run after this returns.
     */
    public void removeListener(MessageListener listener) {
        model.removeMessageListener(listener);
    }
}
