/*
 * Clickable span that paints its text in one fixed link color. Depending on the constructor used,
 * it carries either the link text or a highlighted flag, and callers can read either back.
 */
package com.renlaro.app.im.message.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 高亮文本，Url 链接
 */
public class TextLinkSpan extends ClickableSpan {

    private boolean highlighted;

    private String text;

    private int linkColor = Color.parseColor("#28EEF7");

    public TextLinkSpan(String text) {
        this.text = text;
    }

    public TextLinkSpan(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public String getText() {
        return text;
    }

    @Override
    public void onClick(@NonNull View widget) {
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Only the color is set and super is not called, so the underline that ClickableSpan
        // applies by default is left off.
        ds.setColor(linkColor);
    }
}
