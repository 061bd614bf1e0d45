/*
 * Snapshot of an image zoom: the base, view, support and draw rectangles, the focus point, the
 * current and minimum scale, and the scale type.
 */
package com.renlaro.app.imagepicker.internal.ui.widget.imagezoom;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ZoomState {
    RectF baseRect = new RectF();
    RectF viewRect = new RectF();
    RectF supportRect = new RectF();
    RectF drawRect = new RectF();
    PointF focusPoint = new PointF();
    float scale;
    ImageView.ScaleType scaleType;
    float minScale;

    /**
     * Rectangles and the point are copied with set, so later changes to the caller's objects leave
     * this snapshot unchanged.
     */
    public ZoomState(RectF baseRect, RectF viewRect, RectF supportRect, RectF drawRect, PointF focusPoint, float scale, float minScale, ImageView.ScaleType scaleType) {
        this.baseRect.set(baseRect);
        this.viewRect.set(viewRect);
        this.supportRect.set(supportRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.minScale = minScale;
        this.drawRect.set(drawRect);
        this.focusPoint.set(focusPoint);
    }
}
