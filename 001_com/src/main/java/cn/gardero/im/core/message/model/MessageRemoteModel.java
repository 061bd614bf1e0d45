/*
 * Sends chat-message requests to the IM business host and adapts the responses for callers. Each
 * public method builds an HttpClient from an endpoint path and parameters, and passes it to
 * NetClient.requestAsync. It also supplies an anonymous DataResultCallback that converts or checks
 * the response before calling the caller's callback. Message payloads are parsed as MessageResult,
 * tagged with their source, and passed through transform(), which folds the server's cancel field
 * into state, flags and data. The two history loaders also write stat events at start, on failure,
 * and after the caller's callback returns.
 */
package cn.gardero.im.core.message.model;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.at.AtListResponse;
import cn.gardero.im.core.entity.message.msgcount.MsgCountResponse;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.im.core.message.MessageFlag;
import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.ActionCallback;
import com.renlaro.app.libraries.channel.CollectionUtils;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServerHost;
import com.renlaro.app.libraries.channel.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class MessageRemoteModel {

    private static final String TAG = "ChatModule#MessageRemoteModel";

    /**
     * Endpoint paths for deleteMessages and listMsgByAnchor; the other methods inline their paths.
     */
    private static final String DELETE_MSG_PATH = "cs/app/conversation.deleteMsg";

    private static final String LIST_MSG_BY_ANCHOR_PATH = "cs/app/imMsg.listMsgByAnchor";

    /**
     * The chatType, targetId and lastReadMsgId keys are shared by loadHistoryMessages,
     * listMsgByAnchor and getMessageCount.
     */
    private static final String KEY_CHAT_TYPE = "chatType";

    private static final String KEY_TARGET_ID = "targetId";

    private static final String KEY_LAST_READ_MSG_ID = "lastReadMsgId";

    private static final String KEY_GROUP_ID = "groupId";

    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * deleteMessages passes this code to ActionCallback.onError both when the id list is null or
     * empty and for every server failure. On a server failure, only the server's message text is
     * forwarded.
     */
    private static final int PARAM_ERROR_CODE = 111;

    /**
     * Copies msgIds into a JSONArray and sends it with chatType, so msgIds must not be null. The
     * response, parsed as RecallMessageResult, goes to the callback with no conversion here.
     */
    public void recallMessages(@cn.gardero.im.core.entity.ChatType int chatType, List<String> msgIds, final DataResultCallback<RecallMessageResult> callback) {
        JSONArray messageIds = new JSONArray();
        messageIds.addAll(msgIds);
        NetClient.getInstance().requestAsync(
                new HttpClient("cs/app/imMsg.cancelMsg")
                        .host(ServerHost.HOST_IM_BIZ)
                        .put("chatType", chatType)
                        .put("msgIds", messageIds)
                , callback);
    }

    /**
     * Fetches one page of messages that refer to msgId, plus the root message, and rebuilds them
     * as a TopicMessageDetail. Failures are logged and forwarded unchanged.
     */
    public void loadTopicMessageDetail(String msgId, int page, int pageSize, final DataResultCallback<TopicMessageDetail> callback) {
        DataResultCallback<TopicMessageDetailResult> remoteResultCallback = new DataResultCallback<TopicMessageDetailResult>() {
            @Override
            public void onSuccess(TopicMessageDetailResult result) {
                TopicMessageDetail topicMessageDetail = new TopicMessageDetail();
                // rootMessage is optional in the response; when present it is converted with
                // transform() so its cancel state is applied.
                topicMessageDetail.topicMessage = (result.rootMessage == null ? null : result.rootMessage.transform());
                topicMessageDetail.setPage(result.getPage());
                // With no list in the response, the detail's list is left unset rather than empty,
                // so consumers must null-check getList().
                if (result.getList() != null) {
                    topicMessageDetail.setList(new ArrayList<MessageInfo>());
                    for (MessageResult messageInfo : result.getList()) {
                        // Each entry is tagged with the source topic and stamped with the current
                        // uptime before conversion.
                        messageInfo.setFrom("topic");
                        messageInfo.setStartTime(SystemClock.uptimeMillis());
                        topicMessageDetail.getList().add(messageInfo.transform());
                    }
                }
                callback.onSuccess(topicMessageDetail);
            }

            @Override
            public void onFailure(String code, String message) {
                ImLog.debug(TAG, "loadTopicMessageDetail onFailure() called with: s = [" + code + "], s1 = [" + message + "]");
                callback.onFailure(code, message);
            }
        };

        NetClient.getInstance().requestAsync(
                new HttpClient("cs/app/imMsg.listReferMsg")
                        .host(ServerHost.HOST_IM_BIZ)
                        .putString("msgId", msgId).put("page", page)
                        .put("pageSize", pageSize)
                , remoteResultCallback);
    }

    /**
     * Loads one page of history from the server, hands the converted page to callback, and
     * only then logs stats about it.
     */
    public void loadHistoryMessages(@cn.gardero.im.core.entity.ChatType int chatType, final String targetId, @MessageFlag int rollType, final String lastReadMsgId, final int pageSize, final DataResultCallback<PageResult<MessageInfo>> callback) {

        ImLog.debug(TAG, "loadHistoryMessages() called with: chatType = [" + chatType + "], targetId = [" + targetId + "], rollType = [" + rollType + "], lastReadMsgId = [" + lastReadMsgId + "], " +
                "pageSize = [" + pageSize + "]");
        // Start time shared by the success and failure callbacks. uptimeMillis is monotonic, so
        // the logged costs are not skewed by wall-clock changes.
        final long startTime = SystemClock.uptimeMillis();

        // The start stat records the request parameters under k1 to k5, with k6 set to start.
        BizLogBuilder.forStat("load_history_message").put("k1", targetId).put("k2", chatType + "").put("k3", lastReadMsgId).put("k4", pageSize + "").put("k5", rollType + "").put("k6", "start").commit();

        DataResultCallback<PageResult<MessageResult>> remoteResultCallback = new DataResultCallback<PageResult<MessageResult>>() {

            @Override
            public void onSuccess(PageResult<MessageResult> result) {
                ImLog.debug(TAG, "loadHistoryMessages onSuccess() cost = " + (SystemClock.uptimeMillis() - startTime) + ", result = " + CollectionUtils.size(result.getList()));

                int size = 0;
                PageResult<MessageInfo> messageListResult = new PageResult<>();
                // Paging info is copied unchanged; only the entries are converted.
                messageListResult.setPage(result.getPage());

                if (result.getList() != null) {
                    messageListResult.setList(new ArrayList<MessageInfo>());
                    for (MessageResult messageInfo : result.getList()) {
                        messageInfo.setFrom("history");
                        messageInfo.setStartTime(SystemClock.uptimeMillis());
                        messageListResult.getList().add(messageInfo.transform());
                    }
                    // size counts the server's entries and is logged as count; it stays 0 when the
                    // list is null.
                    size = result.getList().size();
                }

                // Time spent inside callback is measured from here and logged as k7; time
                // before it is logged as k6.
                final long startSaveTime = SystemClock.uptimeMillis();

                // The caller runs before any stat work, so a slow consumer delays the success stat
                // but not the data. If the caller throws, the success stat is not written.
                callback.onSuccess(messageListResult);

                // Splits the converted page by isReceived. Received ids go under k8 with their
                // count in k9, and the other ids go under k4.
                int receivedCount = 0;

                JSONArray receivedIds = new JSONArray();
                JSONArray notReceivedIds = new JSONArray();
                // If the server sent no list, getList() is still null here and the loop runs over
                // an empty list instead.
                for (MessageInfo messageInfo : messageListResult.getList() != null ? messageListResult.getList() : new ArrayList<MessageInfo>()) {
                    if (messageInfo.isReceived()) {
                        receivedCount++;
                        receivedIds.add(messageInfo.getMessageId());
                    } else {
                        notReceivedIds.add(messageInfo.getMessageId());
                    }
                }
                // Worked timing: start at 1000 ms, conversion done at 1030 and callback returned
                // at 1100 give k6=30, k7=70 and cost_time about 100.
                BizLogBuilder.forStat("load_history_message_success")
                        .put("target_id", targetId)
                        .put("chat_type", chatType + "")
                        .put("k3", lastReadMsgId).put("k4", notReceivedIds.toJSONString())
                        .put("count", size + "")
                        .put("k6", (startSaveTime - startTime) + "")
                        .put("k7", (SystemClock.uptimeMillis() - startSaveTime) + "")
                        .put("k8", receivedIds.toJSONString())
                        .put("k9", receivedCount)
                        .put("cost_time", SystemClock.uptimeMillis() - startTime)
                        .commit();
            }

            @Override
            public void onFailure(String s, String s1) {
                // The failure stat repeats the request parameters plus the server code, message
                // and elapsed time. It is committed before the caller's onFailure runs.
                BizLogBuilder.forStat("load_history_message_exception").put("k1", targetId).put("k2", chatType + "").put("k3", lastReadMsgId).put("k4", pageSize + "")
                        .put("code", s)
                        .put("message", s1)
                        .put("cost_time", SystemClock.uptimeMillis() - startTime)
                        .commit();
                ImLog.debug(TAG, "loadHistoryMessages onFailure() called with: s = [" + s + "], s1 = [" + s1 + "]");
                callback.onFailure(s, s1);
            }
        };

        // targetId and lastReadMsgId go through putString while the numeric values use put.
        NetClient.getInstance().requestAsync(
                new HttpClient("cs/app/imMsg.listHistory")
                        .host(ServerHost.HOST_IM_BIZ)
                        .put(KEY_CHAT_TYPE, chatType)
                        .putString(KEY_TARGET_ID, targetId)
                        .put("rollType", rollType)
                        .putString(KEY_LAST_READ_MSG_ID, lastReadMsgId)
                        .put("pageSize", pageSize)
                , remoteResultCallback);
    }

    /**
     * Same flow as loadHistoryMessages, but it pages around an anchor using offset and
     * pagePosition.
     */
    public void listMsgByAnchor(@cn.gardero.im.core.entity.ChatType int chatType,
                                 final String targetId,
                                 @MessageFlag int rollType,
                                 long offset,
                                 final String lastReadMsgId,
                                 long pagePosition,
                                 long pageSize,
                                 final DataResultCallback<PageResult<MessageInfo>> callback) {
        ImLog.debug(TAG, "listMsgByAnchor() called with: chatType = [" + chatType + "], targetId = [" + targetId + "], rollType = [" + rollType + "], offset = [" + offset + "], " +
                "lastReadMsgId = [" + lastReadMsgId + "], pagePosition = [" + pagePosition + "], pageSize = [" + pageSize + "]");

        final long startTime = SystemClock.uptimeMillis();

        // Unlike loadHistoryMessages, this start stat uses the named keys target_id and chat_type,
        // and puts the requested pageSize under count.
        BizLogBuilder.forStat("load_message_by_anchor")
                .put("target_id", targetId)
                .put("chat_type", chatType + "")
                .put("k3", lastReadMsgId)
                .put("count", pageSize + "")
                .put("k5", rollType + "")
                .put("k6", "start")
                .commit();

        DataResultCallback<PageResult<MessageResult>> remoteResultCallback = new DataResultCallback<PageResult<MessageResult>>() {
            @Override
            public void onSuccess(PageResult<MessageResult> result) {

                ImLog.debug(TAG, "listMsgByAnchor onSuccess() cost = " + (SystemClock.uptimeMillis() - startTime) + ", result = " + CollectionUtils.size(result.getList()));
                PageResult<MessageInfo> messageListResult = new PageResult<>();
                messageListResult.setPage(result.getPage());
                int size = 0;

                if (result.getList() != null) {
                    messageListResult.setList(new ArrayList<MessageInfo>());
                    for (MessageResult messageInfo : result.getList()) {
                        messageInfo.setFrom("history");
                        messageInfo.setStartTime(SystemClock.uptimeMillis());
                        messageListResult.getList().add(messageInfo.transform());
                    }
                    size = result.getList().size();
                }
                // As in loadHistoryMessages, time before this point is logged as k6 and time spent
                // inside the caller's onSuccess as k7.
                final long startSaveTime = SystemClock.uptimeMillis();
                callback.onSuccess(messageListResult);

                int receivedCount = 0;
                JSONArray receivedIds = new JSONArray();
                JSONArray notReceivedIds = new JSONArray();
                // A null list from the server leaves getList() null, so the loop falls back to an
                // empty list.
                for (MessageInfo messageInfo : messageListResult.getList() != null ? messageListResult.getList() : new ArrayList<MessageInfo>()) {
                    if (messageInfo.isReceived()) {
                        receivedCount++;
                        receivedIds.add(messageInfo.getMessageId());
                    } else {
                        notReceivedIds.add(messageInfo.getMessageId());
                    }
                }
                // Here count holds the requested pageSize and k5 the number of entries actually
                // returned. For example, pageSize 20 with 7 returned logs count 20 and k5 7.
                BizLogBuilder.forStat("load_message_by_anchor_success")
                        .put("target_id", targetId).put("chat_type", chatType + "").put("k3", lastReadMsgId).put("k4", notReceivedIds.toJSONString())
                        .put("count", pageSize + "").put("k5", size + "").put("k6", (startSaveTime - startTime) + "").put("k7", (SystemClock.uptimeMillis() - startSaveTime) + "")
                        .put("k8", receivedIds.toJSONString())
                        .put("k9", receivedCount)
                        .put("cost_time", SystemClock.uptimeMillis() - startTime)
                        .commit();
            }

            @Override
            public void onFailure(String s, String s1) {
                // The failure stat is committed before the caller's onFailure is invoked.
                BizLogBuilder.forStat("load_message_by_anchor_exception")
                        .put("target_id", targetId).put("chat_type", chatType + "").put("k3", lastReadMsgId).put("count", pageSize + "")
                        .put("code", s)
                        .put("message", s1)
                        .put("cost_time", SystemClock.uptimeMillis() - startTime)
                        .commit();
                ImLog.debug(TAG, "listMsgByAnchor onFailure() called with: s = [" + s + "], s1 = [" + s1 + "]");
                callback.onFailure(s, s1);
            }
        };


        // Sends the same parameters as loadHistoryMessages to the anchor endpoint, plus
        // pagePosition and offset as long values.
        NetClient.getInstance().requestAsync(
                new HttpClient(LIST_MSG_BY_ANCHOR_PATH)
                        .host(ServerHost.HOST_IM_BIZ)
                        .put(KEY_CHAT_TYPE, chatType)
                        .putString(KEY_TARGET_ID, targetId)
                        .put("rollType", rollType)
                        .putString(KEY_LAST_READ_MSG_ID, lastReadMsgId)
                        .put("pageSize", pageSize)
                        .put("pagePosition", pagePosition)
                        .put("offset", offset), remoteResultCallback);
    }

    /**
     * Fetches offline messages and keeps fetching while the server reports more pages, so
     * remoteCallback gets one onSuccess call per page.
     */
    public void getOfflineMessages(String linkId, final DataResultCallback<PageResult<? extends MessageInfo>> remoteCallback) {
        NetClient.getInstance().requestAsync(
                new HttpClient("cs/app/imMsg.listOfflineMsg")
                        .host(ServerHost.HOST_IM_BIZ),
                new DataResultCallback<PageResult<MessageResult>>() {
                    @Override
                    public void onSuccess(final PageResult<MessageResult> result) {
                        // transform() changes each entry in place and returns it, so its result is
                        // not needed here. Unlike history entries, these are not stamped with a
                        // start time.
                        if (null != result.getList()) {
                            for (MessageResult messageInfo : result.getList()) {
                                messageInfo.setFrom("offline");

                                messageInfo.transform();
                            }
                        }
                        // When more pages remain, the same request is issued again with this same
                        // callback before the current page reaches remoteCallback. A failure on a
                        // later page reaches onFailure after earlier pages have already succeeded.
                        if (result.getPage() != null && result.getPage().hasNext()) {
                            NetClient.getInstance().requestAsync(new HttpClient("cs/app/imMsg.listOfflineMsg")
                                    .host(ServerHost.HOST_IM_BIZ), this);
                        }
                        remoteCallback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ImLog.debug(TAG, "getOfflineMessages onFailure() called with: s = [" + code + "], s1 = [" + message + "]");
                        remoteCallback.onFailure(code, message);
                    }
                }
        );
    }

    /**
     * A null or empty list is rejected locally with PARAM_ERROR_CODE and no request is made.
     * actionCallback may be null throughout.
     */
    public void deleteMessages(List<String> messageIdList, final ActionCallback actionCallback) {
        if (messageIdList == null || messageIdList.isEmpty()) {
            if (actionCallback != null) {
                actionCallback.onError(PARAM_ERROR_CODE, "messageIdList is empty");
            }
            return;
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(messageIdList);
        // Ids are sent as a JSON array under list; the response body is ignored, and success only
        // triggers onSuccess.
        NetClient.getInstance().requestAsync(new HttpClient(DELETE_MSG_PATH).host(ServerHost.HOST_IM_BIZ).put("list", jsonArray), new DataResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse result) {
                if (actionCallback != null) {
                    actionCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (actionCallback != null) {
                    actionCallback.onError(PARAM_ERROR_CODE, message);
                }
            }
        });
    }

    /**
     * Sends the attribute as a JSON object with the message id, canDuplicate as 1 or 0, and type
     * 1; removeAttribute sends the same body with type 0. The icon goes under the key
     * attitudeIcon.
     */
    public void addAttribute(@NonNull String appUid,
                             @NonNull final MessageInfo msg,
                             boolean repeatable,
                             @NonNull String attributeId,
                             @Nullable String attributeName,
                             @Nullable String attributeIcon,
                             @NonNull final DataResultCallback<String> callback) {
        JSONObject attribute = new JSONObject();
        attribute.put("attributeId", attributeId);
        attribute.put("attributeName", attributeName);
        attribute.put("attitudeIcon", attributeIcon);
        NetClient.getInstance().requestAsync(new HttpClient("cs/app/imMsg.updateAttribute")
                .host(ServerHost.HOST_IM_BIZ)
                .putString("msgId", msg.getMessageId())
                .put("canDuplicate", repeatable ? 1 : 0)
                .put("attribute", attribute)
                .put("type", 1), new DataResultCallback<String>() {
            // Success reports the message id rather than the server's string result.
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(msg.getMessageId());
            }

            // Inside this method the parameter msg is the error text, hiding the outer MessageInfo
            // of the same name.
            @Override
            public void onFailure(String error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    public void removeAttribute(@NonNull String appUid,
                                @NonNull final MessageInfo msg,
                                boolean repeatable,
                                @NonNull String attributeId,
                                @Nullable String attributeName,
                                @Nullable String attributeIcon,
                                @NonNull final DataResultCallback<String> callback) {
        JSONObject attribute = new JSONObject();
        attribute.put("attributeId", attributeId);
        attribute.put("attributeName", attributeName);
        attribute.put("attitudeIcon", attributeIcon);
        NetClient.getInstance().requestAsync(new HttpClient("cs/app/imMsg.updateAttribute")
                .host(ServerHost.HOST_IM_BIZ)
                .putString("msgId", msg.getMessageId())
                .put("canDuplicate", repeatable ? 1 : 0)
                .put("attribute", attribute)
                .put("type", 0), new DataResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(msg.getMessageId());
            }

            @Override
            public void onFailure(String error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Asks the server for a count relative to messageInfo, sending its chat type, its target id,
     * and its message id as the last-read id. messageInfo must not be null; callback may be null.
     */
    public void getMessageCount(MessageInfo messageInfo, final DataResultCallback<Long> callback) {
        NetClient.getInstance().requestAsync(new HttpClient("cs/app/imMsg.getMsgCount")
                .host(ServerHost.HOST_IM_BIZ)
                .put(KEY_CHAT_TYPE, messageInfo.getChatType())
                .putString(KEY_TARGET_ID, messageInfo.getTargetId())
                .putString(KEY_LAST_READ_MSG_ID, messageInfo.getMessageId()), new DataResultCallback<MsgCountResponse>() {
            @Override
            public void onSuccess(MsgCountResponse result) {
                // A null response is turned into a failure with code -1 instead of a success.
                if (result != null) {
                    if (callback != null) {
                        callback.onSuccess(result.getCount());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("-1", "msgCountResponse is null");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Loads messages for groupId and timestamp and converts each with transform(). A missing list
     * yields an empty list, and callback may be null.
     */
    public void listAtMessages(String groupId, long timestamp, final DataResultCallback<List<MessageInfo>> callback) {
        NetClient.getInstance().requestAsync(
                new HttpClient("cs/app/imMsg.listAtMsg")
                        .host(ServerHost.HOST_IM_BIZ)
                        .putString("groupId", groupId)
                        .put("timestamp", timestamp)
                , new DataResultCallback<AtListResponse>() {
                    @Override
                    public void onSuccess(AtListResponse result) {
                        List<MessageInfo> messageInfoList = new ArrayList<>();

                        if (result.getList() != null) {
                            for (MessageResult messageResult : result.getList()) {
                                // Unlike the history and topic loaders, entries here are not
                                // tagged with a source or start time before conversion.
                                messageInfoList.add(messageResult.transform());
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(messageInfoList);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
    }

    /**
     * Server-side shape of a message: a MessageInfo with the extra cancel field, which transform()
     * folds into the message itself.
     */
    public static class MessageResult extends MessageInfo {

        public @interface CancelType {
            int NORMAL = 0;
            int CANCELED = 1;
            int REFER_CANCELED = 2;
        }

        /**
         * Bound to the JSON key cancel. It stays NORMAL (0) when the key is absent, and then
         * transform() changes nothing.
         */
        @JSONField(name = "cancel")
        @CancelType
        public int cancel;

        /**
         * Mutates this object and returns it. CANCELED sets state 8, and REFER_CANCELED adds flag
         * 2. cancel holds one value, so at most one branch runs.
         */
        public MessageInfo transform() {
            if (cancel == CancelType.CANCELED) {
                setState(8);
            }
            if (cancel == CancelType.REFER_CANCELED) {
                // the referenced message was recalled: flag it and mark the embedded source as recalled too
                addFlag(2);
                if (isReferMessage()) {
                    Object obj = getDataObject();
                    if (obj instanceof MessageData) {
                        ((MessageData) obj).source.setState(8);
                    }
                    // For any refer message, the data is rewritten from getDataObject(), even when
                    // that object is not a MessageData and was left unchanged.
                    setData(JSON.toJSONString(obj));
                }
            }
            return this;
        }
    }

    @Keep
    public static class TopicMessageDetailResult extends PageResult<MessageResult> {
        public MessageResult rootMessage;

        /**
         * Both overrides only delegate to PageResult.
         */
        @Override
        public List<MessageResult> getList() {
            return super.getList();
        }

        @Override
        public PageInfo getPage() {
            return super.getPage();
        }
    }

}
