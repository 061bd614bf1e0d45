/*
 * Serializable clickable span that reports its stored content string to a listener on tap. It
 * paints its text in a chosen colour or, by default, in the paint's link colour.
 */
package com.renlaro.app.libraries.uikit.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.io.Serializable;

public class ColorClickSpan extends ClickableSpan implements Serializable {

    /**
     * Sentinel meaning "use linkColor". Because -1 is also opaque white as an ARGB value, passing
     * white selects the link colour.
     */
    public final static int DEFAULT_COLOR = -1;
    private int mColor = DEFAULT_COLOR;
    private OnClickListener mListener;
    private final String mContent;

    public ColorClickSpan(String content, int color, OnClickListener listener) {
        this.mListener = listener;
        this.mContent = content;
        mColor = color;
    }

    public ColorClickSpan(String content, OnClickListener listener) {
        this(content, DEFAULT_COLOR, listener);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (mColor != DEFAULT_COLOR) {
            ds.setColor(mColor);
        } else {
            ds.setColor(ds.linkColor);
        }
    }

    @Override
    public void onClick(View widget) {
        View p = (View) widget.getParent();
        if (p != null) {
            p.setPressed(false);
        }
        if (mListener != null) {
            mListener.onClick(mContent);
        }
    }

    public String getContent() {
        return mContent;
    }

    public interface OnClickListener extends Serializable {
        void onClick(String key);
    }
}
