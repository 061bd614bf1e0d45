/*
 * Builds mention text as "@name " with one TextLinkSpan for the user code covering the whole
 * string, trailing space included. SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join
 * the span, while text typed after the end stays outside it.
 */
package com.renlaro.app.im.util;

import android.text.SpannableString;
import android.text.Spanned;

import com.renlaro.app.im.message.view.TextLinkSpan;

public class MentionSpanUtil {

    public static SpannableString createMentionText(String uCode, String uName) {
        String fullName = "@" + uName + " ";
        SpannableString spFullName = new SpannableString(fullName);
        spFullName.setSpan(
            new TextLinkSpan(uCode),
            0,
            spFullName.length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spFullName;
    }
}
