/*
 * Draws a bitmap clipped to a circle or a rounded rectangle, with an optional stroked border and,
 * for circles, a shadow on that border. The constructors only store colours and sizes and build
 * the paints. The geometry, scaling matrix and bitmap shader are computed in onBoundsChange, so
 * the drawable must receive bounds before draw shows anything. draw then paints the border first
 * and the image on top, using the rects and radii from the last bounds change.
 */
package cn.gardero.accountsdk.app.uikit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

public class RoundedBitmapDrawable extends Drawable {
    public static final int SHAPE_ROUND_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;

    /**
     * imageRect is the area the bitmap fills. In the round-rect shape, strokeRect is imageRect
     * grown by half the border width, so the stroke is centred just outside the image.
     */
    protected final RectF imageRect = new RectF();
    protected final RectF strokeRect = new RectF();

    private final Bitmap bitmap;
    protected final RectF srcRect;
    protected final Paint basePaint;
    protected final Paint borderPaint;
    /**
     * radius is the image circle; outerRadius puts the centre line of the border stroke half a
     * border width beyond it.
     */
    protected float radius;
    protected float outerRadius;

    private Paint imagePaint;
    private Matrix matrix;

    private int borderColor = 0xffffffff;
    protected float borderWidth;

    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private int shadowColor;

    private int shapeType = SHAPE_CIRCLE;
    private float cornerRadius = 0;

    public RoundedBitmapDrawable(Bitmap bitmap, @ColorInt int borderColor, float borderWidth, float shadowDx, float shadowDy, float shadowRadius, int shadowColor) {
        this.bitmap = bitmap;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;

        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowRadius = shadowRadius;
        this.shadowColor = shadowColor;

        this.shapeType = SHAPE_CIRCLE;

        srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        basePaint = new Paint();
        basePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, @ColorInt int borderColor, float borderWidth, float cornerRadius) {
        // Delegating with zero shadow values means a rounded rectangle never gets a shadow layer.
        this(bitmap, borderColor, borderWidth, 0, 0, 0, 0);
        this.cornerRadius = cornerRadius;
        this.shapeType = SHAPE_ROUND_RECT;
    }

    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius) {
        this(bitmap, Color.WHITE, 0, cornerRadius);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, @ColorInt int borderColor, float borderWidth) {
        this(bitmap, borderColor, borderWidth, 0, 0, 0, 0);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // inset the image by the border plus the space the shadow needs
        float mShadowRadiusPlusShadowMove = shadowRadius + Math.max(shadowDx, shadowDy);
        // Example: bounds 100x100, border 4, shadowRadius 3, dx 2, dy 5 give an inset of 4+3+5=12,
        // so imageRect spans 12..88, with radius 38 and outerRadius 40.
        imageRect.set(borderWidth + mShadowRadiusPlusShadowMove, borderWidth + mShadowRadiusPlusShadowMove, bounds.width() - borderWidth - mShadowRadiusPlusShadowMove, bounds.height() - borderWidth - mShadowRadiusPlusShadowMove);
        if (shapeType == SHAPE_CIRCLE) {

            radius = Math.min(imageRect.width(), imageRect.height()) / 2f;
            outerRadius = radius + borderWidth / 2f;
        } else {
            strokeRect.set(imageRect.left - borderWidth / 2f, imageRect.top - borderWidth / 2f, imageRect.right + borderWidth / 2f, imageRect.bottom + borderWidth / 2f);
        }
        matrix = new Matrix();
        // FILL stretches the whole bitmap onto imageRect without keeping its aspect ratio.
        matrix.setRectToRect(srcRect, imageRect, Matrix.ScaleToFit.FILL);

        if (shadowRadius > 0) {
            // The shadow is put on the border paint only, so it shows only when the border itself
            // is drawn, that is when borderWidth is above zero.
            borderPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        // CLAMP extends edge pixels past the bitmap, and with the FILL matrix the shader covers
        // imageRect exactly.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);

        imagePaint.setShader(bitmapShader);
    }

    @Override
    public void draw(Canvas canvas) {
        // A missing or recycled bitmap cannot be drawn, so nothing is painted.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (shapeType == SHAPE_CIRCLE) {
            if (borderWidth > 0) {
                canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), outerRadius, borderPaint);
            }
            canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), radius, imagePaint);
        } else {
            if (borderWidth > 0) {
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, borderPaint);
            }
            canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, imagePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter act on the image paint only, so the border keeps its own colour
        // and opacity.
        imagePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        imagePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent because the area outside the circle or rounded corners
        // stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isBitmapRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
