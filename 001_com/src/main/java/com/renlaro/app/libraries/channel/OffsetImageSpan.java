/*
 * Places a drawable inline in text, sizing the line around the drawable's height and drawing it at
 * a vertical offset that is either given up front or derived from the first line it is drawn in.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class OffsetImageSpan extends ImageSpan {

    private float verticalOffset = 0;

    public OffsetImageSpan(Drawable d) {
        super(d);
    }

    public OffsetImageSpan(Drawable d, float verticalAlignment) {
        super(d, DynamicDrawableSpan.ALIGN_BASELINE);
        this.verticalOffset = verticalAlignment;
    }

    public OffsetImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = drHeight / 2;
            // Reserves a band equal to the drawable height, with the baseline a quarter font
            // height below its middle. Example: drawable height 40 and font height 30 give centerY
            // 20 and 30/4 = 7, so ascent -27 and descent 13.
            int top = centerY - fontHeight / 4;
            int bottom = centerY + fontHeight / 4;
            fm.ascent = -bottom;
            fm.top = fm.ascent;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(
        Canvas canvas,
        CharSequence text,
        int start,
        int end,
        float x,
        int top,
        int y,
        int bottom,
        Paint paint
    ) {
        Drawable d = getDrawable();
        canvas.save();
        if (verticalOffset == 0) {
            // Computed once, then kept: with top 0, bottom 60 and drawable bottom 40 the offset is
            // (60 - 0 - 40) / 2 + 0 = 10, and later draws reuse the stored value.
            verticalOffset = (bottom - top - d.getBounds().bottom) / 2 + top;
        }
        canvas.translate(x, verticalOffset);
        d.draw(canvas);
        canvas.restore();
    }
}
