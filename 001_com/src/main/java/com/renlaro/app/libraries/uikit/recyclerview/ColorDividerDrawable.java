/*
 * A Drawable that fills its bounds with one solid color and reports fixed intrinsic sizes, so a
 * divider decoration can size its gaps from them.
 */
package com.renlaro.app.libraries.uikit.recyclerview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ColorDividerDrawable extends Drawable {
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private Paint paint = new Paint();

    public ColorDividerDrawable(int color, int sizeW, int sizeH) {
        super();
        paint.setColor(color);
        intrinsicWidth = sizeW;
        intrinsicHeight = sizeH;
    }

    /**
     * Square variant: size is used for both the intrinsic width and height.
     */
    public ColorDividerDrawable(int color, int size) {
        this(color, size, size);
    }

    @Override
    public void draw(Canvas c) {
        // Fills whatever bounds the caller last set with setBounds; the intrinsic sizes only guide
        // callers and do not limit the rectangle.
        c.drawRect(getBounds(), paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter col) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
