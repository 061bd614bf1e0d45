/*
 * Draws a small filled badge shape in a chosen color, size and left/right margin: an oval, a
 * rectangle, a heart, or a star with 3 to 6 tips. Setters store a value and push it to the badge
 * view straight away, but only when isWeakReferenceValid() reports that view reachable. Otherwise
 * the value waits for apply(), which fills in defaults and hands this item to the tab's badge
 * view. draw(Canvas) traces the chosen shape across the whole canvas using the shared Path and
 * Paint, so the last color written to paint is the one drawn.
 */
package com.renlaro.app.main.view.bottomnavigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.DensityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShapeBadgeItem extends BadgeItem {

    public static final int shapeOval = 0;

    public static final int shapeRect = 1;

    public static final int shapeHeart = 2;

    public static final int shapePolygon = 3;

    public static final int shapeStar = 4;

    public static final int shapeFive = 5;

    public static final int shapeSix = 6;

    /**
     * The default shape is the five-pointed star; the constant values 3 to 6 also serve as the tip
     * count that drawPolygon receives.
     */
    private int shape = shapeFive;

    /**
     * Width and height are in pixels; 0 means unset, and apply() replaces it with 14dp.
     */
    private int width;

    private int height;

    /**
     * Used for both left and right margin, in pixels; 0 means unset, so a 0 still present at
     * apply() becomes 4dp.
     */
    private int margin;

    /**
     * Lowest-priority color source: resolveColor prefers a nonzero colorRes, then a non-empty
     * colorHex, then this value.
     */
    private int color = Color.RED;

    private String colorHex;

    private int colorRes;

    /**
     * Reused across draws: bounds is overwritten and path is reset on each draw, so nothing is
     * allocated per frame here.
     */
    private RectF bounds = new RectF();

    private Path path = new Path();

    private Paint paint = new Paint();

    @Override
    BadgeItem asBadgeItem() {
        return self();
    }

    /**
     * The paint starts red and filled; a resolved color replaces it only when refreshColor runs
     * while the view is reachable.
     */
    public ShapeBadgeItem() {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public ShapeBadgeItem setShape(@ShapeType int shape) {
        this.shape = shape;
        invalidate();
        return self();
    }

    public ShapeBadgeItem setColorRes(@ColorRes int colorRes) {
        this.colorRes = colorRes;
        refreshColor();
        return self();
    }

    public ShapeBadgeItem setColorHex(@Nullable String colorHex) {
        this.colorHex = colorHex;
        refreshColor();
        return self();
    }

    public ShapeBadgeItem setColor(int color) {
        this.color = color;
        refreshColor();
        return self();
    }

    /**
     * Both sizes are converted to pixels; setDimens takes height before width, so the argument
     * order flips here.
     */
    public ShapeBadgeItem setSizeDp(Context context, float widthDp, float heightDp) {
        this.width = DensityUtil.dpToPx(context, widthDp);
        this.height = DensityUtil.dpToPx(context, heightDp);

        if (isWeakReferenceValid()) {
            ((BadgeTextView) getTextView().get()).setDimens(height, width);
        }

        return self();
    }

    public ShapeBadgeItem setSizePx(int width, int height) {
        this.width = width;
        this.height = height;

        if (isWeakReferenceValid()) {
            ((BadgeTextView) getTextView().get()).setDimens(this.height, this.width);
        }

        return self();
    }

    public ShapeBadgeItem setMarginDp(Context context, float marginDp) {
        this.margin = DensityUtil.dpToPx(context, marginDp);
        updateMargin();
        return self();
    }

    public ShapeBadgeItem setMargin(int margin) {
        this.margin = margin;
        updateMargin();
        return self();
    }

    ShapeBadgeItem self() {
        return this;
    }

    /**
     * Oval and rectangle fill the full canvas bounds; a shape value outside the listed constants
     * draws nothing.
     */
    void draw(Canvas canvas) {
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());

        switch (shape) {
            case shapeOval:
                canvas.drawOval(bounds, paint);
                break;

            case shapeRect:
                canvas.drawRect(bounds, paint);
                break;

            case shapeHeart:
                drawHeart(canvas);
                break;

            case shapeStar:
            case shapeSix:
            case shapeFive:
            case shapePolygon:
                drawPolygon(canvas, shape);
                break;
            default:
                break;
        }
    }

    /**
     * Zero fields count as unset and get defaults. updateMargin and refreshColor act only if the
     * view reference is already valid; the size is then pushed to the tab's badge view, height
     * first.
     */
    @Override
    void apply(BottomNavigationTab tab) {
        if (width == 0) width = DensityUtil.dpToPx(tab.getContext(), 14);
        if (height == 0) height = DensityUtil.dpToPx(tab.getContext(), 14);
        if (margin == 0) margin = DensityUtil.dpToPx(tab.getContext(), 4);

        updateMargin();
        refreshColor();

        tab.badgeView.setShapeBadgeItem(this);
        tab.badgeView.setDimens(height, width);
    }

    // private

    private int resolveColor(Context context) {
        // Color.parseColor throws IllegalArgumentException on a hex string it cannot parse, so a
        // bad colorHex fails here.
        if (colorRes != 0) {
            return ContextCompat.getColor(context, colorRes);
        } else if (!TextUtils.isEmpty(colorHex)) {
            return Color.parseColor(colorHex);
        }
        return this.color;
    }

    private void refreshColor() {
        // The paint is written only when the view is reachable, because resolving a color resource
        // needs its Context; the redraw request follows either way.
        if (isWeakReferenceValid()) {
            paint.setColor(resolveColor(((BadgeTextView) getTextView().get()).getContext()));
        }
        invalidate();
    }

    private void invalidate() {
        if (isWeakReferenceValid()) {
            ((BadgeTextView) getTextView().get()).redraw();
        }
    }

    private void updateMargin() {
        if (isWeakReferenceValid()) {
            // Casts the view's layout params to MarginLayoutParams, so the view's parent must
            // supply that type; left and right get the same margin.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((BadgeTextView) getTextView().get()).getLayoutParams();
            params.rightMargin = margin;
            params.leftMargin = margin;
            ((BadgeTextView) getTextView().get()).setLayoutParams(params);
        }
    }

    // rotation that puts a tip of five- and six-pointed stars at the top
    private double angleOf(int shape) {
        // Five tips: step is 72°, so outer tips sit at -18°+72°k; k=4 gives 270°, which is
        // straight up because canvas y grows downward.
        if (shape == shapeFive) {
            return Math.PI / 10;
        } else if (shape == shapeSix) {
            return Math.PI / 6;
        } else {
            return 0;
        }
    }

    // alternates between the outer and the inner radius, giving a star with "shape" tips
    private void drawPolygon(Canvas canvas, int shape) {
        // The path gets 2×shape vertices; each inner point lies half a step past its outer tip.
        double step = 2 * Math.PI / shape;
        double angle = angleOf(shape);
        float outerRadius;
        float innerRadius;

        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;

        // Radii follow the shorter side so the star fits; for example, a 40×30 canvas gives outer
        // 15 and inner 7.5 around the center (20, 15).
        if (canvas.getWidth() > canvas.getHeight()) {
            outerRadius = canvas.getHeight() * 0.5f;
            innerRadius = canvas.getHeight() * 0.25f;
        } else {
            outerRadius = canvas.getWidth() * 0.5f;
            innerRadius = canvas.getWidth() * 0.25f;
        }

        // Starts at the first outer tip and then the first inner point; the loop adds the
        // remaining pairs, and close() joins back to the start.
        path.reset();
        path.moveTo(
                (float) (cx + outerRadius * Math.cos(0 - angle)),
                (float) (cy + outerRadius * Math.sin(0 - angle)));

        path.lineTo(
                (float) (cx + innerRadius * Math.cos(0 + 1 / 2f * step - angle)),
                (float) (cy + innerRadius * Math.sin(0 + 1 / 2f * step - angle)));

        for (int i = 1; i < shape; i++) {
            path.lineTo(
                    (float) (cx + outerRadius * Math.cos(i * step - angle)),
                    (float) (cy + outerRadius * Math.sin(i * step - angle)));

            path.lineTo(
                    (float) (cx + innerRadius * Math.cos(i * step + 1 / 2f * step - angle)),
                    (float) (cy + innerRadius * Math.sin(i * step + 1 / 2f * step - angle)));
        }

        path.close();

        canvas.drawPath(path, paint);
    }

    private void drawHeart(Canvas canvas) {
        // getHeight() / 3 is integer division, so a 14px height gives 4 before the float
        // conversion.
        float dectrement = canvas.getHeight() / 3;

        path.reset();
        // Tracing starts at the bottom point, in the horizontal middle of the canvas, then runs up
        // the left side toward the lobes.
        path.moveTo(canvas.getWidth() / 2, canvas.getHeight());
        path.lineTo(dectrement / 3, 7 * dectrement / 4f);
        // Left lobe: an arc in the left half, 2·dectrement tall, from -225° (lower left) sweeping
        // clockwise over the top to 0°; arcTo first draws a straight line to the arc's start.
        path.arcTo(new RectF(0, 0,
                canvas.getWidth() / 2,
                dectrement * 2),
                -225, 225);
        // Right lobe: from 180° at the middle, sweeping 225° clockwise over the top to 45° at its
        // lower right; close() then returns to the bottom point.
        path.arcTo(new RectF(
                canvas.getWidth() / 2,
                0,
                canvas.getWidth(),
                dectrement * 2),
                -180, 225);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ShapeType {}
}
