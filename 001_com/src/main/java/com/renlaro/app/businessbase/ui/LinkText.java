/*
 * Turns web URLs inside text into clickable links in the accent color that open through
 * Navigation. The result is set on the given TextView and also returned.
 */
package com.renlaro.app.businessbase.ui;

import com.renlaro.app.businessbase.R;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;

public class LinkText {

    /**
     * Read once when the class loads, so AppContext must already hold a context before LinkText is
     * first used.
     */
    private static int accentColor = AppContext.getInstance().getContext().getResources().getColor(R.color.color_accent_yellow);

    public static CharSequence linkify(TextView view, CharSequence text) {
        // Empty or null text is set and returned unchanged, with no spans and no movement method.
        if (TextUtils.isEmpty(text)) {
            view.setText(text);
            return text;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Linkify adds a URLSpan for each web URL and reports whether it found any.
        boolean find = Linkify.addLinks(builder, Linkify.WEB_URLS);
        if (find) {
            URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
            for (URLSpan span : urlSpans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                // Each URLSpan is swapped for a TextClickSpan over the same range, so clicks go
                // through Navigation instead of URLSpan's default handling.
                builder.removeSpan(span);
                builder.setSpan(new TextClickSpan(span.getURL()), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Set only when links exist: the movement method delivers touches to the spans, and
            // the transparent highlight hides the press color.
            view.setHighlightColor(Color.TRANSPARENT);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }

        view.setText(builder);
        return builder;
    }

    private static class TextClickSpan extends URLSpan {

        public TextClickSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call super, so this span applies only the color and adds no underline.
            ds.setColor(accentColor);
        }

        @Override
        public void onClick(View widget) {
            // 具体处理参见navigation的原始方法
            Navigation.navigate(getURL(), (Bundle) null);
        }
    }
}
