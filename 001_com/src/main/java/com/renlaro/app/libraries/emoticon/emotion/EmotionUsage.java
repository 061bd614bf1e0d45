/*
 * Keeps up to six recently used emotion names, oldest at the head and newest at the tail, in
 * shared static state. The list is stored in app preferences as one '#'-joined string. loadRecent
 * appends the saved names. recordUsage moves a reused name to the tail, or appends a new one and
 * drops the oldest when the list is full. Only new names trigger saveRecent, which writes a
 * snapshot on AppTaskExecutor.
 */
package com.renlaro.app.libraries.emoticon.emotion;

import android.text.TextUtils;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 表情使用记录
 *
 */
public class EmotionUsage {

    private static final String SP_KEY_USAGE = "sp_emotion_usage";

    private static final int MAX_RECENT_SIZE = 6;
    /**
     * 最近使用的表情
     */
    private static LinkedList<String> recentEmotions = new LinkedList<>();

    public static void loadRecent() {
        String recent = AppContext.getInstance().getPreferences().getString(SP_KEY_USAGE, "");
        // An empty default means nothing is saved yet. Splitting on '#' restores the saved order,
        // so "a#b" gives a then b.
        if (!TextUtils.isEmpty(recent)) {
            String[] split = recent.split("#");
            List<String> list = Arrays.asList(split);
            recentEmotions.addAll(list);
        }
    }

    public static List<String> getRecent() {
        // Returns the live list, so callers see later changes and can alter it.
        return recentEmotions;
    }

    public static void recordUsage(String emotionName) {
        int index = indexOfRecent(emotionName);
        // A name already present moves to the tail; this branch does not save, so the new order is
        // stored only when a later new name triggers saveRecent.
        if (index >= 0) {
            recentEmotions.remove(index);
            recentEmotions.offer(emotionName);
        } else {
            // When the list holds six names, the oldest one at the head is dropped before the new
            // name is offered to the tail.
            if (recentEmotions.size() >= MAX_RECENT_SIZE) {
                recentEmotions.pollFirst();
            }

            recentEmotions.offer(emotionName);

            saveRecent();
        }
    }

    private static int indexOfRecent(String emotionName) {
        boolean flag = false;
        int index = 0;
        for (String emotion : recentEmotions) {
            if (TextUtils.equals(emotion, emotionName)) {
                flag = true;
                break;
            }
            index++;
        }
        // Returns -1 when the name is absent; otherwise the count from the head, which matches
        // remove(int).
        return flag ? index : -1;
    }

    private static void saveRecent() {
        // The copy is taken on the caller's thread, so the background task joins a fixed list even
        // if recentEmotions changes in the meantime.
        final List<String> snapshot = new LinkedList<>(recentEmotions);
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                for (String recentEmotion : snapshot) {
                    builder.append(recentEmotion).append("#");
                }
                // Drops the trailing '#'. The snapshot is never empty here, because saveRecent
                // runs right after a name was offered.
                builder.deleteCharAt(builder.length() - 1);
                String recent = builder.toString();
                AppContext.getInstance().getPreferences().putString(SP_KEY_USAGE, recent);
            }
        });
    }
}
