/*
 * Stores chat messages in the SQL table held by messageTable and answers lookups from it, as the
 * local MessageDataSource. Each write opens a transaction on messageTable's writable database and
 * calls one or more MessageTable methods. An exception inside the try is logged rather than
 * thrown, and endTransaction then rolls the work back. Batch writes are first grouped by chat
 * type, and each group is retried pass by pass, leaving out the positions that threw. Reads query
 * on the calling thread and hand the result to a callback, most of them posted through executor.
 * Messages whose index is above INVALID_INDEX are updated in place; others are inserted and then
 * given indexes through fillMessagesIndex.
 */
package cn.gardero.im.core.message.model;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.attitude.MessageAttributes;
import cn.gardero.im.core.message.MessageFlag;

import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.ChatColumns;
import com.renlaro.app.libraries.channel.CollectionUtils;
import com.renlaro.app.libraries.channel.ImErrorCode;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.MainThreadDispatcher;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.MessageFlags;
import com.renlaro.app.libraries.channel.SqlDatabase;
import com.renlaro.app.libraries.channel.SqlTableModule;
import com.renlaro.app.libraries.channel.TaskDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageLocalModel implements MessageDataSource, ChatColumns {
    private static final String TAG = "ChatModule#MessageModule#MessageLocalModel";

    private static final String MESSAGE_KEY = "message";

    /**
     * Set once in the constructor and used for all storage; its writable database supplies the
     * transaction each write opens.
     */
    private MessageTable messageTable;

    /**
     * Most read callbacks are delivered through post on this dispatcher rather than directly, so
     * callers should not assume they run before the load method returns.
     */
    private TaskDispatcher executor = new MainThreadDispatcher();

    /**
     * Index sentinel: saveMessage and saveMessagesWithType treat a getIndex() above this as a
     * stored message to update, and -1 or below as a new row to insert.
     */
    public static final int INVALID_INDEX = -1;

    /**
     * Builds the only MessageTable this instance uses; methods fetch its writable database per
     * call.
     */
    public MessageLocalModel(SdkContext context) {
        messageTable = new MessageTable(context);
    }

    /**
     * Exposes the same table, so callers work against the database and transactions this class
     * uses.
     */
    public MessageTable getMessageTable() {
        return messageTable;
    }

    /**
     * Deprecated: the listener, handler and receipt flag are ignored, and the message is only
     * written locally through saveMessage.
     */
    @Override
    @Deprecated
    public void sendMessageWithCallback(String appUid, MessageInfo messageInfo, MessageStatusListener listener, MessageSendHandler handler,
        boolean receipt) {
        saveMessage(appUid, messageInfo);
    }

    /**
     * Deprecated: the handler is ignored and the message is only written locally through
     * saveMessage.
     */
    @Override
    @Deprecated
    public void sendMessage(String appUid, MessageInfo messageInfo, MessageSendHandler handler) {
        saveMessage(appUid, messageInfo);
    }

    /**
     * Updates when the message already has an index and otherwise inserts it in its own
     * transaction. For example, getIndex() of 12 goes to updateMessages and -1 goes to the insert
     * branch. An insert that throws is logged and rolled back, and the caller is not told.
     */
    @Override
    public void saveMessage(String appUid, MessageInfo messageInfo) {
        if (messageInfo.getIndex() > INVALID_INDEX) {
            updateMessages(appUid, Collections.singletonList(messageInfo));
        } else {
            long now = System.currentTimeMillis();
            SqlDatabase db = messageTable.getWritableDatabase();
            try {
                db.beginTransaction();
                messageTable.saveMessage(appUid, messageInfo, 74419726);
                // This only marks the transaction successful; the commit happens in
                // endTransaction, and skipping this line after an exception makes endTransaction
                // roll back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ImLog.warn(TAG, "addOrUpdateMessage >> Exception");
                ImLog.warn(TAG, e);
            } finally {
                db.endTransaction();
            }
            // Elapsed wall-clock time is logged whether or not the insert succeeded.
            ImLog.debug(TAG, "addOrUpdateMessage >> message: %s costTime: %s",
                messageInfo, System.currentTimeMillis() - now);
        }
    }

    /**
     * Writes a batch one chat-type group at a time, with one transaction per pass: indexed
     * messages are updated, and new ones are inserted and then given indexes. The saveType
     * argument isn't used; inserts use the fixed constant below. Null or empty input only logs a
     * warning.
     */
    @Override
    public void saveMessagesWithType(String appUid, List<MessageInfo> messageList, @MessageFlags int saveType) {
        if (messageList == null || messageList.size() == 0) {
            ImLog.warn(TAG, "addOrUpdateMessageList >> 'list' is null or empty");
            return;
        }

        long now = System.currentTimeMillis();
        // Null entries are dropped here, and the groups come back in ascending chat-type order.
        SparseArray<List<MessageInfo>> groupedMessages = groupByChatType(messageList);
        // 遍历 groupedMessages，依次处理每组message
        int count = 0;
        for (int i = 0; i < groupedMessages.size(); i++) {
            List<MessageInfo> infoList = groupedMessages.valueAt(i);
            if (infoList == null || infoList.size() <= 0) {
                continue;
            }

            // lastId is the position the current pass has reached in this group, and skipped holds
            // the positions that threw in earlier passes; both are reset for each chat-type group.
            int lastId = 0;
            boolean finished = false;
            SqlDatabase db = messageTable.getWritableDatabase();
            Set<Integer> skipped = new HashSet<>();
            // Trace for a group of three where position 1 throws: pass one writes 0, fails at 1
            // and rolls back, leaving skipped {1} and lastId 0; pass two writes 0 and 2, commits
            // and ends with lastId 3, so the loop stops. A failing position is never already in
            // skipped, so a group of n needs at most n+1 passes.
            while (!finished) {
                db.beginTransaction();
                try {
                    // A failed pass is rolled back as a whole, so the next pass starts again from
                    // the start of the group and skips the message that failed. Each pass runs in
                    // its own transaction.
                    for (int size = infoList.size(); lastId < size; lastId++) {
                        if (skipped.contains(lastId)) {
                            continue;
                        }
                        MessageInfo info = infoList.get(lastId);
                        if (info.getIndex() > INVALID_INDEX) {
                            // Passing false keeps this update inside the pass's transaction
                            // instead of opening a new one, so it rolls back with the rest of the
                            // pass.
                            updateMessageInfoListSendState(appUid, Collections.singletonList(info), false);
                        } else {
                            // The row is inserted first and then indexed; a null callback makes
                            // fillMessagesIndex do its work synchronously for this one message and
                            // post nothing.
                            messageTable.saveMessage(appUid, info, 74419726);
                            saveMessagesWithCallback(appUid, CollectionUtils.singletonList(info), null);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    ImLog.warn(TAG, "addOrUpdateMessageList >> Exception");
                    ImLog.warn(TAG, e);
                    // The rollback undid every write of this pass, including those before the
                    // failure, so the pass restarts at 0 with this position left out.
                    skipped.add(lastId);
                    lastId = 0;
                } finally {
                    db.endTransaction();
                }
                // After a failure lastId is 0, which is below the size of any non-empty group, so
                // only a pass that reached the end of the list finishes the loop.
                if (lastId >= infoList.size()) {
                    finished = true;
                }
                count += infoList.size();
            }
        }
        long costTime = System.currentTimeMillis() - now;
        ImLog.info(TAG, "addOrUpdateMessageList >> total: %s, success: %s, costTime: %s",
            messageList.size(), count, costTime);
    }

    /**
     * Replaces the stored row through replaceMessage, with no transaction of its own and no index
     * check.
     */
    @Override
    public void updateMessageInfo(String appUid, MessageInfo messageInfo) {
        ImLog.debug(TAG, "update: %s", messageInfo);

        if (messageTable != null) {
            messageTable.replaceMessage(appUid, messageInfo);
        }
    }

    /**
     * Delegates to updateMessagesWithType with a fixed save-type constant.
     */
    @Override
    public void saveMessages(String appUid, List<MessageInfo> messageList) {
        updateMessagesWithType(appUid, messageList, 72125960);
    }

    /**
     * Uses the same grouping and per-pass retry as saveMessagesWithType, but every message goes
     * through messageTable.updateMessage with the caller's saveType, whatever its index.
     */
    @Override
    public void updateMessagesWithType(String appUid, List<MessageInfo> messageList, int saveType) {
        if (messageList == null || messageList.size() == 0) {
            ImLog.warn(TAG, "updateMessageList >> messageInfoList is empty.");
            return;
        }

        long now = System.currentTimeMillis();
        SparseArray<List<MessageInfo>> groupedMessages = groupByChatType(messageList);
        // 遍历 groupedMessages，依次处理每组message
        int count = 0;
        for (int i = 0; i < groupedMessages.size(); i++) {
            List<MessageInfo> infoList = groupedMessages.valueAt(i);
            if (infoList == null || infoList.size() <= 0) {
                continue;
            }

            int lastId = 0;
            boolean finished = false;
            SqlDatabase db = messageTable.getWritableDatabase();
            Set<Integer> skipped = new HashSet<>();
            while (!finished) {
                try {
                    db.beginTransaction();
                    // This uses the same retry scheme as saveMessagesWithType. A failed pass is
                    // rolled back, so the next pass restarts at index 0 and skips the message
                    // that failed.
                    for (int size = infoList.size(); lastId < size; lastId++) {
                        if (skipped.contains(lastId)) {
                            continue;
                        }
                        MessageInfo info = infoList.get(lastId);
                        if (messageTable != null) {
                            // saveType is passed through unchanged for every message in the group.
                            messageTable.updateMessage(appUid, info, saveType);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    ImLog.warn(TAG, "updateMessageList >> Exception");
                    ImLog.warn(TAG, e);
                    // As in saveMessagesWithType, the failed position is recorded and the next
                    // pass restarts at 0 without it.
                    skipped.add(lastId);
                    lastId = 0;
                } finally {
                    db.endTransaction();
                }
                if (lastId >= infoList.size()) {
                    finished = true;
                }
                count += infoList.size();
            }
        }
        long costTime = System.currentTimeMillis() - now;
        ImLog.info(TAG, "updateMessageList >> total: %s, success: %s, costTime: %s",
            messageList.size(), count, costTime);
    }

    /**
     * Marks the inclusive index range read, always in a transaction of its own.
     */
    @Override
    public void markIndexRangeAsRead(String appUid, @ChatType int chatType, String targetId, int startIndex, int endIndex) {
        markMessageRangeAsRead(appUid, chatType, targetId, startIndex, endIndex, true);
    }

    /**
     * Sets state to 6 on the chat's rows whose msg_index lies within [startIndex, endIndex] with
     * both ends included and whose state is currently 5; rows in any other state are left alone.
     * includeBoundaries only decides whether this call opens its own transaction; with false the
     * update joins whatever transaction the caller holds, if any. Example: range 10..20 touches
     * rows 10 through 20 that are in state 5.
     */
    public void markMessageRangeAsRead(String appUid, @ChatType int chatType, String targetId, int startIndex, int endIndex, boolean includeBoundaries) {
        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            if (includeBoundaries) {
                db.beginTransaction();
            }
            if (messageTable != null) {
                // The clause starts with AND, so it is joined onto the table's own filter; its
                // three placeholders bind startIndex, endIndex and 5 in that order.
                messageTable.updateMessageColumns(appUid, chatType, targetId, new String[] {"state"},
                    new Object[] {6}, " AND msg_index>=? AND msg_index<=? AND state=?",
                    new Object[] {startIndex, endIndex, 5});
            }
            if (includeBoundaries) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            ImLog.warn(TAG, "markMessageListAsRead >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            if (includeBoundaries) {
                db.endTransaction();
            }
        }
        ImLog.debug(TAG, "markMessageListAsRead >> chatType:%s targetId:%s, index: [%s:%s] costTime:%s",
            chatType, targetId,
            startIndex, endIndex,
            System.currentTimeMillis() - now);
    }

    /**
     * Moves state 5 to 6 as markMessageRangeAsRead does, but across the whole chat with no index
     * bounds, always in its own transaction.
     */
    @Override
    public void markAllMessagesAsRead(String appUid, @ChatType int chatType, String targetId) {
        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            db.beginTransaction();
            if (messageTable != null) {
                messageTable.updateMessageColumns(appUid, chatType, targetId, new String[] {"state"},
                    new Object[] {6}, " AND state=?",
                    new Object[] {5});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.warn(TAG, "markMessageListAsRead >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "markMessageListAsRead >> chatType:%s targetId:%s, costTime:%s", chatType, targetId,
            System.currentTimeMillis() - now);
    }

    /**
     * Looks the message up by id alone; chatType is only written to the log. The callback runs
     * synchronously on the calling thread.
     */
    @Override
    public void getMessage(String appUid, int chatType,
                           String messageId, final DataResultCallback<MessageInfo> callback) {
        long now = System.currentTimeMillis();
        List<MessageInfo> messageInfoList = new ArrayList<>();
        List<MessageInfo> tempList;
        if (messageTable != null) {
            tempList = messageTable.queryByMsgIds(appUid, messageId);
            if (tempList != null && !tempList.isEmpty()) {
                messageInfoList.addAll(tempList);
            }
        }
        ImLog.debug(TAG, "loadMessage >> chatType: %s messageId: %s, costTime: %s", chatType, messageId,
            System.currentTimeMillis() - now);

        // Empty covers a null messageTable as well as a query that returns null or no rows; the
        // failure text has the id appended.
        if (messageInfoList.isEmpty()) {
            callback.onFailure(ImErrorCode.NOT_FOUND_MESSAGE.getCodeString(),
                ImErrorCode.NOT_FOUND_MESSAGE.getMessage() + messageId);
            return;
        }
        // If several rows share the id, only the first one returned by queryByMsgIds is delivered.
        MessageInfo response = messageInfoList.get(0);
        ImLog.debug(TAG, "loadMessage >> listSize:%s last message: %s",
            messageInfoList.size(),
            response);
        callback.onSuccess(response);
    }

    /**
     * Fetches all ids in one query and reports success with whatever was found, even when fewer
     * rows come back than ids were asked for; only an empty result fails. msgIds must not be null,
     * since it is turned into an array first, and type is only logged.
     */
    @Override
    public void getMessagesByList(String appUid, int type, List<String> msgIds, DataResultCallback<List<MessageInfo>> callback) {
        long now = System.currentTimeMillis();
        List<MessageInfo> resultList = new ArrayList<>();
        String[] infoArray = msgIds.toArray(new String[msgIds.size()]);

        List<MessageInfo> tempList;
        if (messageTable != null) {
            tempList = messageTable.queryByMsgIds(appUid, infoArray);
            if (tempList != null && !tempList.isEmpty()) {
                resultList.addAll(tempList);
            }
        }

        ImLog.debug(TAG, "loadMultiMessage >> chatType: %d, messageIds: %s, costTime: %s",
            type, msgIds,
            System.currentTimeMillis() - now);
        if (resultList.isEmpty()) {
            callback.onFailure(ImErrorCode.NOT_FOUND_MESSAGE.getCodeString(),
                ImErrorCode.NOT_FOUND_MESSAGE.getMessage() + msgIds);
            return;
        }
        ImLog.debug(TAG, "loadMultiMessage >> listSize: %s",
            resultList.size());
        callback.onSuccess(resultList);

    }

    /**
     * Returns a Pair of the chat's latest message (first) and latest pending message (second),
     * each from its own query; either may be null, and onFailure is used when both are.
     */
    @Override
    public void getMessagePair(String appUid, int type, final String targetId,
                               final DataResultCallback<Pair<MessageInfo, MessageInfo>> callback) {
        long now = System.currentTimeMillis();
        // When messageTable is null, neither callback method is invoked.
        if (messageTable != null) {
            List<MessageInfo> infos = messageTable.queryLatest(appUid, type, targetId);
            MessageInfo lastMessageInfo = null;
            if (infos != null && !infos.isEmpty()) {
                lastMessageInfo = infos.get(0);
            }

            List<MessageInfo> pendingList = messageTable.queryLatestPending(appUid, type, targetId);
            MessageInfo pendingMessageInfo = null;
            if (pendingList != null && !pendingList.isEmpty()) {
                pendingMessageInfo = pendingList.get(0);
            }

            ImLog.debug(TAG, "loadLastAndAtMessages >> chatType: %s targetId: %s", type, targetId,
                System.currentTimeMillis() - now);
            if (lastMessageInfo == null && pendingMessageInfo == null) {
                callback.onFailure(ImErrorCode.NOT_FOUND_MESSAGE.getCodeString(),
                    ImErrorCode.NOT_FOUND_MESSAGE.getMessage());
                return;
            }
            // Pair allows null members, so the caller has to check each side.
            callback.onSuccess(new Pair<>(lastMessageInfo, pendingMessageInfo));
        }
    }

    /**
     * Tries getMessage with chat types 1, 2 and 3 in turn and moves to the next only on failure. A
     * hit on the first try is delivered on the calling thread, while a hit on the second or third
     * try, and the final failure, are posted through executor. getMessage only logs chatType, so
     * every attempt runs the same id query.
     */
    @Override
    public void getMessageById(final String appUid, final String messageId, final DataResultCallback<MessageInfo> callback) {
        final long now = System.currentTimeMillis();
        getMessage(appUid, 1, messageId, new DataResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(final MessageInfo messageInfo) {
                ImLog.debug(TAG, "loadMessage >> success first chatType: %s messageId: %s",
                    1, messageId,
                    System.currentTimeMillis() - now);
                callback.onSuccess(messageInfo);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ImLog.debug(TAG, "loadMessage >> failure first chatType: %s messageId: %s",
                    1, messageId,
                    System.currentTimeMillis() - now);

                // Reached only after the first lookup failed; nesting the callbacks makes the
                // three attempts run strictly one after another.
                getMessage(appUid, 2, messageId, new DataResultCallback<MessageInfo>() {
                    @Override
                    public void onSuccess(final MessageInfo messageInfo) {
                        ImLog.debug(TAG, "loadMessage >> success second chatType: %s messageId: %s",
                            2, messageId,
                            System.currentTimeMillis() - now);

                        // This success is posted, unlike the first-attempt success, so callers
                        // cannot count on one delivery thread.
                        executor.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(messageInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String errorCode, final String errorMessage) {
                        ImLog.debug(TAG, "loadMessage >> failure second chatType: %s messageId: %s",
                            2, messageId,
                            System.currentTimeMillis() - now);

                        getMessage(appUid, 3, messageId, new DataResultCallback<MessageInfo>() {
                            @Override
                            public void onSuccess(final MessageInfo messageInfo) {
                                ImLog.debug(TAG, "loadMessage >> success second chatType: %s messageId: %s",
                                    3, messageId,
                                    System.currentTimeMillis() - now);

                                executor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(messageInfo);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(final String errorCode, final String errorMessage) {
                                ImLog.debug(TAG, "loadMessage >> failure second chatType: %s messageId: %s",
                                    3, messageId,
                                    System.currentTimeMillis() - now);
                                // Only the third attempt's error reaches the caller; the first two
                                // errors are logged and dropped.
                                executor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(errorCode, errorMessage);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Deprecated: only logs a warning, leaves messageList unchanged and never invokes
     * queryCallback.
     */
    @Override
    @Deprecated
    public void loadEarlierMessages(String appUid, @ChatType int chatType, String targetId, final MessageList messageList, int count, final QueryCallback<MessageList> queryCallback) {
        ImLog.warn(TAG, "loadMessageList >> this method is deprecated chatType: %s targetId: %s", chatType, targetId);
    }

    /**
     * Deprecated: only logs a warning, and queryCallback is never invoked.
     */
    @Override
    @Deprecated
    public void loadMessagesByTargetIndex(String appUid, @ChatType int chatType, String targetId, MessageList messageList, int messageIndex, int pageSize, final QueryCallback<MessageList> queryCallback) {
        ImLog.warn(TAG, "loadMessageListByTargetIndex >> this method is deprecated chatType: %s targetId: %s", chatType, targetId);
    }

    /**
     * Reports the row count as stat load_all_cnt under key k1 before returning it.
     */
    public long getMessageCount() {
        long count = messageTable.countMessages();
        ImLog.warn(TAG, "count 消息数量为" + count);
        BizLogBuilder.forStat("load_all_cnt").put("k1", "" + count).commit();
        return count;
    }

    /**
     * Loads every stored message in one query and reports the size (k1) and the time (k2) under
     * load_all; the time uses uptimeMillis, which wall-clock changes do not move.
     */
    public List<MessageInfo> loadAllMessages() {
        long now = SystemClock.uptimeMillis();
        List<MessageInfo> messages = messageTable.queryAllMessages();
        ImLog.warn(TAG, "loadAll 消息数量为" + messages.size());
        long executeTime = SystemClock.uptimeMillis() - now;
        BizLogBuilder.forStat("load_all").put("k1", "" + messages.size()).put("k2", "" + executeTime).commit();
        return messages;
    }

    /**
     * Loads a page of one chat's history. If messageId is found, queryPagedBySeqNo pages from that
     * message; if messageId is empty, queryPagedByIndex starts at -1; if messageId is given but
     * not found, an empty list comes back. Success is the only outcome reported.
     */
    @Override
    public void loadMessageHistory(String appUid, final int chatType, final String targetId, String messageId, @MessageFlag final int flag, final int messageCount, @NonNull final DataResultCallback<MessageList> queryCallback) {
        ImLog.warn(TAG, "loadMessageListFromHistory >> chatType: %s targetId: %s", chatType, targetId);
        long now = System.currentTimeMillis();
        // With no table, the empty result is delivered synchronously, while the normal path below
        // posts it through executor.
        if (messageTable == null) {
            ImLog.warn(TAG, "loadMessageListFromHistory >> fail to load table");
            BizLogBuilder.forStat("load_from_history_exception").put("k5", "loadMessageListFromHistory_fail_to_load_table").commit();
            queryCallback.onSuccess(new MessageList(chatType, targetId));
            return;
        }

        MessageInfo lastMessage = null;
        List<MessageInfo> lastMessages;
        if (messageTable != null && !TextUtils.isEmpty(messageId)) {
            lastMessages = messageTable.queryByMsgIds(appUid, messageId);
            ImLog.debug(TAG, "loadMessage >> chatType: %s messageId: %s, costTime: %s", chatType, messageId,
                System.currentTimeMillis() - now);
            if (lastMessages != null && !lastMessages.isEmpty()) {
                lastMessage = lastMessages.get(0);
                ImLog.debug(TAG, "loadMessage >> listSize:%s last message: %s",
                    lastMessages.size(),
                    lastMessage);
            }

        }

        // Example: messageCount 0 or -5 gives pageSize 1, and 30 stays 30.
        int pageSize = messageCount <= 0 ? 1 : messageCount;
        MessageList resultList = new MessageList(chatType, targetId);
        // The found message's index and seqNo are the anchor passed to queryPagedBySeqNo, together
        // with flag and pageSize.
        if (lastMessage != null) {
            int messageIndex = lastMessage.getIndex();
            long seqNo = lastMessage.getSeqNo();
            List<MessageInfo> tempList;
            if (flag == 2) {
                tempList = messageTable.queryPagedBySeqNo(appUid, chatType, targetId, flag, messageIndex, seqNo, pageSize);
            } else {
                tempList = messageTable.queryPagedBySeqNo(appUid, chatType, targetId, flag, messageIndex, seqNo, pageSize);
            }
            resultList.addAll(tempList);
        } else if (TextUtils.isEmpty(messageId)) {
            List<MessageInfo> tempList;
            if (flag == 2) {
                // -1 is passed as the start index when there is no anchor message.
                tempList = messageTable.queryPagedByIndex(appUid, chatType, targetId, flag, -1, pageSize);
            } else {
                tempList = messageTable.queryPagedByIndex(appUid, chatType, targetId, flag, -1, pageSize);
            }
            resultList.addAll(0, tempList);
        }

        final String s = String.format("loadMessageListFromHistory >> chatType: %s targetId: %s, timestamp: %s, targetMessageIndex: %s limitSize: %s costTime: %s resultSize:%s",
            chatType, targetId,
            messageId, flag,
            pageSize,
            System.currentTimeMillis() - now, resultList.size());
        ImLog.debug(TAG, "loadMessageListFromHistory >> chatType: %s targetId: %s, timestamp: %s, targetMessageIndex: %s limitSize: %s costTime: %s resultSize:%s",
            chatType, targetId,
            messageId, flag,
            pageSize,
            System.currentTimeMillis() - now, resultList.size());
        // The formatted string is sent as key k5 of the load_from_history stat, next to the
        // identical debug log.
        BizLogBuilder.forStat("load_from_history").put("k5", s).commit();
        final MessageList result = resultList;
        executor.post(new Runnable() {
            @Override
            public void run() {
                queryCallback.onSuccess(result);
            }
        });
    }

    /**
     * Fetches up to pageSize messages of one chat through queryUntilIndex, with matchMsgIndex as
     * the index bound and isMatchType passed through, and posts the list to onQueryFinish.
     */
    @Override
    public void loadMessagesRange(
        String appUid,
        @ChatType int baseType,
        final String targetId,
        final int matchMsgIndex,
        final int isMatchType,
        final int pageSize,
        final QueryCallback<List<MessageInfo>> listQueryCallback) {

        long now = System.currentTimeMillis();
        final int realPageSize = pageSize > 0 ? pageSize : 1;
        List<MessageInfo> resultList = new LinkedList<>();
        int realMaxIndex = matchMsgIndex;
        if (!resultList.isEmpty()) {
            realMaxIndex = resultList.get(0).getIndex();
        }

        // 计算剩余个数，为 0 时取 realPageSize
        int newLimit = Math.max(0, realPageSize - resultList.size());
        // Example: pageSize 20 with the empty resultList gives newLimit 20 and limit 20; pageSize
        // 0 becomes realPageSize 1 and limit 1.
        int limit = newLimit == 0 ? realPageSize : newLimit;
        // Only pair.first is used; the second element of the Pair is ignored.
        Pair<List<MessageInfo>, ?> pair = messageTable.queryUntilIndex(appUid, baseType, targetId, realMaxIndex, isMatchType, limit);

        List<MessageInfo> tempList = pair.first;
        // Inserting at 0 of the empty LinkedList keeps the rows in the order the query returned
        // them.
        resultList.addAll(0, tempList);

        ImLog.debug(TAG, "loadMessageListByTargetIndex >> chatType: %s targetId: %s, messageIndex: %s, targetMessageIndex: %s limitSize: %s costTime: %s resultSize:%s",
            baseType, targetId, realMaxIndex, isMatchType, realPageSize, System.currentTimeMillis() - now, resultList.size());
        final List<MessageInfo> finalResultList = resultList;
        executor.post(new Runnable() {
            @Override
            public void run() {
                listQueryCallback.onQueryFinish(finalResultList);
            }
        });
    }

    /**
     * Deprecated: only logs a warning, and listCallback is never invoked.
     */
    @Override
    @Deprecated
    public void pageMessages(String appUid, final int matchMsgIndex, final int pageSize, final DataResultCallback<List<MessageInfo>> listCallback) {
        ImLog.warn(TAG, "loadMessageList >> this method is deprecated messageIndex: %s pageSize: %s", matchMsgIndex, pageSize);
    }

    /**
     * Pages one chat from startIndex through queryPagedByIndex and posts the rows to onSuccess; an
     * empty page is still a success.
     */
    @Override
    public void loadMessages(String appUid, @ChatType int messageType, String targetId, final int startIndex, final int pageSize,
                             final DataResultCallback<List<MessageInfo>> listCallback) {
        long now = System.currentTimeMillis();
        List<MessageInfo> resultList = new LinkedList<>();
        List<MessageInfo> tempList;
        // The literal 1 sits where loadMessageHistory passes its flag.
        tempList = messageTable.queryPagedByIndex(appUid, messageType, targetId, 1, startIndex, pageSize);
        resultList.addAll(tempList);

        ImLog.debug(TAG, "loadMessageList >> chatType: %s targetId: %s, messageIndex: %s, pageSize: %s costTime: %s",
            messageType, targetId, startIndex, pageSize, System.currentTimeMillis() - now);
        final List<MessageInfo> finalResultList = resultList;
        executor.post(new Runnable() {
            @Override
            public void run() {
                listCallback.onSuccess(finalResultList);
            }
        });
    }

    /**
     * Pages one chat from startIndex limited to the given data types through queryByDataTypes, and
     * posts the rows to onSuccess, empty pages included.
     */
    @Override
    public void loadMessagesByDataTypes(String appUid, @ChatType int messageType, String targetId, String[] dataTypes, final int startIndex, final int pageSize,
                                    final DataResultCallback<List<MessageInfo>> listCallback) {
        long now = System.currentTimeMillis();
        List<MessageInfo> resultList = new LinkedList<>();
        List<MessageInfo> tempList;
        tempList = messageTable.queryByDataTypes(appUid, messageType, targetId, dataTypes, startIndex, pageSize);
        resultList.addAll(tempList);

        ImLog.debug(TAG, "loadMessageList >> chatType: %s targetId: %s, dateType: %s messageIndex: %s pageSize: %s costTime: %s",
            messageType, targetId, dataTypes, startIndex, pageSize, System.currentTimeMillis() - now);
        final List<MessageInfo> finalResultList = resultList;
        executor.post(new Runnable() {
            @Override
            public void run() {
                listCallback.onSuccess(finalResultList);
            }
        });
    }

    /**
     * Pages one sender's messages in the chat from startIndex through queryBySender, and posts the
     * rows to onSuccess, empty pages included.
     */
    @Override
    public void loadMessagesBySender(String appUid, @ChatType int chatType, String targetId, String sender, int startIndex, final int pageSize,
                                   final DataResultCallback<List<MessageInfo>> listCallback) {
        long now = System.currentTimeMillis();
        List<MessageInfo> resultList = new LinkedList<>();
        List<MessageInfo> tempList;
        tempList = messageTable.queryBySender(appUid, chatType, targetId, sender, startIndex, pageSize);
        resultList.addAll(tempList);

        ImLog.debug(TAG, "loadMessageListBySender >> chatType: %s targetId: %s, senderAppUid: %s messageIndex: %s pageSize: %s costTime: %s",
            chatType, targetId, sender, startIndex, pageSize, System.currentTimeMillis() - now);
        final List<MessageInfo> finalResultList = resultList;
        executor.post(new Runnable() {
            @Override
            public void run() {
                listCallback.onSuccess(finalResultList);
            }
        });
    }

    /**
     * Pages one chat filtered by flags and dataStates through queryByFlagsAndStates and posts the
     * rows; dataStates is wrapped in an Object array only to build the log text.
     */
    @Override
    public void loadMessagesByFlagsAndStates(String appUid, int chatType, String targetId, int flags, int[] dataStates, final int startIndex, final int pageSize, @NonNull final DataResultCallback<List<MessageInfo>> listCallback) {
        long now = System.currentTimeMillis();
        List<MessageInfo> resultList = new LinkedList<>();
        List<MessageInfo> tempList = messageTable.queryByFlagsAndStates(appUid, chatType, targetId, flags, dataStates, startIndex, pageSize);
        resultList.addAll(tempList);
        ImLog.debug(TAG, "loadMessageListByFlagAndState >> chatType: %s targetId: %s, flags: %s state: {%s} messageIndex: %s pageSize: %s costTime: %s",
            chatType, targetId, flags, SqlTableModule.joinValues(",", new Object[] {dataStates}), startIndex, pageSize, System.currentTimeMillis() - now);
        final List<MessageInfo> finalResultList = resultList;
        executor.post(new Runnable() {
            @Override
            public void run() {
                listCallback.onSuccess(finalResultList);
            }
        });
    }

    /**
     * Splits list into consecutive runs of at most chunkSize. A list no longer than chunkSize is
     * returned as the single element, the same instance. Example: 1200 items with chunkSize 500
     * give runs of 500, 500 and 200. The result is a HashSet, so the runs come out in no fixed
     * order. chunkSize must be above zero, or offset never advances.
     */
    private <E> Set<List<E>> splitIntoChunks(List<E> list, int chunkSize) {
        Set<List<E>> chunks = new HashSet<>();
        if (list.size() <= chunkSize) {
            chunks.add(list);
            return chunks;
        }
        int offset = 0;
        while (offset < list.size()) {
            int subSize = Math.min(chunkSize, list.size() - offset);
            // subList is only a view of the source, so each run is copied into a list of its own.
            List<E> subList = new CopyOnWriteArrayList<>(list.subList(offset, offset + subSize));
            chunks.add(subList);
            offset += subSize;
        }
        return chunks;
    }

    /**
     * Groups messages by chat type and has MessageTable assign their indexes in runs of at most
     * 500 per chat type. Being synchronized on this instance, calls to it and to
     * saveMessagesWithCallback run one at a time. The callback, if any, receives the same list
     * object that was passed in.
     */
    public synchronized void fillMessagesIndex(String appUid, final List<MessageInfo> messageInfoList,
                                               final QueryCallback<List<MessageInfo>> callback, boolean isMainThread) {
        ImLog.warn(TAG, "fillMessagesIndex >> size: %s", messageInfoList.size());
        long now = System.currentTimeMillis();
        // A HashMap, so chat types are visited in no fixed order, unlike the SparseArray that
        // groupByChatType returns.
        Map<Integer, List<MessageInfo>> chatTypeMapMessageInfo = new HashMap<>();
        for (MessageInfo messageInfo : messageInfoList) {
            List<MessageInfo> tempList = chatTypeMapMessageInfo.get(messageInfo.getChatType());
            if (tempList == null) {
                tempList = new ArrayList<>();
                chatTypeMapMessageInfo.put(messageInfo.getChatType(), tempList);
            }
            tempList.add(messageInfo);
        }

        for (Map.Entry<Integer, List<MessageInfo>> entry : chatTypeMapMessageInfo.entrySet()) {
            // Example: 1100 messages of one chat type become three fillMessageIndexes calls of
            // 500, 500 and 100.
            Set<List<MessageInfo>> messageInfoSets = this.splitIntoChunks(entry.getValue(), 500);
            for (List<MessageInfo> tempList : messageInfoSets) {
                messageTable.fillMessageIndexes(appUid, entry.getKey(), tempList);
            }
        }
        ImLog.debug(TAG, "fillMessagesIndex >> costTime: %s", System.currentTimeMillis() - now);
        if (callback != null) {
            if (isMainThread) {
                executor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onQueryFinish(messageInfoList);
                    }
                });
            } else {
                // The callback is called directly, while the lock on this instance is still held.
                callback.onQueryFinish(messageInfoList);
            }
        }

    }

    /**
     * Fills indexes for the list and posts the callback through executor; a null callback means
     * nothing is posted.
     */
    @Override
    public synchronized void saveMessagesWithCallback(String appUid, List<MessageInfo> messageList, QueryCallback<List<MessageInfo>> messageCallback) {
        this.fillMessagesIndex(appUid, messageList, messageCallback, true);
    }

    /**
     * Deletes the rows matching the ids in one transaction; chatType only appears in the log.
     */
    @Override
    public void deleteMessagesByIds(String appUid, int chatType, String... messageIds) {
        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            db.beginTransaction();
            if (messageTable != null) {
                messageTable.deleteByMsgIds(appUid, messageIds);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.warn(TAG, "deleteMessagesByTargetId >> Exception");
            ImLog.warn(TAG, e);

        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "deleteMessagesByMessageIds >> chatType: %s messageIds: %s costTime: %s", chatType, messageIds,
            System.currentTimeMillis() - now);
    }

    /**
     * Updates every message in one shared transaction through updateMessageInfoListSendState.
     */
    @Override
    public void updateMessages(String appUid, List<MessageInfo> infoList) {
        updateMessageInfoListSendState(appUid, infoList, true);
    }

    /**
     * Takes the same update path as updateMessages; the int argument is not used.
     */
    @Override
    public void removeMessagesWithType(String appUid, List<MessageInfo> infoList, int i) {
        updateMessageInfoListSendState(appUid, infoList, true);
    }

    /**
     * Runs messageTable.updateMessage with one fixed constant for each message. With
     * groupByTransaction true the list shares one transaction, so one exception rolls back every
     * earlier update in it; with false no transaction is opened, and the updates join the
     * caller's, as saveMessagesWithType expects. Exceptions are logged and not rethrown in either
     * mode. A null list returns at once, and an empty one only logs.
     */
    public void updateMessageInfoListSendState(String appUid, List<MessageInfo> messageList, boolean groupByTransaction) {
        if (messageList == null) {
            ImLog.debug(TAG, "updateMessageListByMessageIndex >> 'messageList' is null or empty");
            return;
        }

        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            if (groupByTransaction) {
                db.beginTransaction();

            }
            for (MessageInfo message : messageList) {
                if (messageTable != null) {
                    messageTable.updateMessage(appUid, message, 72191496);
                }

            }
            if (groupByTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            ImLog.warn(TAG, "updateMessageInfoListSendState >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            if (groupByTransaction) {
                db.endTransaction();
            }
        }
        ImLog.debug(TAG, "updateMessageInfoListSendState >> count: %s costTime: %s",
            messageList.size(), System.currentTimeMillis() - now);
    }

    /**
     * Deletes the chat's messages through deleteMessages in one transaction; a failure is logged
     * and rolled back.
     */
    @Override
    public void deleteChatMessages(String appUid, @ChatType int chatType, String targetId) {
        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            db.beginTransaction();
            if (messageTable != null) {
                messageTable.deleteMessages(appUid, chatType, targetId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.warn(TAG, "deleteMessagesByTargetId >> Exception");
            ImLog.warn(TAG, e);

        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "deleteMessagesByTargetId >> chatType: %s targetId: %s", chatType, targetId,
            System.currentTimeMillis() - now);
    }

    /**
     * Deprecated; follows the same transaction pattern but calls deleteMessagesByChat.
     */
    @Deprecated
    @Override
    public void clearMessages(String appUid, int chatType, String targetId) {
        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            db.beginTransaction();
            if (messageTable != null) {
                messageTable.deleteMessagesByChat(appUid, chatType, targetId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.warn(TAG, "forceDeleteMessagesByTargetId >> Exception");
            ImLog.warn(TAG, e);

        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "forceDeleteMessagesByTargetId >> chatType: %s targetId: %s", chatType, targetId,
            System.currentTimeMillis() - now);
    }

    /**
     * Deletes by id whatever the chat type, in one transaction; removeMessages leads into here.
     */
    @Override
    public void deleteMessageIds(String appUid, String... messageIds) {
        long now = System.currentTimeMillis();
        SqlDatabase db = messageTable.getWritableDatabase();
        try {
            db.beginTransaction();

            if (messageTable != null) {
                messageTable.deleteByMsgIds(appUid, messageIds);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.warn(TAG, "deleteMessagesByMessageIds >> Exception");
            ImLog.warn(TAG, e);

        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "deleteMessagesByMessageIds >> messageIds: %s", messageIds,
            System.currentTimeMillis() - now);
    }

    /**
     * Collects each message's id and deletes them all through deleteMessageIds in one transaction;
     * null or empty input only logs.
     */
    @Override
    public void removeMessages(String appUid, List<MessageInfo> messageInfoList) {
        long now = System.currentTimeMillis();
        if (messageInfoList == null || messageInfoList.isEmpty()) {
            ImLog.debug(TAG, "deleteMessages >> messageInfoList is null");
            return;
        }

        // Example: three messages with ids a, b and c give the array {a, b, c} in list order.
        String[] messageIds = new String[messageInfoList.size()];
        for (int i = 0; i < messageInfoList.size(); i++) {
            messageIds[i] = messageInfoList.get(i).getMessageId();
        }
        deleteMessageIds(appUid, messageIds);
        ImLog.debug(TAG, "deleteMessages >> messageInfoList: %s", messageInfoList,
            System.currentTimeMillis() - now);
    }

    /**
     * Reads the stored copy of the message by id, updates its attributes through
     * addAppUidToAttribute and writes it back with updateMessage under the constant 1024 in one
     * transaction. saveToRemote is not used here. A lookup failure is passed on unchanged, a null
     * data object fails with 5001404, and a write that throws fails with 5001405.
     */
    @Override
    public void addAttributeValue(
        @NonNull final String appUid,
        @NonNull final MessageInfo messageInfo,
        final boolean saveToRemote,
        @NonNull final String attrKey,
        @NonNull final String attrValue,
        @NonNull final String attrExtra,
        @Nullable final DataResultCallback<String> callback
    ) {

        // 先查本地数据
        getMessage(appUid, messageInfo.getChatType(), messageInfo.getMessageId(), new DataResultCallback<MessageInfo>() {

            @Override
            public void onSuccess(MessageInfo info) {
                // The stored data object has to be a MessageData or null for this cast to succeed.
                final MessageData messageData = (MessageData) info.getDataObject();
                if (messageData == null) {
                    if (callback != null) {
                        callback.onFailure("5001404", "本地消息不存在");
                    }
                    return;
                }
                // 更新属性
                messageData.attributes = MessageAttributes.addAppUidToAttribute(messageData.attributes, appUid, attrKey, attrValue, attrExtra);
                // 更新本地库
                long now = System.currentTimeMillis();
                // When messageTable is null, no callback is invoked after the attributes have been
                // changed in memory.
                if (messageTable != null) {
                    SqlDatabase db = messageTable.getWritableDatabase();
                    try {
                        db.beginTransaction();
                        // The new attributes were set on info's own data object, so writing info
                        // stores them.
                        messageTable.updateMessage(appUid, info, 1024);
                        db.setTransactionSuccessful();
                        // onSuccess is called before endTransaction, so it runs while the
                        // transaction is still open.
                        if (callback != null) {
                            callback.onSuccess(info.getMessageId());
                        }
                    } catch (Exception e) {
                        ImLog.warn(TAG, "addMessageAttribute >> Exception");
                        if (callback != null) {
                            callback.onFailure("5001405", "本地消息更新失败");
                        }
                    } finally {
                        db.endTransaction();
                    }
                }
                ImLog.debug(TAG, "addMessageAttribute >> chatType: %s targetId: %s",
                    info.getChatType(), info.getTargetId(),
                    System.currentTimeMillis() - now);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * Mirrors addAttributeValue but calls removeAppUidFromAttribute and does not assign its return
     * value back; attrValue, attrExtra and saveToRemote are not used here.
     */
    @Override
    public void removeAttributeValue(
        String appUid,
        @NonNull final MessageInfo messageInfo,
        final boolean saveToRemote,
        String attrKey,
        @NonNull final String attrValue,
        @NonNull final String attrExtra,
        DataResultCallback<String> callback
    ) {
        // 先查本地message
        getMessage(appUid, messageInfo.getChatType(), messageInfo.getMessageId(), new DataResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo info) {
                final MessageData messageData = (MessageData) info.getDataObject();
                if (messageData == null) {
                    if (callback != null) {
                        callback.onFailure("5001404", "本地消息不存在");
                    }
                    return;
                }
                // 更新属性
                MessageAttributes.removeAppUidFromAttribute(messageData.attributes, appUid, attrKey);
                // 更新本地库
                long now = System.currentTimeMillis();
                // If messageTable is null, callback is never called on this branch.
                if (messageTable != null) {
                    SqlDatabase db = messageTable.getWritableDatabase();
                    try {
                        db.beginTransaction();
                        messageTable.updateMessage(appUid, info, 1024);
                        db.setTransactionSuccessful();
                        if (callback != null) {
                            callback.onSuccess(info.getMessageId());
                        }
                    } catch (Exception e) {
                        ImLog.warn(TAG, "removeMessageAttribute >> Exception");
                        if (callback != null) {
                            callback.onFailure("5001405", "本地消息更新失败");
                        }
                    } finally {
                        db.endTransaction();
                    }
                }
                ImLog.debug(TAG, "removeMessageAttribute >> chatType: %s targetId: %s",
                    info.getChatType(), info.getTargetId(),
                    System.currentTimeMillis() - now);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Sets data_flags to 2 on every row of the chat instead of deleting rows; the empty clause and
     * argument array add no extra filter. appUid comes last in this signature, unlike in the other
     * methods.
     */
    public void deleteMessageList(@ChatType int chatType, String targetId, String appUid) {
        long now = System.currentTimeMillis();
        if (messageTable != null) {
            SqlDatabase db = messageTable.getWritableDatabase();
            db.beginTransaction();
            try {
                messageTable.updateMessageColumns(appUid, chatType, targetId, new String[] {"data_flags"},
                    new Object[] {2}, "", new Object[] {});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ImLog.warn(TAG, "deleteMessageList >> Exception");
            } finally {
                db.endTransaction();
            }
        }
        ImLog.debug(TAG, "deleteMessageList >> chatType: %s targetId: %s", chatType, targetId,
            System.currentTimeMillis() - now);

    }

    /**
     * Buckets non-null messages by getChatType(), keeping their input order within each bucket;
     * SparseArray keeps its keys sorted, so valueAt walks the groups in ascending chat type.
     */
    private SparseArray<List<MessageInfo>> groupByChatType(List<MessageInfo> list) {
        SparseArray<List<MessageInfo>> tempSparseArray = new SparseArray<>();
        for (MessageInfo messageInfo : list) {
            if (messageInfo == null) {
                continue;
            }
            int chatType = messageInfo.getChatType();
            List<MessageInfo> tempList = tempSparseArray.get(chatType);
            if (tempList == null) {
                tempList = new ArrayList<>();
                tempSparseArray.put(chatType, tempList);
            }
            tempList.add(messageInfo);
        }
        return tempSparseArray;
    }

    public synchronized void flush(String appUid) {
    }

    /**
     * Returns the first row of queryLatestVisible for the chat, or null when there is none,
     * synchronously and with no callback.
     */
    public MessageInfo getLastMessage(String appUid, int chatType, String targetId) {
        List<MessageInfo> infos = messageTable.queryLatestVisible(appUid, chatType, targetId);
        if (infos != null && !infos.isEmpty()) {
            return infos.get(0);
        }
        return null;
    }

    @Override
    public void getMsgCount(MessageInfo messageInfo, final DataResultCallback<Long> messageCallback) {

    }

    @Override
    public void getMessagesSince(String appUid, long seqNo, DataResultCallback<List<MessageInfo>> callback) {

    }

    @Override
    public void loadMessagesByAnchor(String appUid, int chatType, String targetId, int index, long seq, String msgId, long entityId, long limit,
                                             DataResultCallback<MessageList> callback) {

    }

}
