/*
 * Decides which messages pass a time-spacing filter, keeping only those sent at least five minutes
 * apart from their neighbours among the messages already accepted. acceptMessage keys each message
 * by its send time and caches every decision, so a repeat of the same time gets the same answer.
 * Accepted times are kept newest first in recentEntries.
 */
package com.renlaro.app.im.message;

import android.text.TextUtils;

import cn.gardero.im.core.entity.MessageInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 按发送时间间隔（5分钟）筛选消息
 */
class RecentMessageFilter {

    private static final long WINDOW_MILLIS = 5 * 60 * 1000; // 5 min

    private static class SendTimeEntry {

        public String text;
        public long sendTime;

        public SendTimeEntry(String text, long sendTime) {
            this.text = text;
            this.sendTime = sendTime;
        }
    }

    private final HashSet<String> sentIds = new HashSet<>();
    private final HashSet<String> skippedIds = new HashSet<>();
    private final ArrayList<SendTimeEntry> recentEntries = new ArrayList<>();

    /**
     * Example in minutes, with accepted times [20]: 22 finds no slot and is rejected; 26 fits
     * before 20, giving [26, 20]; 10 is at least five minutes before the oldest entry and is
     * appended, giving [26, 20, 10].
     */
    public boolean acceptMessage(MessageInfo message) {
        if (message == null) {
            return false;
        }

        String id = String.valueOf(message.getSendTime());
        if (TextUtils.isEmpty(id)) {
            return false;
        } else if (skippedIds.contains(id)) {
            return false;
        } else if (sentIds.contains(id)) {
            return true;
        }

        long sendTime = message.getSendTime();
        // 检查条件
        int insertIndex = 0;
        boolean shouldAccept = true;
        if (!recentEntries.isEmpty()) {
            long earlier = recentEntries.get(recentEntries.size() - 1).sendTime;
            // Only a message at least five minutes older than the oldest entry skips the search
            // and is appended.
            if (earlier - sendTime < WINDOW_MILLIS) {
                // 遍历所有消息，找到消息插入的位置
                insertIndex = recentEntries.size();
                for (int i = 0; i < recentEntries.size(); i++) {
                    // 1. 比该位置的消息晚至少5分钟
                    boolean cond1 = sendTime - recentEntries.get(i).sendTime >= WINDOW_MILLIS;
                    // 2. 比前一条消息早至少5分钟
                    boolean cond2 = i == 0 || recentEntries.get(i - 1).sendTime - sendTime >= WINDOW_MILLIS;

                    if (cond1 && cond2) {
                        insertIndex = i;
                        break;
                    }
                }

                shouldAccept = insertIndex != recentEntries.size(); // 在末尾的，无需渲染
            } else {
                insertIndex = recentEntries.size();
            }
        }

        if (shouldAccept) {
            sentIds.add(id);
            recentEntries.add(insertIndex, new SendTimeEntry(id, sendTime));
            return true;
        } else {
            skippedIds.add(id);
            return false;
        }
    }

}
