/*
 * Enum singleton holding the emotion registry: a map of every name to its Emotion, read by the
 * converter, and a second map of only the names shown on the panel. init fills both maps and then
 * loads the recent-usage list. setEmotionMap never clears the maps, so repeated calls merge
 * entries, and a later Emotion replaces an earlier one with the same name. The conversion methods
 * only forward to EmotionConverter.
 */
package com.renlaro.app.libraries.emoticon.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * 表情管理类
 *
 */
public enum EmotionManager {
    INSTANCE;

    /**
     * Holds both displayed and hidden names; lookups and conversion read this map.
     */
    private final LinkedHashMap<String, Emotion> emotionMap = new LinkedHashMap<>();
    /**
     * Filled only from the display argument, in that map's iteration order.
     */
    private final LinkedHashMap<String, Emotion> displayEmotionMap = new LinkedHashMap<>();

    /**
     * 初始化数据
     *
     * @param displayEmotionMap 面板显示的表情图
     * @param otherEmotionMap   不显示的表情图
     */
    public void init(LinkedHashMap<String, Emotion> displayEmotionMap, LinkedHashMap<String, Emotion> otherEmotionMap) {
        setEmotionMap(displayEmotionMap, otherEmotionMap);
        // loadRecent reads saved names from preferences and does not check them against the maps
        // just set.
        EmotionUsage.loadRecent();
    }

    /**
     * 设置表情数据
     *
     * @param displayEmotionMap 显示的表情图
     * @param otherEmotionMap   不显示的表情图
     */
    public void setEmotionMap(LinkedHashMap<String, Emotion> displayEmotionMap,
                              LinkedHashMap<String, Emotion> otherEmotionMap) {
        // Null or empty maps are skipped. Display entries go into both maps, while hidden ones go
        // only into emotionMap, so they can be converted but stay off the panel.
        if (displayEmotionMap != null && displayEmotionMap.size() > 0) {
            emotionMap.putAll(displayEmotionMap);
            this.displayEmotionMap.putAll(displayEmotionMap);
        }

        if (otherEmotionMap != null && otherEmotionMap.size() > 0) {
            emotionMap.putAll(otherEmotionMap);
        }
    }

    public LinkedHashMap<String, Emotion> getEmotionMap() {
        // Returns the live map rather than a copy, so changes made by callers affect conversion.
        return emotionMap;
    }

    public LinkedHashMap<String, Emotion> getDisplayEmotionMap() {
        return displayEmotionMap;
    }

    public Emotion getEmotion(String name) {
        return emotionMap.containsKey(name) ? emotionMap.get(name) : null;
    }

    public int getEmotionRes(String name) {
        Emotion emotion = getEmotion(name);
        // 0 stands for an unknown name.
        return emotion == null ? 0 : emotion.resId;
    }

    /**
     * 表情文字 转 表情图
     *
     * @param context 上下文
     * @param view    显示控件
     * @param text    文字
     * @return SpannableString
     */
    public SpannableString convert2Emotion(Context context, TextView view, String text) {
        return EmotionConverter.convertToEmotion(context, view, text);
    }

    /**
     * 替换表情文字
     *
     * @param context 上下文
     * @param view    显示控件
     * @param text    文字
     * @return Spannable
     */
    public Spannable replaceEmotionText(Context context, TextView view, String text) {
        return EmotionConverter.replaceEmotionText(context, view, text);
    }

    /**
     * 替换表情文字
     *
     * @param context 上下文
     * @param view    显示控件
     * @param text    spannable
     * @return Spannable
     */
    public Spannable replaceEmotionText(Context context, TextView view, Spannable text) {
        return EmotionConverter.replaceEmotionInSpannable(context, view, text);
    }

    public Spannable replaceEmotionText(Context context, TextView view, Editable text, int[] selection, int position,
                                        int skipLength) {
        return EmotionConverter.replaceEmotionInEditable(context, view, text, selection, position, skipLength);
    }
}
