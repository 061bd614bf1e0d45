/*
 * Wraps the local message model so that almost every data operation runs later, as a task posted
 * to a dispatcher made from the SDK context. queryMessage alone calls the model directly on the
 * caller's thread. Callers return at once, and query results come back only through the callbacks
 * handed on to the model. Write tasks tell registered listeners about additions, updates and
 * deletions after the model call finishes, and the listeners sit in a copy-on-write set. A
 * key-value event from the context makes the model flush the named store through the same
 * dispatcher.
 */
package cn.gardero.im.core.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.message.model.MessageDataSource;
import cn.gardero.im.core.message.model.MessageLocalModel;

import com.renlaro.app.libraries.channel.TaskDispatcher;
import com.renlaro.app.libraries.channel.KeyValueListener;
import com.renlaro.app.libraries.channel.MessageFlags;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.ModuleRegistry;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ResponseCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessageDataProcessor implements MessageDataSource, KeyValueListener {

    private static final String TAG = "MessageDataProcessor";

    /**
     * Obtained once from the ModuleRegistry singleton; every posted task and queryMessage go
     * through this same instance.
     */
    private MessageLocalModel messageModel;

    /**
     * All asynchronous work in this class shares this one dispatcher, so flushes, writes, sends
     * and queries are all posted to the same place.
     */
    private TaskDispatcher executor;

    /**
     * 消息监听
     */
    private Set<MessageListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Registering with the context comes last, so this object is not handed to the context until
     * the executor and messageModel fields that onKeyValue uses are assigned.
     */
    public MessageDataProcessor(SdkContext context) {
        executor = context.getChannelFactory().create(2);
        messageModel = ModuleRegistry.getInstance().getMessageModel();
        
        context.addListener(this);
    }

    @Override
    public void onKeyValue(final String name, final String key) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.flush(name);
            }
        });
    }
    /**
     * Passes all five arguments unchanged to the model inside a posted task. Unlike saveMessage,
     * it sends no listener notification of its own.
     */
    @Override
    @Deprecated
    public void sendMessageWithCallback(final String appId, final MessageInfo message,
            final MessageStatusListener listener, final MessageSendHandler sendHandler, final boolean nonAsync) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.sendMessageWithCallback(appId, message, listener, sendHandler, nonAsync);
            }
        });
    }

    /**
     * Like sendMessageWithCallback, but without a status listener or nonAsync flag; this class
     * notifies no listener for it.
     */
    @Override
    @Deprecated
    public void sendMessage(final String appId, final MessageInfo message, final MessageSendHandler sendHandler) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.sendMessage(appId, message, sendHandler);
            }
        });
    }

    /**
     * Chooses between an update notice and an add notice from the message's index. Any index above
     * -1, say 5, gives an update notice carrying a one-item list; an index of -1 gives an
     * added-message notice.
     */
    @Override
    public void saveMessage(final String appId, final MessageInfo message) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                // The index is read before the model saves, so nothing the save does to the
                // message can change which notice is sent.
                boolean update = message.getIndex() > -1;
                messageModel.saveMessage(appId, message);
                if (update) {
                    notifyUpdated(appId, Collections.singletonList(message));
                } else {
                    notifyAddedMessage(appId, message);
                }
            }
        });
    }

    public void countMessages() {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMessageCount();
            }
        });
    }

    public void loadAllMessages() {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.loadAllMessages();
            }
        });
    }

    /**
     * Fills in indexes first, then splits the list by index into updates and additions. Both
     * groups go to the model in one save call and are announced separately.
     */
    @Override
    public void saveMessagesWithType(final String appId, final List<MessageInfo> messages, final @MessageFlags int type) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                // The null check happens inside the task, so the call itself succeeds and the task
                // ends with no save, log or notice.
                if (messages == null) {
                    return;
                }
                ImLog.warn(TAG, "addOrUpdateMessageList >> size: %s", messages.size());
                // The callback's optional argument is ignored; the split reads the indexes on the
                // caller's original items once this callback fires.
                messageModel.fillMessagesIndex(appId, messages, new QueryCallback<List<MessageInfo>>() {
                    @Override
                    public void onQueryFinish(List<MessageInfo> optional) {
                        ImLog.warn(TAG, "addOrUpdateMessageList >> size: %s after fill", messages.size());
                        for (MessageInfo item : messages) {
                            ImLog.info(TAG, "addOrUpdateMessageList >> item: %s", item);
                        }
                        List<MessageInfo> updateList = new ArrayList<>();
                        List<MessageInfo> addList = new ArrayList<>();
                        // Example: indexes [3, -1, 7] put two items in updateList and one in
                        // addList. An empty input list leaves both lists empty, so the model is
                        // still called but no notice goes out.
                        for (MessageInfo item : messages) {
                            if (item.getIndex() > -1) {
                                updateList.add(item);
                            } else {
                                addList.add(item);
                            }
                        }

                        // The full list, not the split lists, goes to the model. Notices follow
                        // the save, with additions announced before updates.
                        messageModel.saveMessagesWithType(appId, messages, type);
                        if (!addList.isEmpty()) {
                            notifyAddedList(appId, addList);
                        }
                        if (!updateList.isEmpty()) {
                            notifyUpdated(appId, updateList);
                        }
                    }
                }, false);
            }
        });
    }

    /**
     * The update notice is sent after the model call and wraps the single message in an immutable
     * one-item list.
     */
    @Override
    public void updateMessageInfo(final String appId, final MessageInfo message) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.updateMessageInfo(appId, message);
                notifyUpdated(appId, Collections.singletonList(message));
            }
        });
    }

    /**
     * Writes the conversation's last message and last @-me message (null: none left) to the
     * conversation store, on this store's executor.
     */
    public void updateConversationLastMessages(final String appId, final int chatType, final String targetId,
            final Pair<MessageInfo, MessageInfo> lastMessages) {
        // Goes to the chat module from the registry, not to messageModel. notifyPairAsync performs
        // the same update but reads the chat type and target from a message.
        executor.post(new Runnable() {
            @Override
            public void run() {
                ModuleRegistry.getInstance().getChatModule().updateLastMessages(appId, chatType, targetId, lastMessages);
            }
        });
    }

    /**
     * Saves, then passes the whole list to notifyUpdated. Unlike saveMessage, no index check
     * separates additions from updates.
     */
    @Override
    public void saveMessages(final String appId, final List<MessageInfo> messages) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.saveMessages(appId, messages);
                notifyUpdated(appId, messages);
            }
        });
    }

    @Override
    public void updateMessagesWithType(final String appId, final List<MessageInfo> messages, final int
            type) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.updateMessagesWithType(appId, messages, type);
                notifyUpdated(appId, messages);
            }
        });
    }

    @Override
    public void updateMessages(final String appId, final List<MessageInfo> messages) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.updateMessages(appId, messages);
                notifyUpdated(appId, messages);
            }
        });
    }

    /**
     * Removal is also announced through notifyUpdated, with the same list, after the model call.
     */
    @Override
    public void removeMessagesWithType(final String appId, final List<MessageInfo> messages, final int
            type) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.removeMessagesWithType(appId, messages, type);
                notifyUpdated(appId, messages);
            }
        });
    }

    /**
     * Read-marking tasks send no listener notice; groupId and offset pass to the model unchanged.
     */
    @Override
    public void markIndexRangeAsRead(final String appId, @ChatType final int type, final String targetId, final int groupId,
            final int offset) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.markIndexRangeAsRead(appId, type, targetId, groupId, offset);
            }
        });
    }

    @Override
    public void markAllMessagesAsRead(final String appId, final @ChatType int type, final String targetId) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.markAllMessagesAsRead(appId, type, targetId);
            }
        });
    }

    /**
     * The lookup happens in the posted task, and the model, not this class, invokes callback. This
     * method returns before the lookup starts.
     */
    @Override
    public void getMessageById(final String appId, final String msgKey, final DataResultCallback<MessageInfo> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMessageById(appId, msgKey, callback);
            }
        });
    }

    @Override
    public void getMessage(final String appId, final int type, final String targetId, final DataResultCallback<MessageInfo>
            callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMessage(appId, type, targetId, callback);
            }
        });
    }

    /**
     * targetIds is captured by reference. Any change the caller makes to the list before the task
     * runs is what the model sees.
     */
    @Override
    public void getMessagesByList(final String appId, final int type, final List<String> targetIds, final
            DataResultCallback<List<MessageInfo>> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMessagesByList(appId, type, targetIds, callback);
            }
        });
    }

    @Override
    public void getMessagePair(final String appId, final int type, final String targetId, final DataResultCallback<Pair<MessageInfo, MessageInfo>> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMessagePair(appId, type, targetId, callback);
            }
        });
    }

    /**
     * Deprecated. messageList is passed by reference into the posted task, so the model works on
     * the caller's own object.
     */
    @Override
    @Deprecated
    public void loadEarlierMessages(final String appId, @ChatType final int type, final String targetId,
            final MessageList messageList, final int pageSize, final QueryCallback<MessageList> callback) {

    executor.post(

    new Runnable () {
    @Override
    public void run() {
        messageModel.loadEarlierMessages( appId, type, targetId,messageList, pageSize,callback);
    }
    } );
    }

    @Override
    @Deprecated
    public void loadMessagesByTargetIndex(final String appId, @ChatType final int type, final String targetId,
            final MessageList messageList,
            final int index, final int pageSize, final QueryCallback<MessageList> callback) {

    executor.post(

    new Runnable () {
    @Override
    public void run() {
        messageModel.loadMessagesByTargetIndex( appId, type, targetId,messageList, index, pageSize,callback);
    }
    } );
    }

    /**
     * startIndex, endIndex and direction go to the model unchanged. No range check happens here,
     * so the two indexes reach the model in whatever order they were given.
     */
    @Override
    public void loadMessagesRange(final String appId, @ChatType final int type, final String targetId,
            final int startIndex, final int endIndex, final int direction, final QueryCallback<List<MessageInfo>>
            callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.loadMessagesRange(appId, type, targetId, startIndex, endIndex, direction, callback);
                    }
                });
    }

    @Override
    public void loadMessageHistory(final String appId, @ChatType final int type, final String targetId,
            final String lastReadMsgId, @MessageFlag final int flag, final int pageSize, final DataResultCallback<MessageList> callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.loadMessageHistory(appId, type, targetId, lastReadMsgId, flag, pageSize, callback);
                    }
                });
    }

    @Override
    @Deprecated
    public void pageMessages(final String appId, final int offset, final int limit, final
    DataResultCallback<List<MessageInfo>> callback) {

    executor.post(

    new Runnable () {
    @Override
    public void run() {
        messageModel.pageMessages( appId, offset, limit,callback);
    }
    } );
    }

    /**
     * offset and limit go straight to the model; this class applies no bounds, so zero or negative
     * values reach it unchanged.
     */
    @Override
    public void loadMessages(final String appId, @ChatType final int type, final String targetId, final int offset,
            final int limit,
            final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.loadMessages(appId, type, targetId, offset, limit, callback);
                    }
                });
    }

    @Override
    public void loadMessagesByDataTypes(final String appId, @ChatType final int type, final String targetId, final String[] dataTypes,
            final
            int offset, final int limit, final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.loadMessagesByDataTypes(appId, type, targetId, dataTypes, offset, limit, callback);
                    }
                });
    }

    @Override
    public void loadMessagesBySender(final String appId, @ChatType final int type, final String targetId, final String
            senderId, final int offset, final int limit, final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.loadMessagesBySender(appId, type, targetId, senderId, offset, limit, callback);
                    }
                });
    }

    @Override
    public void loadMessagesByFlagsAndStates(final String appId, final int type, final String targetId, final int flags, final
            int[] dataStates, final int startIndex, final int pageSize, @NonNull final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.loadMessagesByFlagsAndStates(appId, type, targetId, flags, dataStates, startIndex, pageSize, callback);
                    }
                });
    }

    /**
     * Unlike saveMessages, this path sends no listener notice and leaves the callback to the
     * model.
     */
    @Override
    public void saveMessagesWithCallback(final String appId, final List<MessageInfo> messages, final QueryCallback<List<MessageInfo>> callback) {
        executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        messageModel.saveMessagesWithCallback(appId, messages, callback);
                    }
                });
    }

    /**
     * This deletes the conversation's message list and notifies deletion.
     */
    @Override
    public void deleteChatMessages(final String appId, @ChatType final int type, final String targetId) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                // The model's deleteMessageList takes appId last, after type and targetId, which
                // is the reverse of the order in the method that wraps it.
                messageModel.deleteMessageList(type, targetId, appId);
                notifyDeleted(appId, type, targetId);
            }
        });
    }

    @Override
    @Deprecated
    public void clearMessages(final String appId, final int type, final String targetId) {
        // Deprecated twin of deleteChatMessages: the model's clearMessages runs first, then the
        // same deletion notice for the type and target follows.
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.clearMessages(appId, type, targetId);
                notifyDeleted(appId, type, targetId);
            }
        });
    }

    @Override
    public void deleteMessageIds(final String appId, final String... ids) {
        // Neither of the id-based deletes nor removeMessages sends any listener notice from this
        // class.
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.deleteMessageIds(appId, ids);
            }
        });
    }

    @Override
    public void deleteMessagesByIds(final String appId, final int type, final String... keys) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.deleteMessagesByIds(appId, type, keys);
            }
        });
    }

    @Override
    public void removeMessages(final String appId, final List<MessageInfo> messages) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.removeMessages(appId, messages);
            }
        });
    }

    /**
     * Unlike most methods here, takes no appId; the model receives only the start message and the
     * callback.
     */
    @Override
    public void getMsgCount(final MessageInfo start, final DataResultCallback<Long> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMsgCount(start, callback);
            }
        });
    }

    /**
     * All the anchor values (index, seq, time, version, mark) pass to the model together, and this
     * class does not check which of them are set.
     */
    @Override
    public void loadMessagesByAnchor(final String appId, final int chatType, final String targetId,
            final int index, final long seq, final String time, final long version, final long mark,
            final DataResultCallback<MessageList> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.loadMessagesByAnchor(appId, chatType, targetId, index, seq, time, version,
                        mark, callback);
            }
        });
    }

    @Override
    public void getMessagesSince(final String appId, final long time, final DataResultCallback<List<MessageInfo>>
            callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.getMessagesSince(appId, time, callback);
            }
        });
    }

    /**
     * The annotations allow a null callback, and this class passes it on without a null check, so
     * handling null is left to the model.
     */
    @Override
    public void addAttributeValue(@NonNull final String categoryName, @NonNull final MessageInfo messageInfo, final boolean
            uniqueValue, @NonNull final String key, @NonNull final String value, @NonNull final String type, @Nullable final
    DataResultCallback<String> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.addAttributeValue(categoryName, messageInfo, uniqueValue, key, value, type, callback);
            }
        });
    }

    @Override
    public void removeAttributeValue(final String categoryName, @NonNull final MessageInfo messageInfo, final boolean
            uniqueValue, final String key, @NonNull final String value, @NonNull final String type, final DataResultCallback<String> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                messageModel.removeAttributeValue(categoryName, messageInfo, uniqueValue, key, value, type, callback);
            }
        });
    }

    /**
     * --------------------------------监听--------------------------------
     */

    /**
     * 添加消息监听
     *
     * @param messageListener 消息监听
     */
    public void addListener(MessageListener messageListener) {
        // A null listener is ignored. The set holds each listener once, so adding one twice still
        // gives it one call per notice.
        if (messageListener != null) {
            listeners.add(messageListener);
        }
    }

    /**
     * 移除消息监听
     *
     * @param messageListener 消息监听
     */
    public void removeListener(MessageListener messageListener) {
        // Removing a null or unregistered listener changes nothing.
        if (messageListener != null) {
            listeners.remove(messageListener);
        }
    }

    /**
     * Runs on the caller's thread. The copy-on-write set is walked as a snapshot, so listeners
     * added or removed during the loop do not disturb it.
     */
    public void notifyAddedList(String appId, List<MessageInfo> added) {
        for (MessageListener ml : listeners) {
            ml.onMessagesUpdated(appId, added);
        }
    }

    /**
     * Called from saveMessage for a message whose index was -1 before saving.
     */
    public void notifyAddedMessage(String appId, MessageInfo added) {
        for (MessageListener ml : listeners) {
            ml.onMessageUpdated(appId, added);
        }
    }

    /**
     * Used for updates, saves and removals alike; an empty list still reaches every listener.
     */
    public void notifyUpdated(String appId, List<MessageInfo> list) {
        for (MessageListener ml : listeners) {
            ml.onMessagesRemoved(appId, list);
        }
    }

    /**
     * Synchronous, unlike notifyPairAsync: listeners run on the caller's thread, and the chat
     * module is not updated.
     */
    public void notifyPair(String appId, @ChatType int type, String targetId,
            Pair<MessageInfo, MessageInfo> pair) {
        for (MessageListener ml : listeners) {
            ml.onPairResult(appId, type, targetId, pair);
        }
    }

    public void notifyPairAsync(final String appId, final MessageInfo message,
            final Pair<MessageInfo, MessageInfo> result) {
        // message must be non-null. Its chat type and target are read inside the task, so a null
        // fails there, after this method has already returned.
        executor.post(new Runnable() {
            @Override
            public void run() {
                // The message's conversation takes the new last messages (e.g. a recalled one is
                // no longer the row's last message).
                ModuleRegistry.getInstance().getChatModule().updateLastMessages(appId, message.getChatType(),
                        message.getTargetId(), result);
                // Listeners hear about the pair only after the chat module update has returned.
                for (MessageListener listener : listeners) {
                    listener.onMessagePair(appId, message, result);
                }
            }
        });
    }

    /**
     * Sent after both deleteChatMessages and clearMessages, carrying only the type and target and
     * no message list.
     */
    public void notifyDeleted(String appId, @ChatType int type, String targetId) {
        for (MessageListener ml : listeners) {
            ml.onMessageState(appId, type, targetId);
        }
    }

    /**
     * 查询会话中的某条消息
     *
     * @param chatType 会话类型
     * @param targetId 会话ID
     */
    public MessageInfo queryMessage(String appId, int chatType, String targetId) {
        // Runs on the caller's thread without posting, so it blocks for as long as the model's
        // getLastMessage takes and can overlap with tasks on the dispatcher.
        return messageModel.getLastMessage(appId, chatType, targetId);
    }
}
