/*
 * Sends statistics events through BizLogBuilder, one named event per method, for loading the
 * conversation list, switching user, watching conversations, and joining or quitting visited
 * conversations. A join success stores a wall-clock timestamp in a static map, keyed by chat type
 * and target id. reportQuitWatching later reads that entry to compute how long the conversation
 * was watched, then removes it. A quit with no prior join success for the same key therefore logs
 * a duration of 0. The load reports take a start time from SystemClock.uptimeMillis and log the
 * elapsed time.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.ConversationKeys;

import java.util.HashMap;

/**
 * 统计
 *
 */
public class ConversationStats {

    private static final String TAG_MODULE = "message";

    /**
     * Join timestamps in System.currentTimeMillis milliseconds, keyed by
     * ConversationKeys.buildKey(chatType, targetId). An entry lives from a join success until the
     * matching quit.
     */
    private static HashMap<String, Long> joinTimes = new HashMap<>();

    /**
     * The chatType argument is ignored. The key comes from the info's own chat type and target id,
     * which reportQuitWatching must rebuild identically.
     */
    public static void reportJoinVisitSuccess(String chatType, ConversationInfo info) {
        String key = ConversationKeys.buildKey(info.getChatType(), info.getTargetId());
        markJoinTime(key);

        BizLogBuilder.forStat("join_visit_conversation_success")
            .put("module", TAG_MODULE)
            .put("group_id", info.getTargetId())
            .putMap(info.buildStatMap())
            .commit();
    }

    /**
     * A repeated join for the same key replaces the earlier timestamp, so the measured time counts
     * from the latest join.
     */
    private static synchronized void markJoinTime(String key) {
        if (joinTimes.containsKey(key)) {
            joinTimes.remove(key);
        }

        joinTimes.put(key, System.currentTimeMillis());
    }

    public static synchronized void clearJoinTime(String key) {
        if (joinTimes.containsKey(key)) {
            joinTimes.remove(key);
        }
    }

    /**
     * k3 is the uptime at the moment of reporting, not a duration.
     */
    public static void reportLoadList(String chatType, boolean isSync) {
        BizLogBuilder.forStat("load_conversation_list")
            .put("k1", chatType)
            .put("k2", Boolean.toString(isSync))
            .put("k3", "" + SystemClock.uptimeMillis())
            .commit();
    }

    public static void reportLoadListFailure(String chatUserId, boolean isSync, int code, String message) {
        BizLogBuilder.forStat("load_conversation_list_fail")
            .put("k1", chatUserId)
            .put("k2", Boolean.toString(isSync))
            .put("code", code)
            .put("message", message)
            .commit();
    }

    /**
     * ms must be a SystemClock.uptimeMillis value taken when the load started. For example,
     * starting at 1000 and reporting at 1250 logs cost_time 250.
     */
    public static void reportCacheLoadSuccess(ConversationEvent event, String chatUserId, boolean isSync, long ms) {
        BizLogBuilder.forStat("load_cache_conversation_list_success")
            .put("k1", chatUserId)
            .put("k2", Boolean.toString(isSync))
            .put("k3", event.getStatValue())
            .put("cost_time", String.valueOf(SystemClock.uptimeMillis() - ms))
            .commit();
    }

    /**
     * Same clock rule as reportCacheLoadSuccess: ms must come from SystemClock.uptimeMillis.
     */
    public static void reportLocalLoadSuccess(long ms) {
        BizLogBuilder.forStat("load_conversation_list_local_success")
            .put("cost_time", String.valueOf(SystemClock.uptimeMillis() - ms))
            .commit();
    }

    public static void reportUserChanged(String oldUser, String newUser) {
        BizLogBuilder.forStat("user_changed")
            .put("k1", oldUser)
            .put("k2", newUser)
            .commit();
    }

    public static void reportJoinWatching(String targetId) {
        BizLogBuilder.forStat("join_watching")
            .put("group_id", targetId)
            .commit();
    }

    /**
     * Both arguments must match the ones the join success used, or no timestamp is found.
     */
    public static void reportQuitWatching(String targetId, int chatType) {
        String key = ConversationKeys.buildKey(chatType, targetId);
        long costTime = 0L;
        // Duration since the last join: joining at 10000 and quitting at 25000 gives 15000. With
        // no recorded join it stays 0.
        if (joinTimes.containsKey(key)) {
            costTime = System.currentTimeMillis() - joinTimes.get(key);
        }
        // Removing the entry makes a second quit for the same conversation report 0.
        clearJoinTime(key);

        BizLogBuilder.forStat("quit_watching")
            .put("group_id", targetId)
            .put("k1", costTime)
            .commit();
    }

    /**
     * target_id and group_id both carry the target id.
     */
    public static void reportJoinVisitFailure(int chatType, String targetId, String code, String message) {
        BizLogBuilder.forStat("join_visit_conversation_failure")
            .put("module", TAG_MODULE)
            .put("chat_type", String.valueOf(chatType))
            .put("target_id", targetId)
            .put("group_id", targetId)
            .put("code", code)
            .put("message", message)
            .commit();
    }

    public static void reportQuitVisitSuccess(ConversationInfo info) {
        BizLogBuilder.forStat("quit_visit_conversation_success")
            .put("module", TAG_MODULE)
            .put("group_id", info.getTargetId())
            .putMap(info.buildStatMap())
            .commit();
    }

    /**
     * Shares the event name of reportQuitVisitSuccess but sends a code and message instead of the
     * info's stat map.
     */
    public static void reportQuitVisitSuccessWithCode(int chatType, String targetId, String code, String message) {
        BizLogBuilder.forStat("quit_visit_conversation_success")
            .put("module", TAG_MODULE)
            .put("chat_type", String.valueOf(chatType))
            .put("target_id", targetId)
            .put("group_id", targetId)
            .put("code", code)
            .put("message", message)
            .commit();
    }

    /**
     * Unlike the join failure report, this sends no group_id.
     */
    public static void reportQuitVisitFailure(int chatType, String targetId, String code, String message) {
        BizLogBuilder.forStat("quit_visit_conversation_failure")
            .put("module", TAG_MODULE)
            .put("chat_type", String.valueOf(chatType))
            .put("target_id", targetId)
            .put("code", code)
            .put("message", message)
            .commit();
    }
}
