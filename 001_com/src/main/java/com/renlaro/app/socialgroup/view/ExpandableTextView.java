package com.renlaro.app.socialgroup.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text shown collapsed to its max lines with an "展开" suffix when it is longer; a tap shows the
 * whole text with a "收起" suffix, and a second tap collapses it again.
 */
public class ExpandableTextView extends TextView {

    private static final String OPEN_SUFFIX = "展开";
    private static final String CLOSE_SUFFIX = "收起";
    private static final String ELLIPSIS = "...";

    private CharSequence originalText = "";
    private int textWidth;
    private int collapsedLines = 3;
    private boolean expanded;
    private boolean closeInNewLine;
    private int openSuffixColor = Color.BLUE;
    private int closeSuffixColor = Color.BLUE;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                render();
            }
        });
    }

    /**
     * Width the text is laid out in, known before this view is measured.
     */
    public void initWidth(int width) {
        textWidth = width;
    }

    @Override
    public void setMaxLines(int maxLines) {
        collapsedLines = maxLines;
        super.setMaxLines(Integer.MAX_VALUE);
    }

    public void setHasAnimation(boolean hasAnimation) {
        // The text switches at once; there is no expand animation.
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        this.closeInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int color) {
        openSuffixColor = color;
    }

    public void setCloseSuffixColor(int color) {
        closeSuffixColor = color;
    }

    public void setOriginalText(CharSequence text) {
        originalText = text == null ? "" : text;
        expanded = false;
        render();
    }

    private void render() {
        int width = textWidth > 0 ? textWidth : getWidth() - getPaddingLeft() - getPaddingRight();
        Layout layout = width > 0 ? new StaticLayout(originalText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false) : null;
        if (layout == null || layout.getLineCount() <= collapsedLines) {
            setText(originalText);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (expanded) {
            text.append(originalText).append(closeInNewLine ? "\n" : " ");
            appendSuffix(text, CLOSE_SUFFIX, closeSuffixColor);
        } else {
            int start = layout.getLineStart(collapsedLines - 1);
            int end = layout.getLineEnd(collapsedLines - 1);
            float room = getPaint().measureText(ELLIPSIS + OPEN_SUFFIX);
            while (end > start && (originalText.charAt(end - 1) == '\n'
                || getPaint().measureText(originalText, start, end) + room > width)) {
                end--;
            }
            text.append(originalText.subSequence(0, end)).append(ELLIPSIS);
            appendSuffix(text, OPEN_SUFFIX, openSuffixColor);
        }
        setText(text);
    }

    private static void appendSuffix(SpannableStringBuilder text, String suffix, int color) {
        int start = text.length();
        text.append(suffix);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
