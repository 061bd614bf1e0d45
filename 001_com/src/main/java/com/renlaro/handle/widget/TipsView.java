/*
 * A full-screen overlay that dims the whole window except a rounded cutout around one target view
 * and draws a tip image just under that cutout. The view draws nothing until setNeedTipsView turns
 * the target's window position into highlightRect and invalidates. onDraw then builds a
 * translucent black layer, clears the cutout from it, outlines the cutout in white and draws the
 * tip image. Every touch that reaches the overlay is consumed, so views underneath cannot be
 * reached while it is shown.
 */
package com.renlaro.handle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * 引导绘制
 */
public class TipsView extends FrameLayout {

    /**
     * 需要引导的View的区域
     */
    private RectF highlightRect;

    private final Context context;
    /**
     * 引导图片的资源id
     */
    private int tipId;

    private View targetView;
    /**
     * The overlay bitmap is sized from the longer screen side, so it covers the screen in either
     * orientation.
     */
    private int overlayWidth;
    private int overlayHeight;
    /**
     * A 20dp shift used in two places: setNeedTipsView moves the highlight left by it and up by
     * half of it, and onDraw lifts the tip image by it so the image overlaps the cutout's lower
     * edge.
     */
    private int offset;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSize();
    }

    private void initSize() {
        // This always holds when called from the constructor. On a 1080x1920 screen, max is 1920,
        // so the height is 1920 and the width is 1920 plus DensityUtil.dpToPx(100).
        if (overlayWidth == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int max = Math.max(dm.heightPixels, dm.widthPixels);
            overlayWidth = max + DensityUtil.dpToPx(getContext(), 100);
            overlayHeight = max;
        }
        // A FrameLayout with no background skips onDraw, and setting even a fully transparent
        // colour makes the view draw.
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void setNeedTipsView(View guideView, @DrawableRes int id) {
        this.targetView = guideView;
        int[] locations = new int[2];
        // Window coordinates only line up with the overlay's own canvas when the overlay starts at
        // the window's top-left corner.
        guideView.getLocationInWindow(locations);
        offset = DensityUtil.dpToPx(context, 20);
        // The rectangle is moved, not enlarged: its width and height equal the target's. For a
        // 200x80 view at (100, 400) with offset 60, it spans left 40, top 370, right 240, bottom
        // 450.
        highlightRect = new RectF(locations[0] - offset,
                locations[1] - offset / 2,
                locations[0] + (guideView.getRight() - guideView.getLeft()) - offset,
                locations[1] + (guideView.getBottom() - guideView.getTop()) - offset / 2);
        this.tipId = id;
        invalidate();
    }

    public int getTipId() {
        return tipId;
    }

    public View getTargetView() {
        return targetView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true claims the whole gesture, which blocks the views under the
        // overlay.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightRect != null) {
            int density = DensityUtil.dpToPx(getContext(), 29);
            // A new screen-sized bitmap is allocated on every draw.
            final Bitmap bitmap = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.ARGB_8888);
            final Canvas overlayCanvas = new Canvas(bitmap);
            final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.BLACK);
            p.setAlpha(220);
            overlayCanvas.drawRect(new RectF(0, 0, overlayWidth, overlayHeight), p);

            final Paint paintFocus = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT with this paint's default opaque colour erases the dim layer inside the
            // rounded rectangle, leaving the target fully visible through it.
            paintFocus.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paintFocus.setAntiAlias(true);
            overlayCanvas.drawRoundRect(highlightRect, density, density, paintFocus);

            final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setColor(Color.WHITE);
            paintStroke.setStrokeWidth(2);
            paintStroke.setAntiAlias(true);
            overlayCanvas.drawRoundRect(highlightRect, density, density, paintStroke);

            overlayCanvas.save();
            // Drawing through p also applies its alpha of 220 to the finished layer, including the
            // white outline.
            canvas.drawBitmap(bitmap, 0, 0, p);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // tipId must name a decodable drawable, and it is decoded again on every draw.
            Bitmap nowBitmap = BitmapFactory.decodeResource(context.getResources(), tipId);
            int width = nowBitmap.getWidth();
            int height = nowBitmap.getHeight();
            int rightOffset = DensityUtil.dpToPx(getContext(), 2);
            // The image's left edge sits 2dp left of the cutout, and its top sits offset pixels
            // above the cutout's bottom.
            canvas.drawBitmap(nowBitmap, (int) highlightRect.left -rightOffset, (int) (highlightRect.bottom - offset), paint);
        }
    }

}
