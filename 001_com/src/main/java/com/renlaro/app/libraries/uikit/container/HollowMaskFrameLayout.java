/*
 * Draws a tinted layer over the whole view with one rectangle, optionally rounded, cut clear, then
 * draws the children on top; only the children are drawn until setRect supplies a rectangle.
 */
package com.renlaro.app.libraries.uikit.container;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可镂空的蒙版布局。
 *
 * 使用方式：
 * <pre>
 *     &lt;HollowMaskFrameLayout
 *         android:id="@+id/mask"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"/&gt;
 * </pre>
 * 设置镂空区域：
 * <pre>
 *     ((HollowMaskFrameLayout)findViewById(R.id.mask)).setRect(mEditText.getClipBounds());
 * </pre>
 */
public class HollowMaskFrameLayout extends FrameLayout {

    private final Paint clearPaint;
    private final Paint layerPaint;
    private RectF rect;
    private float roundRadius;
    private int maskColor;

    public HollowMaskFrameLayout(Context context) {
        this(context, null);
    }

    public HollowMaskFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HollowMaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearPaint = new Paint();
        clearPaint.setColor(0x00FFFFFF);
        clearPaint.setAlpha(0);
        clearPaint.setAntiAlias(true);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // CLEAR sets the pixels under the drawn shape to full transparency, which cuts the hole;
        // the color and alpha set above do not change that result.
        clearPaint.setXfermode(xfermode);

        layerPaint = new Paint();

        setWillNotDraw(false);

        maskColor = Color.parseColor("#B3000000");
    }

    public void setRect(Rect rect) {
        setRect(new RectF(rect));
    }

    /**
     * Kept by reference, in this view's own coordinates; passing null turns the mask off.
     */
    public void setRect(RectF rect) {
        this.rect = rect;
        invalidate();
    }

    /**
     * Read on the next dispatchDraw; 0 or less gives square corners.
     */
    public void setRound(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = 0;
        if (rect != null) {
            // The mask goes into an offscreen layer so CLEAR erases only the mask's pixels, not
            // whatever lies beneath this view; restoreToCount then composites the holed layer
            // back.
            saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
            // 填充半透明蒙版
            canvas.drawColor(maskColor);

            if (roundRadius > 0) {
                // 镂空区域
                canvas.drawRoundRect(rect, roundRadius, roundRadius, clearPaint);
            } else {
                // 镂空区域
                canvas.drawRect(rect, clearPaint);
            }
            canvas.restoreToCount(saveCount);
        }
        // Children are drawn after the restore, so they sit above the mask rather than under it.
        super.dispatchDraw(canvas);
    }
}
