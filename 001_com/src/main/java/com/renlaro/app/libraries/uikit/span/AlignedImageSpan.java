/*
 * Draws an image span whose vertical placement depends on its alignment: the constructors only
 * forward to ImageSpan, and draw repositions the drawable. With baseline alignment the image is
 * centred between the text's ascent and descent lines; otherwise its bottom bound sits on the
 * line's bottom.
 */
package com.renlaro.app.libraries.uikit.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class AlignedImageSpan extends ImageSpan {

    public AlignedImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public AlignedImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public AlignedImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public AlignedImageSpan(Drawable b) {
        super(b);
    }

    public AlignedImageSpan(Drawable b, String source, int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    public AlignedImageSpan(Drawable b, String source) {
        super(b, source);
    }

    public AlignedImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public AlignedImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public AlignedImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public AlignedImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // 基线对齐时让图片相对文字垂直居中
        Drawable b = getDrawable();
        // Save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save();

        // The default shift moves the drawable's bottom bound onto the line's bottom edge.
        int transY = bottom - b.getBounds().bottom;
        // Other alignments keep the drawable's bottom on the line bottom.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            // This is the midpoint of the ascent and descent lines minus half the drawable height.
            // For example, y=100, ascent=-40 and descent=10 give (110+60)/2=85, so a drawable with
            // bottom 30 is shifted to 70 and spans 70..100 around 85.
            transY = ((y + metricsInt.descent) + (y + metricsInt.ascent)) / 2 - b.getBounds().bottom / 2;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
