/*
 * Declares the contract for storing, querying, updating and sending chat messages, each call
 * scoped by a linkId and, for most calls, also by a chat type and target id. Queries return
 * nothing directly: results arrive later through a DataResultCallback or QueryCallback. Write
 * methods that take no callback give the caller no completion signal. Paging is expressed several
 * ways: by page number, index range, anchor id or an existing MessageList. Callers must pick the
 * method whose parameters match how they track their position.
 */
package cn.gardero.im.core.message.model;

import android.util.Pair;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.message.MessageFlag;

import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.MessageFlags;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.List;

public interface MessageDataSource {

    /**
     * Takes only linkId, page and pageSize; no chat type or target id is passed.
     */
    void pageMessages(String linkId, int page, int pageSize, DataResultCallback<List<MessageInfo>> callback);

    void markAllMessagesAsRead(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId);

    /**
     * Index bounds are passed as startIndex then endIndex, the reverse of the order used by
     * loadMessagesRange below.
     */
    void markIndexRangeAsRead(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, int startIndex, int endIndex);

    /**
     * Takes endIndex before startIndex, unlike markIndexRangeAsRead, and both are int, so a
     * swapped call still compiles. Results come through QueryCallback rather than
     * DataResultCallback.
     */
    void loadMessagesRange(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, int endIndex, int startIndex, int limit, QueryCallback<List<MessageInfo>> callback);

    /**
     * Takes pageSize before pageNo, while loadMessagesBySender takes pageNo before pageSize; both
     * are int, so a swapped call still compiles.
     */
    void loadMessages(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, int pageSize, int pageNo, DataResultCallback<List<MessageInfo>> callback);

    /**
     * rollType takes a MessageFlag value; anchorId, pagePosition and pageSize are long here, and
     * the result is a MessageList rather than a plain list.
     */
    void loadMessagesByAnchor(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, @MessageFlag int rollType, long anchorId, String lastReadMsgId, long pagePosition, long pageSize, DataResultCallback<MessageList> callback);

    /**
     * flags is a single int while dataStates is an array, and the result callback is marked
     * NonNull, so callers must always supply one.
     */
    void loadMessagesByFlagsAndStates(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, int flags, int[] dataStates, int startIndex, int pageSize, @android.support.annotation.NonNull DataResultCallback<List<MessageInfo>> result);

    /**
     * Both this and loadEarlierMessages take the caller's current MessageList and report through
     * QueryCallback of MessageList.
     */
    void loadMessagesByTargetIndex(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, MessageList messageList, int index, int pageSize, QueryCallback<MessageList> callback);

    void loadEarlierMessages(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, MessageList messageList, int pageSize, QueryCallback<MessageList> callback);

    void getMessage(String linkId, int chatType, String messageId, DataResultCallback<MessageInfo> callback);

    /**
     * chatType here is a plain int without the ChatType annotation, so lint does not check the
     * value; the same holds for getMessage, getMessagesByList, deleteMessagesByIds and
     * getMessagePair.
     */
    void loadMessageHistory(String linkId, int chatType, String targetId, String messageId, @MessageFlag int flag, int pageSize, @android.support.annotation.NonNull DataResultCallback<MessageList> callback);

    void loadMessagesByDataTypes(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, String[] dataTypes, int startIndex, int pageSize, DataResultCallback<List<MessageInfo>> callback);

    void getMessagesByList(String linkId, int chatType, List<String> ids, DataResultCallback<List<MessageInfo>> callback);

    /**
     * Ids are varargs, so a call with no ids is legal; deleteMessageIds below takes ids without a
     * chat type.
     */
    void deleteMessagesByIds(String linkId, int chatType, String... msgIds);

    void getMessagesSince(String linkId, long lastMsgTime, DataResultCallback<List<MessageInfo>> resultCallback);

    void saveMessage(String linkId, MessageInfo message);

    void sendMessage(String linkId, MessageInfo message, MessageSendHandler sendHandler);

    /**
     * Besides the sendHandler that sendMessage also takes, this variant adds a
     * MessageStatusListener and a needCache switch.
     */
    void sendMessageWithCallback(String linkId, MessageInfo parent, MessageStatusListener callback, MessageSendHandler sendHandler, boolean needCache);

    /**
     * The attribute methods are keyed by appUid rather than linkId, and their callback is
     * Nullable, so implementations must cope with a missing callback.
     */
    void addAttributeValue(@android.support.annotation.NonNull String appUid,
                           @android.support.annotation.NonNull MessageInfo msg,
                           boolean repeatable,
                           @android.support.annotation.NonNull String attributeId,
                           @android.support.annotation.Nullable String attributeName,
                           @android.support.annotation.Nullable String attributeIcon,
                           @android.support.annotation.Nullable DataResultCallback<String> callback);

    void getMessageById(String linkId, String msgId, DataResultCallback<MessageInfo> callback);

    void saveMessages(String linkId, List<MessageInfo> messages);

    /**
     * type uses MessageFlags from the channel library, a different annotation from the MessageFlag
     * used by the paging methods; updateMessagesWithType and removeMessagesWithType use it too.
     */
    void saveMessagesWithType(String linkId, List<MessageInfo> messages, @MessageFlags int type);

    void saveMessagesWithCallback(String linkId, List<MessageInfo> messages, QueryCallback<List<MessageInfo>> callback);

    void deleteMessageIds(String linkId, String... ids);

    void deleteChatMessages(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId);

    void getMessagePair(String linkId, int chatType, String targetId, DataResultCallback<Pair<MessageInfo, MessageInfo>> callback);

    void loadMessagesBySender(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId, String senderId, int pageNo, int pageSize, DataResultCallback<List<MessageInfo>> callback);

    void updateMessageInfo(String linkId, MessageInfo message);

    void removeAttributeValue(@android.support.annotation.NonNull String appUid,
                              @android.support.annotation.NonNull MessageInfo msg,
                              boolean repeatable,
                              @android.support.annotation.NonNull String attributeId,
                              @android.support.annotation.Nullable String attributeName,
                              @android.support.annotation.Nullable String attributeIcon,
                              @android.support.annotation.Nullable DataResultCallback<String> callback);

    void updateMessages(String linkId, List<MessageInfo> messages);

    void updateMessagesWithType(String linkId, List<MessageInfo> messages, @MessageFlags int type);

    void clearMessages(String linkId, @cn.gardero.im.core.entity.ChatType int chatType, String targetId);

    void removeMessages(String linkId, List<MessageInfo> message);

    void removeMessagesWithType(String linkId, List<MessageInfo> messages, @MessageFlags int type);

    /**
     * Takes only the MessageInfo and no linkId, so everything the count depends on must come from
     * the message itself.
     */
    void getMsgCount(MessageInfo info, DataResultCallback<Long> countCallback);
}
