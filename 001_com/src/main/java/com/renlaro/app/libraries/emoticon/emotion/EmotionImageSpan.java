/*
 * ImageSpan that sizes each emotion image from its drawable bounds and centres it on the text
 * line. getSize reports the drawable's right edge as the width and copies the paint's font
 * metrics, so the image does not change the line height. draw shifts the canvas so the image's
 * middle meets the middle of ascent and descent.
 */
package com.renlaro.app.libraries.emoticon.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

class EmotionImageSpan extends ImageSpan {

    /**
     * Weak reference, so the drawable can be collected; loadDrawable fetches it again through
     * getDrawable once it has been cleared.
     */
    private WeakReference<Drawable> cachedDrawable;

    public EmotionImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public EmotionImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = loadDrawable();
        Rect bounds = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;

            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        // Width comes from the bounds the converter set, so zero bounds give a span with no width.
        return bounds.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Drawable drawable = loadDrawable();
        canvas.save();
        // Example: baseline y 100, ascent -30 and descent 8 give (200 - 22) / 2 = 89. A 38-high
        // image then starts at 89 - 19 = 70 and spans 70 to 108, the same as the text.
        int transY = (y + y + paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent) / 2 - drawable.getBounds().bottom / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    private Drawable loadDrawable() {
        Drawable cached = null;
        if (cachedDrawable != null) {
            cached = cachedDrawable.get();
        }
        if (cached == null) {
            cached = getDrawable();
            cachedDrawable = new WeakReference<>(cached);
        }
        return cached;
    }
}
