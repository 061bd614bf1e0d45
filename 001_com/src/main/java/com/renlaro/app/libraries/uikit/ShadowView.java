/*
 * Draws a rounded rectangle filled with a two-colour linear gradient and rotates it, so the
 * gradient fades downward, upward, left or right. Colours, direction and corner radii come from
 * XML attributes. onSizeChanged builds the gradient shader and the outline path for the current
 * size. onDraw rotates the canvas about the centre by the angle from getDegree and fills the path.
 * The setters only change fields, so new radii show up after the next size change rebuilds the
 * path.
 */
package com.renlaro.app.libraries.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {
    private static final int DIRECTION_0 = 0;  //阴影向下
    private static final int DIRECTION_1 = 1;  //阴影向上
    private static final int DIRECTION_2 = 2;  //阴影向左
    private static final int DIRECTION_3 = 3;  //阴影向右

    /**
     * Colours run from startColor at the top of the unrotated view to endColor at its bottom.
     */
    private int      startColor = 0;
    private int      endColor   = 0;
    private Paint    fillPaint;
    private RectF    bounds;
    private Path     shadowPath;
    private int      shadowDirection = 0;
    private float    cornerLeftTopRadius;
    private float    cornerRightTopRadius;
    private float    cornerLeftBottomRadius;
    private float    cornerRightBottomRadius;

    public ShadowView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Without attrs the colours and radii stay 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowView);
            startColor = a.getColor(R.styleable.ShadowView_startColor, 0);
            endColor = a.getColor(R.styleable.ShadowView_endColor, 0);
            shadowDirection = a.getInt(R.styleable.ShadowView_shadow_direction, DIRECTION_0);
            // -1 marks cornerR as absent. Any value of 0 or more, including 0, overrides all four
            // per-corner attributes. For example, cornerR of 8px gives every corner a radius of 8.
            int cornerRadius = a.getDimensionPixelSize(R.styleable.ShadowView_cornerR, -1);
            if (cornerRadius >= 0) {
                cornerLeftTopRadius = cornerRightTopRadius = cornerLeftBottomRadius = cornerRightBottomRadius = cornerRadius;
            } else {
                cornerLeftTopRadius = a.getDimensionPixelSize(R.styleable.ShadowView_cornerRadiusTL, 0);
                cornerRightTopRadius = a.getDimensionPixelSize(R.styleable.ShadowView_cornerRadiusTR, 0);
                cornerLeftBottomRadius = a.getDimensionPixelSize(R.styleable.ShadowView_cornerRadiusBL, 0);
                cornerRightBottomRadius = a.getDimensionPixelSize(R.styleable.ShadowView_cornerRadiusBR, 0);
            }
            a.recycle();
        }
        initPaint();
        shadowPath = new Path();
    }

    private void initPaint() {
        // Anti-aliasing smooths the curved edges, and dithering reduces visible banding in the
        // gradient.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gradient is always vertical, from y=0 to y=h. The horizontal directions are produced
        // by the canvas rotation in onDraw, not by the shader.
        Shader shader = new LinearGradient(0, 0, 0, h, startColor, endColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        bounds = new RectF(0, 0, w, h);

        // The path is traced clockwise, starting on the top edge. Each corner arc uses a box of
        // twice that corner's radius. Example: for a 100×40 view with radius 8, the top-right
        // arc's box is (84,0)-(100,16), starting at -90 degrees and sweeping 90.
        shadowPath.reset();
        ////idx0 从左上圆角的左端开始画;
        shadowPath.moveTo(bounds.left + cornerLeftTopRadius, bounds.top);
        ////idx1 划横线到右上圆角的左端
        shadowPath.lineTo(bounds.right - cornerRightTopRadius, bounds.top);
        ////idx2 画上圆角
        shadowPath.arcTo(new RectF(bounds.right - cornerRightTopRadius * 2, bounds.top,
            bounds.right, bounds.top + cornerRightTopRadius * 2), -90, 90);
        ////idx3 画到右下圆角的顶部位置,向下画线
        shadowPath.lineTo(bounds.right, bounds.bottom - cornerRightBottomRadius);
        ////idx4 画下圆角
        shadowPath.arcTo(new RectF(bounds.right - cornerRightBottomRadius * 2, bounds.bottom - cornerRightBottomRadius * 2,
            bounds.right, bounds.bottom), 0, 90);
        ////idx5 往左画线到达左下圆角的右端
        shadowPath.lineTo(bounds.left + cornerLeftBottomRadius, bounds.bottom);
        ////idx6 画下圆角
        shadowPath.arcTo(new RectF(bounds.left, bounds.bottom - cornerLeftBottomRadius * 2,
            bounds.left + cornerLeftBottomRadius * 2, bounds.bottom), 90, 90);
        ////idx78 往上画, 到达左上角的下端
        shadowPath.lineTo(bounds.left, bounds.top - cornerLeftTopRadius);
        ////idx9 画左上圆角
        shadowPath.arcTo(new RectF(bounds.left, bounds.top,
            bounds.left + cornerLeftTopRadius * 2, bounds.top + cornerLeftTopRadius * 2), 180, 90);
        shadowPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotation is about the centre of the size-based bounds. At 180 degrees the shape is
        // flipped, so endColor ends up at the top.
        canvas.rotate(getDegree(), bounds.width() / 2, bounds.height() / 2);
        canvas.drawPath(shadowPath, fillPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * Maps shadow_direction to a rotation: 0 down is 0°, 1 up is 180°, 2 left is 270° and 3 right
     * is 90°. Any other value falls back to 0°.
     */
    private int getDegree() {
        switch (shadowDirection) {
            case DIRECTION_0:
                return 0;
            case DIRECTION_1:
                return 180;
            case DIRECTION_2:
                return 270;
            case DIRECTION_3:
                return 90;
        }

        return 0;
    }

    public void setCornerLeftTopRadius(float radius) {
        this.cornerLeftTopRadius = radius;
    }

    public void setCornerRightTopRadius(float radius) {
        this.cornerRightTopRadius = radius;
    }

    public void setCornerLeftBottomRadius(float radius) {
        this.cornerLeftBottomRadius = radius;
    }

    public void setCornerRightBottomRadius(float radius) {
        this.cornerRightBottomRadius = radius;
    }
}
