/*
 * Clickable text span that carries an arbitrary data object and hands it to a callback on tap.
 * SpanLinkMovementMethod flips its pressed flag through setPressed, which invalidates the view so
 * updateDrawState repaints with the pressed colours. Bold and underline are plain flags read at
 * draw time.
 */
package com.renlaro.app.libraries.uikit.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableTextSpan extends ClickableSpan {
    public static final int DEFAULT_LINK_COLOR = Color.parseColor("#488ddb");
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#488ddb");
    public static final int BACKGROUND_COLOR = Color.parseColor("#ffeeeeee");

    private Object data;

    private int normalColor;
    private int pressedColor;
    private int pressedBgColor;
    private ClickCallback callback;
    private boolean pressed;
    private boolean underline;
    private boolean bold;

    public ClickableTextSpan() {
        this(null, DEFAULT_LINK_COLOR, null);
    }

    public ClickableTextSpan(Object data) {
        this(data, DEFAULT_LINK_COLOR, null);
    }

    public ClickableTextSpan(Object data, ClickCallback callback) {
        this(data, DEFAULT_LINK_COLOR, callback);
    }

    /**
     * The pressed text colour starts equal to the normal colour, so by default pressing only adds
     * the grey background.
     */
    public ClickableTextSpan(Object data, int normalColor, ClickCallback callback) {
        this.callback = callback;
        this.data = data;
        this.normalColor = normalColor;
        pressedColor = normalColor;
        pressedBgColor = BACKGROUND_COLOR;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public ClickCallback getCallback() {
        return callback;
    }

    /**
     * The invalidate forces a redraw so updateDrawState sees the new flag, which means view must
     * not be null.
     */
    public void setPressed(boolean isSelected, View view) {
        pressed = isSelected;

        view.invalidate();
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(bold);
        ds.setColor(pressed ? pressedColor : normalColor);
        // A bgColor of 0 means no background is painted behind the span.
        ds.bgColor = pressed ? pressedBgColor : 0;
        ds.setUnderlineText(underline);
    }

    @Override
    public void onClick(View widget) {
        // Unpresses the parent view, if there is one, before the click is handled; the cast
        // expects the parent to be a View.
        View p = (View) widget.getParent();
        if (p != null) {
            p.setPressed(false);
        }

        // Without a callback nothing is dispatched, and the movement method's pressed flag is left
        // as it is.
        if (callback != null) {
            callback.onClick(data);
            // 100ms 后重置 SpanLinkMovementMethod 的按下状态
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SpanLinkMovementMethod.getInstance().setPressed(false);
                }
            }, 100);
        }
    }

    public Object getData() {
        return data;
    }

    public void onViewBound(View view) {

    }

    public interface ClickCallback<T> {
        void onClick(T data);
    }
}
