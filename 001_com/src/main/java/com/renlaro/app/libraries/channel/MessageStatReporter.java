/*
 * Static helpers that send message lifecycle events to BizLogBuilder stat logs: send, receive,
 * store, attribute changes, recall and deletion. Every event except force delete and receive
 * success is tagged with module "message". Most helpers take a MessageInfo and merge its
 * buildStatMap output, plus an optional error map built by buildErrorMap. reportSendStart also
 * stamps the message's start time, which reportReceive checks. The class holds no state.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class MessageStatReporter {

    /**
     * 消息类型：发送消息，push推送消息，离线拉取消息，history 从服务端拉取消息，topic订阅或者退订
     */
    public static final String TYPE_SEND = "send";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_OFFLINE = "offline";
    public static final String TYPE_HISTORY = "history";
    public static final String TYPE_TOPIC = "topic";

    /**
     * Codes run from 100 to 105 and pair by name with the MSG_ strings; CODE_UNKNOWN has no paired
     * text.
     */
    public static final int CODE_NOT_SUPPORT_MESSAGE = 100;
    public static final String MSG_NOT_SUPPORT_MESSAGE = "not support massge";
    public static final int CODE_RECV_EMPTY = 101;
    public static final String MSG_RECV_EMPTY = "recv msglist is null or empty";
    public static final int CODE_NOT_SUPPORT_STORE = 102;
    public static final String MSG_NOT_SUPPORT_STORE = "not support store massge";
    public static final int CODE_STORE_EMPTY = 103;
    public static final String MSG_STORE_EMPTY = "store msglist is null or empty";
    public static final int CODE_INTERCEPTED = 104;
    public static final int CODE_UNKNOWN = 105;
    public static final String MSG_INTERCEPTED = "intercepted by listener";

    private static final String MODULE_MESSAGE = "message";


    public static void reportSendStart(MessageInfo msg, boolean asserted) {
        // Overwrites the message's start time with uptimeMillis, a clock unaffected by wall-clock
        // changes, before logging; k5 is "1" when asserted, else "0".
        msg.setStartTime(SystemClock.uptimeMillis());
        BizLogBuilder.forStat("send_message")
                .put("module", MODULE_MESSAGE)
                .putMap(msg.buildStatMap())
                .put("k5", asserted ? "1" : "0")
                .commitAd();
    }

    public static void reportSendFailure(MessageInfo msg, Map<String, String> errorMap) {
        // Both the stat map and the caller's error map are merged into the event; buildErrorMap
        // gives the expected code and message keys.
        BizLogBuilder.forStat("send_message_failure")
                .put("module", MODULE_MESSAGE)
                .putMap(msg.buildStatMap())
                .putMap(errorMap)
                .commitAd();
    }

    public static void reportSendSuccess(MessageInfo msg) {
        // 统计上报：消息发送成功
        BizLogBuilder.forStat("send_message_success")
                .put("module", MODULE_MESSAGE)
                .putMap(msg.buildStatMap())
                .commitAd();
    }

    // 强制删除
    public static void reportForceDelete(@ChatType int type, String targetId) {
        // Carries no module tag and uses commit rather than commitAd, unlike the send reports.
        BizLogBuilder.forStat("force_delete_msg")
                .put("chat_type", String.valueOf(type))
                .put("target_id", targetId)
                .commit();
    }

    public static void reportAddAttribute(MessageInfo msg, Map<String, String> attrMap) {
        // The attribute map is put whole under k1 rather than merged key by key.
        BizLogBuilder.forStat("add_attribute")
                .put("module", MODULE_MESSAGE)
                .put("guid", msg.getMessageId())
                .put("chat_type", msg.getChatType())
                .put("data_type", msg.getDataType())
                .put("group_id", msg.getGroupId())
                .put("k1", attrMap)
                .commitAd();
    }

    public static void reportDelAttribute(MessageInfo msg, Map<String, String> attrMap) {
        // Same fields as reportAddAttribute, under the del_attribute event.
        BizLogBuilder.forStat("del_attribute")
                .put("module", MODULE_MESSAGE)
                .put("guid", msg.getMessageId())
                .put("chat_type", msg.getChatType())
                .put("data_type", msg.getDataType())
                .put("group_id", msg.getGroupId())
                .put("k1", attrMap)
                .commitAd();
    }

    public static void reportReceiveFailure(MessageInfo message, Map<String, String> errorMap) {
        // A null message is allowed: the event then carries only the module and the error map.
        if (message != null) {
            BizLogBuilder.forStat("receive_message_failure")
                    .put("module", MODULE_MESSAGE)
                    .putMap(message.buildStatMap())
                    .putMap(errorMap)
                    .commit();
        } else {
            BizLogBuilder.forStat("receive_message_failure")
                    .put("module", MODULE_MESSAGE)
                    .putMap(errorMap)
                    .commit();
        }

    }

    public static void reportStoreFailure(MessageInfo msg, Map<String, String> errorMap) {
        // Same null handling as reportReceiveFailure.
        if (msg != null) {
            BizLogBuilder.forStat("store_message_db_failure")
                    .put("module", MODULE_MESSAGE)
                    .putMap(msg.buildStatMap())
                    .putMap(errorMap)
                    .commit();
        } else {
            BizLogBuilder.forStat("store_message_db_failure")
                    .put("module", MODULE_MESSAGE)
                    .putMap(errorMap)
                    .commit();
        }
    }

    /**
     * No null check here, so message must be non-null.
     */
    public static void reportStoreSuccess(MessageInfo message) {
        BizLogBuilder.forStat("store_message_db_success")
                .put("module", MODULE_MESSAGE)
                .putMap(message.buildStatMap())
                .commit();
    }

    public static void reportReceiveSuccess(MessageList list) {
        // 接收到消息成功
        JSONArray receivedList = new JSONArray();
        JSONArray unReceived = new JSONArray();
        int receivedCount = 0;
        for (MessageInfo info : list) {
            if (info.isReceived()) {
                if (!TextUtils.isEmpty(info.getMessageId())) {
                    receivedCount++;
                    receivedList.add(info.getMessageId());
                }
            } else {
                if (!TextUtils.isEmpty(info.getMessageId())) {
                    unReceived.add(info.getMessageId());
                }
            }
        }
        BizLogBuilder.forStat("message_recv_success")
                .put("k4", unReceived.toJSONString())
                .put("count", list.getWrapped().size())
                .put("k8", receivedList.toJSONString())
                .put("k9", receivedCount)
                .commit();
    }

    public static void reportResultChanged(MessageInfo msg, Map<String, String> errorMap) {
        // Same shape as reportSendFailure, under the result-changed event.
        BizLogBuilder.forStat("send_message_result_state_changed")
                .put("module", MODULE_MESSAGE)
                .putMap(msg.buildStatMap())
                .putMap(errorMap)
                .commitAd();
    }

    public static void reportReceive(MessageInfo msg, long begin) {
        Map<String, String> statMap = msg.buildStatMap();
        // Elapsed time is taken from begin and stays 0 when the stored start time is 0 or
        // negative. Example: start time set, begin 1000, uptime now 1500 gives k1 "1000" and k2
        // "500".
        long time = 0;
        if (msg.getStartTime() > 0) {
            time = SystemClock.uptimeMillis() - begin;
        }
        BizLogBuilder.forStat("receive_message")
                .put("module", MODULE_MESSAGE)
                .putMap(statMap)
                .put("k1", begin + "")
                .put("k2", time + "")
                .put("k3", msg.isReceived())
                .commitAd();
    }

    public static void reportBadSeq(MessageInfo firstExisted, MessageInfo source) {
        // Logs only when the existing message's sequence number is lower than the source's.
        // Example: existing 5, source 7 logs k1 = 7; existing 7, source 5 returns here.
        if (firstExisted.getSeqNo() >= source.getSeqNo()) {
            return;
        }
        BizLogBuilder.forStat("receive_message_bad_seq")
                .put("module", MODULE_MESSAGE)
                .putMap(firstExisted.buildStatMap())
                .put("k1", source.getSeqNo())
                .put("k2", source.getMessageId())
                .commit();
    }

    public static void reportRecall(String buildId, MessageInfo info) {
        BizLogBuilder.forStat("recall_message")
                .put("module", MODULE_MESSAGE)
                .putMap(info.buildStatMap())
                .commit();
    }

    public static void reportRecallRefer(String buildId, MessageInfo info) {
        BizLogBuilder.forStat("recall_refer_message")
                .put("module", MODULE_MESSAGE)
                .putMap(info.buildStatMap())
                .commit();
    }


    public static Map<String, String> buildErrorMap(int code, String msg) {
        // Delegates after String.valueOf, so code 104 becomes "104".
        return buildErrorMap(String.valueOf(code), msg);
    }

    public static Map<String, String> buildErrorMap(String code, String msg) {
        // A new map on each call holding exactly the code and message keys; a null msg is stored
        // as null.
        Map<String, String> errorMap = new HashMap<>(3);
        errorMap.put("code", code);
        errorMap.put("message", msg);
        return errorMap;
    }

}
