/*
 * Turns emotion names written as [name] in text into EmotionImageSpan images, looking each name up
 * in the shared EmotionManager map. Each public entry point sizes the images as a square of the
 * target TextView's font height, or zero by zero when no view is given, and then calls
 * replaceEmotions. replaceEmotions picks the range to scan and passes that substring to
 * applyBracketEmotions. Spans are set on the given Spannable in place, so the caller gets back the
 * object it passed in. The exception is replaceEmotionText, which first wraps its String in a new
 * SpannableString.
 */
package com.renlaro.app.libraries.emoticon.emotion;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

class EmotionConverter {

    /**
     * Upper bound on spans set by one scan; once 50 names have matched, the rest of the text stays
     * as plain characters.
     */
    private static final int MAX_EMOTIONS = 50;

    public static SpannableString convertToEmotion(Context context, TextView target, String content) {
        // The cast holds because replaceEmotionText returns the SpannableString it creates, or
        // null for empty content, which passes through the cast as null.
        return (SpannableString) replaceEmotionText(context, target, content);
    }

    public static Spannable replaceEmotionText(Context context, TextView target, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        int width = 0, height = 0;
        if (target != null) {
            Paint.FontMetrics metrics = target.getPaint().getFontMetrics();
            // The side is the line height, bottom minus top; for example, top -30 and bottom 8
            // give a 38 by 38 image. With no target view both stay 0, and the spans then take no
            // width.
            width = height = (int) (metrics.bottom - metrics.top);
        }

        Spannable spannable = new SpannableString(content);
        replaceEmotions(context, spannable, null, 0, 0, width, height);
        return spannable;
    }

    public static Spannable replaceEmotionInSpannable(Context context, TextView target, Spannable content) {
        int width = 0, height = 0;
        if (target != null) {
            Paint.FontMetrics metrics = target.getPaint().getFontMetrics();
            width = height = (int) (metrics.bottom - metrics.top);
        }
        return replaceEmotions(context, content, null, 0, 0, width, height);
    }

    public static Spannable replaceEmotionInEditable(Context context, TextView target, Editable text, int[] selection,
                                                     int position, int skipLength) {
        int width = 0, height = 0;
        if (target != null) {
            Paint.FontMetrics metrics = target.getPaint().getFontMetrics();
            width = height = (int) (metrics.bottom - metrics.top);
        }
        return replaceEmotions(context, text, selection, position, skipLength, width, height);
    }

    private static Spannable replaceEmotions(Context context, Spannable input, int[] selection, int position,
                                             int skipLength, int width, int height) {
        // Returning early on empty input keeps the substring and lastIndexOf steps below off an
        // empty text.
        if (input.length() == 0) {
            return input;
        }

        int selectionEnd = -1;
        if (selection != null && selection.length > 0) {
            selectionEnd = selection[0];
        }

        // Insert case: scans [position, skipLength) when both are positive, otherwise the whole
        // text; a '[' left open before position moves the start back to it, so a name typed one
        // char at a time is matched when its ']' comes. Offsets found in the substring are shifted
        // by position when spans are set.
        if (position <= skipLength) {
            String text;
            if (position > 0 && skipLength > 0) {
                // Example: "ab[smile" plus a typed ']' gives position 8 and skipLength 9. The '['
                // at 2 is later than any ']' before 8 (none, -1), so scanning starts at 2 and text
                // becomes "[smile]", matched as a whole.
                int open = input.toString().lastIndexOf('[', position - 1);
                if (open > input.toString().lastIndexOf(']', position - 1)) {
                    position = open;
                }
                text = input.toString().substring(position, skipLength);
            } else {
                text = input.toString();
            }

            selectionEnd = applyBracketEmotions(context, input, position, width, height, text, selectionEnd);
        } else {
            // Taken when position is past skipLength. A caret lying strictly between skipLength
            // and position is pulled back to skipLength, and no spans are set.
            if (selection != null && selection.length > 0 && selectionEnd < position && selectionEnd > skipLength) {
                selection[0] = skipLength;
            }
            return input;
        }

        if (selectionEnd > -1 && selection != null && selection.length > 0) {
            selection[0] = selectionEnd;
        }

        return input;
    }

    /**
     * 应用 [名称] 形式的表情
     */
    public static int applyBracketEmotions(Context context, Spannable input, int position, int width, int height, String text, int selectionEnd) {
        // Offsets in text are relative to the substring, and position shifts them back into input
        // when spans are set. Each '[' pairs with the first ']' after it, and the full bracketed
        // name, brackets included, is the map key.
        LinkedHashMap<String, Emotion> emotions = EmotionManager.INSTANCE.getEmotionMap();

        int endPosition = 0;
        int startIndex = 0;
        int emotionCount = 0;

        // 逐个字符查找 '[' 与其后第一个 ']'
        while (startIndex < text.length() - 1 && emotionCount < MAX_EMOTIONS) {
            int start = startIndex;
            int next = start;
            if (text.charAt(start) == '[') {
                boolean found = false;
                int i = start + 1;
                for (; i < text.length(); i++) {
                    if (text.charAt(i) == ']') {
                        endPosition = i;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    endPosition = 0;
                }

                // 0 works as "no closing bracket" because a found ']' always lies after start, so
                // it can never be at index 0.
                if (endPosition != 0) {
                    // Scanning resumes after the ']' even when the name is unknown. For "[x[y]",
                    // the key "[x[y]" is looked up and "[y]" is never tried.
                    next = endPosition;
                    Emotion emotion = emotions.get(text.substring(start, endPosition + 1));
                    if (emotion != null) {
                        Drawable drawable = context.getResources().getDrawable(emotion.resId);
                        drawable.setBounds(0, 0, width, height);
                        EmotionImageSpan span = new EmotionImageSpan(drawable, 0);
                        // Span ends are exclusive, hence the +1 to cover the ']'.
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the
                        // image.
                        input.setSpan(span, start + position, endPosition + position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        emotionCount++;
                    }
                }
            }
            startIndex = next + 1;
        }

        return -1;
    }

    /**
     * 按表情名直接匹配文本中的表情
     */
    private static int applyPlainEmotions(Context context, Spannable input, int position, int width, int height, String text, int selectionEnd) {
        LinkedHashMap<String, Emotion> emotions = EmotionManager.INSTANCE.getEmotionMap();

        int emotionCount;
        int emotionSize;
        String emotionName;
        int resId;
        int endPosition = -1;
        int result = -1;

        emotionCount = 0;
        emotionSize = emotions.size();
        if (context == null || emotionSize <= 0) {
            return endPosition;
        }

        for (Map.Entry<String, Emotion> entry : emotions.entrySet()) {
            emotionName = entry.getKey();
            resId = entry.getValue().resId;
            int emoLen = emotionName.length();
            int inputLen = text.length();

            if (!text.contains(emotionName)) {
                continue;
            }

            Drawable drawable = context.getResources().getDrawable(resId);
            if (drawable == null) {
                continue;
            }

            drawable.setBounds(0, 0, width, height);
            endPosition = 0;
            while (endPosition != -1 && (endPosition + emoLen <= inputLen) && (emotionCount < MAX_EMOTIONS)) {
                endPosition = text.indexOf(emotionName, endPosition);
                if (endPosition != -1) {
                    EmotionImageSpan span = new EmotionImageSpan(drawable, 0);
                    int end = endPosition + emoLen;
                    if (selectionEnd < end && endPosition < selectionEnd) {
                        result = end;
                    }
                    input.setSpan(span, endPosition + position, (end + position), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emotionCount++;
                    endPosition = end;
                }
            }
        }

        return result;
    }
}
