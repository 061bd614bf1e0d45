/*
 * Declares the message store API that callers use: two kinds of listener registration, paged and
 * filtered fetches, inserts, updates and merges, deletes, sending and revoking, read marking, and
 * attribute edits. Every method except getSyncTime returns void. Reads hand their results to a
 * QueryCallback or DataResultCallback, so the results arrive later rather than as return values.
 * Sends and revokes report through a MessageStatusListener instead.
 */
package cn.gardero.im.core.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import cn.gardero.im.core.strategy.MergeType;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ResponseCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.Collection;
import java.util.List;

public interface MessageStore {

    /**
     * A shared constant for implementers and callers; nothing in this interface refers to it.
     */
    String ALL_TYPES = "all";

    /**
     * Takes the channel library's MessageListener, which is a different type from this package's
     * MessageListener accepted by addListener.
     */
    void addCallback(@NonNull com.renlaro.app.libraries.channel.MessageListener callback);

    void removeCallback(@NonNull com.renlaro.app.libraries.channel.MessageListener callback);

    void addListener(MessageListener listener);

    void removeListener(MessageListener listener);

    long getSyncTime();

    void fetchMessagesByTargetIndex(@ChatType int chatType, String targetId, int index, int pageSize,
            @NonNull final QueryCallback<MessageList> callback);

    /**
     * Takes a start and end index, whereas MessageDataProcessor's method of the same name takes
     * groupId and offset instead.
     */
    void markIndexRangeAsRead(@ChatType int chatFrom, String targetId, int startIndex, int endIndex);

    void fetchMessagePage(@ChatType final int chatType, final String targetId, final int offset, final int groupId,
            final int limit, @NonNull final QueryCallback<List<MessageInfo>> callback);

    void fetchMessages(@ChatType final int chatType, final String targetId, final int groupId,
            @NonNull final QueryCallback<MessageList> callback);

    /**
     * Takes an explicit appUid, as do fetchMessagePair, fetchTopicMessages, fetchMessagesSince and
     * deleteMessageByKey; the other methods take none.
     */
    void fetchRemoteMessage(final String appUid, @ChatType int chatType, String targetId,
            @MessageFlag final int flag, long index, String time, long startTime, long endTime,
            final DataResultCallback<MessageList> callback);

    void clearMessages(@ChatType final int chatType, final String targetId);

    /**
     * Delivers a PageResult, the same generic page type that TopicMessageDetail extends.
     */
    void fetchPagedMessages(@ChatType final int chatType, final String targetId, @MessageFlag final int flag,
            final String key, final int limit, final DataResultCallback<PageResult<MessageInfo>> callback);

    void fetchMessagePair(final String appUid, final int chatType, final String targetId,
            final DataResultCallback<Pair<MessageInfo, MessageInfo>> callback);

    /**
     * Rows must have every bit of flags and one of dataStates; startIndex (msg_index below it, -1
     * for any) and pageSize shape the page.
     */
    void fetchMessagesByFlagsAndStates(@ChatType final int chatType, final String targetId, final int flags,
            final int[] dataStates, final int startIndex, final int pageSize, @NonNull final QueryCallback<List<MessageInfo>> callback);

    /**
     * The sender filter and the data-type filter both deliver a plain list through a QueryCallback
     * rather than a DataResultCallback.
     */
    void fetchMessagesBySender(@ChatType final int chatType, final String targetId,
            final String senderId, final int order, final int limit, @NonNull final QueryCallback<List<MessageInfo>> callback);

    void fetchMessagesByDataTypes(@ChatType final int chatType, final String targetId,
            final String[] dataTypes, final int order, final int limit, @NonNull final QueryCallback<List<MessageInfo>> callback);

    void fetchMessageResult(@ChatType final int chatType, final String targetId,
            final String keys, @MessageFlag final int isEnd, final int limit, @NonNull final DataResultCallback<MessageList> callback);

    void markMessagesRead(@NonNull final List<MessageInfo> messageInfos);

    void updateMessages(@NonNull final List<MessageInfo> messages);

    /**
     * Each write comes in two forms: a plain one, and a Merged one that also takes a MergeType
     * mode. Updates take a List, while inserts accept any Collection.
     */
    void updateMessagesMerged(@NonNull final List<MessageInfo> messages, final MergeType mode);

    void insertMessages(@NonNull final Collection<MessageInfo> messages);

    void insertMessagesMerged(final Collection<MessageInfo> messages, final MergeType mode);

    void queryMessageDetail(@ChatType final int chatType, final String targetId,
            @NonNull final QueryCallback<MessageInfo> callback);

    void queryLatestMessages(@ChatType final int chatType, final String targetId, final int offset, final int limit,
            @NonNull final QueryCallback<List<MessageInfo>> callback);

    /**
     * targetId is varargs, so one call may name several conversations of the same chat type, or be
     * made with no ids at all.
     */
    void deleteConversationMessages(@ChatType final int chatType, final String... targetId);

    void deleteMessageByKey(final String appUid, final @ChatType int type, final String key);

    void sendMessage(final MessageInfo messageInfo, final MessageStatusListener listener);

    /**
     * The WithCallback forms of send, insert and revoke add a MessageSendHandler to the plain
     * form's arguments.
     */
    void sendMessageWithCallback(final MessageInfo messageInfo, MessageStatusListener listener, final MessageSendHandler
            handler);

    void insertMessage(@NonNull MessageInfo messageInfo);

    void insertMessageWithCallback(@NonNull MessageInfo messageInfo, MessageSendHandler handler);

    void revokeMessage(final MessageInfo messageInfo, MessageStatusListener listener);

    void revokeMessageWithCallback(final MessageInfo messageInfo, MessageStatusListener listener,final MessageSendHandler
            handler);

    void removeMessages(final List<MessageInfo> messageInfos);

    void removeMessage(final MessageInfo messageInfo);

    void updateMessageStates(@NonNull final List<MessageInfo> messageInfos);

    void fetchTopicMessages(String appUid, int offset, int limit, DataResultCallback<TopicMessageDetail> callback);

    void fetchMessagesSince(final String appUid, final long time, @Nullable final DataResultCallback<List<MessageInfo>> callback);

    /**
     * Delivers a RecallMessageResult, whose list holds RecallMessageCommand entries.
     */
    void fetchRecalledMessages(@ChatType final int chatType, final List<String> msgKeys, final DataResultCallback<RecallMessageResult> callback);

    void addMessageAttribute(@NonNull final String categoryName, final MessageInfo messageInfo, final boolean uniqueValue,
            @NonNull final String key, @Nullable final String value, @Nullable final String type, @Nullable final DataResultCallback<String> callback);

    void removeMessageAttribute(@NonNull final String categoryName, final MessageInfo messageInfo, final boolean uniqueValue,
        @NonNull final String key, @Nullable final String value, @Nullable final String type, @Nullable final DataResultCallback<String> callback);

    void queryMessageCount(@NonNull MessageInfo messageInfo, @Nullable final DataResultCallback<Long> callback);

    /**
     * Takes an existing MessageList and an offset, and delivers a MessageList through the
     * callback.
     */
    void fetchMessagesAround(@NonNull final MessageList serialList, final int offset,
            @NonNull final QueryCallback<MessageList> callback);
}
