/*
 * Image span that holds its drawable through a weak reference and reloads it with getDrawable once
 * it has been collected. It always draws the drawable centred between the text's ascent and
 * descent lines, regardless of the alignment passed in. getSize reports the drawable's right bound
 * as the width and gives the line the paint's own font metrics.
 */
package com.renlaro.app.libraries.uikit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用缓存 Drawable 的 ImageSpan，绘制时图片相对文字垂直居中
 */
public class WeakDrawableImageSpan extends ImageSpan {

    private WeakReference<Drawable> drawableRef;

    public WeakDrawableImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public WeakDrawableImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // Copying the paint's metrics means the image never enlarges the line height.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;

            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getCachedDrawable();
        canvas.save();
        // Same centring as AlignedImageSpan's baseline case: for example, y=100, ascent=-40,
        // descent=10 and bottom 30 give 70.
        int transY = ((y + paint.getFontMetricsInt().descent) + (y + paint.getFontMetricsInt().ascent)) / 2 - d.getBounds().bottom / 2;

        canvas.translate(x, transY);
        d.draw(canvas); //图片绘制
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        Drawable d = drawableRef != null ? drawableRef.get() : null;
        // The drawable is reloaded on first use or after collection, then cached again.
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

}
