/*
 * Replaces a text run with the same characters drawn through a vertical linear gradient, keeping
 * the width and line metrics that plain text would get from the same paint.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientTextSpan extends ReplacementSpan {

    private int textWidth;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        textWidth = Math.round(paint.measureText(text, start, end));
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // A null fm means only the width is asked for; otherwise the paint's own metrics are
        // copied, so this span leaves the line height unchanged.
        if (fm != null) {
            fm.top = fontMetricsInt.top;
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.bottom = fontMetricsInt.bottom;
        }
        return textWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        float h = paint.descent() - paint.ascent();
        // The gradient spans canvas y 0 to h, and REPEAT tiles it every h pixels further down.
        LinearGradient mShader = new LinearGradient(0, 0, 0, h, 0xFFFFE8A3, 0xFFFFC34E, Shader.TileMode.REPEAT);
        paint.setShader(mShader);

        canvas.drawText(text, start, end, x, y, paint);
    }
}
