/*
 * Clips an ImageView's image to an oval or a rounded rectangle and can draw an outline along that
 * shape. Shape, corner radii and stroke settings come from styled attributes in initAttributes or
 * from the setters. wrapDrawable replaces bitmap and color drawables with a ShapeDrawable: a
 * bitmap is painted through a BitmapShader scaled to cover the shape, and a color is used as a
 * plain fill. updateClipPath rebuilds the outline path after a layout change and sets the original
 * drawable again so it is wrapped at the new size. initAttributes creates strokePaint, clipPath
 * and strokeBounds, so it must run before updateClipPath, drawStroke or setStrokeColor.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeImageFeature extends BaseImageFeature<ImageView> implements ShapeFeatureListener,
        DrawHookListener, LayoutHookListener {

    public static final int TYPE_OVAL = 0;
    public static final int TYPE_ROUND_RECT = 1;

    /**
     * Eight values, an x,y radius pair for each corner, in clockwise order from top-left, as
     * RoundRectShape and Path.addRoundRect expect.
     */
    private float[] cornerRadii;
    private Shape shape = new OvalShape();
    /**
     * The last drawable passed in that was not a ShapeImageDrawable, kept so that updateClipPath
     * can wrap it again.
     */
    private Drawable sourceDrawable;

    private final Matrix matrix = new Matrix();
    private Paint strokePaint;
    private Path clipPath;
    /**
     * Kept in step with shape; it chooses between square sizing and a circular path and the
     * rounded-rectangle path.
     */
    private boolean isOval = true;
    private boolean strokeEnabled = false;
    private float strokeWidth = 0;

    private RectF strokeBounds;

    public ShapeImageFeature() {

    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        int strokeColor = Color.GRAY;

        if (attrs != null) {

            // readCornerRadii runs before applyShapeType, so a round-rect type is built with the
            // radii read from the same attributes.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageShapeFeature, defStyle, 0);
            final int shapeType = array.getInt(R.styleable.ImageShapeFeature_uik_shapeType, TYPE_OVAL);
            readCornerRadii(array);
            applyShapeType(shapeType);

            strokeColor = array.getColor(R.styleable.ImageShapeFeature_uik_strokeColor, Color.GRAY);
            strokeWidth = array.getDimension(R.styleable.ImageShapeFeature_uik_strokeWidth, 0);
            strokeEnabled = array.getBoolean(R.styleable.ImageShapeFeature_uik_strokeEnable, false);

            array.recycle();
        }

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        clipPath = new Path();
        strokeBounds = new RectF();
    }

    private void readCornerRadii(TypedArray array) {
        // read corner radius
        final float radius = array.getDimension(R.styleable.ImageShapeFeature_uik_cornerRadius, 0);
        // Each corner falls back to uik_cornerRadius; with cornerRadius 8 and topLeftRadius 16 the
        // array is {16,16,8,8,8,8,8,8}.
        final float topLeftRadius = array.getDimension(R.styleable.ImageShapeFeature_uik_topLeftRadius, radius);
        final float bottomLeftRadius = array.getDimension(R.styleable.ImageShapeFeature_uik_bottomLeftRadius,
                radius);
        final float topRightRadius = array.getDimension(R.styleable.ImageShapeFeature_uik_topRightRadius,
                radius);
        final float bottomRightRadius = array.getDimension(R.styleable.ImageShapeFeature_uik_bottomRightRadius,
                radius);
        cornerRadii = new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius,
                bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
    }

    /**
     * An unknown type value leaves the current shape and isOval unchanged. Oval mode also switches
     * the host to CENTER_INSIDE when a view is attached.
     */
    private void applyShapeType(int shapeType) {
        if (TYPE_OVAL == shapeType) {
            shape = new OvalShape();
            if (hostView != null) {
                hostView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            isOval = true;
        } else if (TYPE_ROUND_RECT == shapeType) {
            shape = new RoundRectShape(cornerRadii, new RectF(0, 0, 0, 0), null);
            isOval = false;
        }
    }

    @Override
    public Drawable wrapDrawable(Drawable drawable) {
        // A ShapeImageDrawable passed back in is never stored as the source, so the unwrapped
        // original survives re-wrapping.
        if (!(drawable instanceof ShapeImageDrawable)) {
            sourceDrawable = drawable;
        }
        // Before the view has a size, the drawable is returned unwrapped; updateClipPath wraps it
        // later, once layout has happened.
        if (getImageView().getWidth() <= 0 && getImageView().getHeight() <= 0) {
            return drawable;
        }
        Drawable oldDrawable = getImageView().getDrawable();
        ShapeImageDrawable shapeImageDrawable;
        // An existing wrapper is reused, and so is the intrinsic size it already has, because that
        // size is assigned only while it is unset.
        if (oldDrawable instanceof ShapeImageDrawable) {
            shapeImageDrawable = (ShapeImageDrawable) oldDrawable;
        } else {
            shapeImageDrawable = new ShapeImageDrawable(shape);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                // clear padding on older platforms
                shapeImageDrawable.setPadding(new Rect(0, 0, 0, 0));
            }
        }

        int w = getImageView().getWidth();
        int h = getImageView().getHeight();
        if (shapeImageDrawable.getIntrinsicHeight() <= 0 && shapeImageDrawable.getIntrinsicWidth() <= 0) {
            // An oval gets a square intrinsic size, so a 300x200 view yields a 200x200 drawable.
            if (isOval) {
                int minSize = Math.min(w, h);
                w = minSize;
                h = minSize;
            }

            shapeImageDrawable.setIntrinsicWidth(w);
            shapeImageDrawable.setIntrinsicHeight(h);
        }
        w = shapeImageDrawable.getIntrinsicWidth();
        h = shapeImageDrawable.getIntrinsicHeight();

        // Only bitmaps, the other drawable type that extractBitmap reads, and solid colors are
        // reshaped; any other drawable is returned unchanged.
        if (drawable instanceof BitmapDrawable || drawable instanceof com.taobao.uikit.feature.view.a) {
            Bitmap bmp = extractBitmap(drawable);
            if (bmp != null) {

                final int bmpWidth = bmp.getWidth();
                final int bmpHeight = bmp.getHeight();

                BitmapShader bitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                float scale;
                float dx = 0;
                float dy = 0;

                // Center-crop scaling: the bitmap is scaled until it covers both sides, then
                // centered on the axis that overflows. A 200x100 bitmap in a 100x100 shape
                // compares 20000 > 10000, so the scale is 100/100 = 1 and dx = (100-200)*0.5 =
                // -50, which crops equal strips from left and right.
                if (bmpWidth * h > bmpHeight * w) {
                    scale = (float) h / (float) bmpHeight;
                    dx = (w - (scale * bmpWidth)) * 0.5f;
                } else {
                    scale = (float) w / (float) bmpWidth;
                    dy = (h - (scale * bmpHeight)) * 0.5f;
                }

                // matrix is a single reused instance, reset on every call.
                matrix.reset();
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx + 0.5f, dy + 0.5f);
                bitmapShader.setLocalMatrix(matrix);

                shapeImageDrawable.getPaint().setShader(bitmapShader);
            } else {
                // With no bitmap available, the shader is cleared so a previous image is not
                // painted.
                shapeImageDrawable.getPaint().setShader(null);
            }
        } else if (drawable instanceof ColorDrawable) {
            shapeImageDrawable.getPaint().setShader(null);
            shapeImageDrawable.getPaint().setColor(((ColorDrawable) drawable).getColor());
        } else {
            return drawable;
        }
        shapeImageDrawable.invalidateSelf();
        return shapeImageDrawable;
    }

    private Bitmap extractBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof com.taobao.uikit.feature.view.a) {
            return ((com.taobao.uikit.feature.view.a) drawable).c();
        }
        return null;
    }

    @Override
    public void updateClipPath(boolean layoutChanged, int left, int top, int right, int bottom) {
        if (layoutChanged) {
            final int w = right - left;
            final int h = bottom - top;
            clipPath.reset();
            if (isOval) {
                // The radius is shrunk by half the stroke width on each side, so the whole stroke
                // stays inside the view. For 100x80 with stroke 4, the circle has radius 38 and is
                // centered at (50,40).
                final float radius = (Math.min(w, h) - strokeWidth) * 0.5f;
                clipPath.addCircle(w * 0.5f, h * 0.5f, radius, Path.Direction.CCW);
            } else {
                // The rectangle is inset by half the stroke width; a 100x80 view with stroke 4
                // gives (2,2,98,78).
                final float left0 = 0 + strokeWidth * 0.5f;
                final float top0 = 0 + strokeWidth * 0.5f;
                final float right0 = w - strokeWidth * 0.5f;
                final float bottom0 = h - strokeWidth * 0.5f;
                strokeBounds.set(left0, top0, right0, bottom0);
                clipPath.addRoundRect(strokeBounds, cornerRadii, Path.Direction.CCW);
            }

            // Clearing and setting the source drawable again lets it be wrapped with the new shape
            // and size.
            Drawable current = getImageView().getDrawable();
            if (current instanceof ShapeImageDrawable) {
                current = sourceDrawable;
                // With null set first, the next wrapDrawable call finds no ShapeImageDrawable to
                // reuse, so it builds a new one with the current shape and a fresh intrinsic size.
                getImageView().setImageDrawable(null);
            }
            getImageView().setImageDrawable(current);
        }
    }

    @Override
    public void onPreDraw(Canvas canvas) {

    }

    @Override
    public void drawBackground(Canvas canvas) {
        // do nothing
    }

    @Override
    public void drawContent(Canvas canvas) {
        // do nothing
    }

    @Override
    public void drawForeground(Canvas canvas) {
        // do nothing
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // do nothing
    }

    /**
     * The outline is the same path built in updateClipPath, so it is empty until a layout change
     * has been handled.
     */
    @Override
    public void drawStroke(Canvas canvas) {
        if (strokeEnabled) {
            canvas.drawPath(clipPath, strokePaint);
        }
    }

    public void setShapeType(int shape) {
        applyShapeType(shape);
        notifyLayoutChanged();
        invalidateView();
    }

    /**
     * Parameters arrive as topLeft, topRight, bottomLeft, bottomRight but are stored clockwise.
     * When the current shape is an oval, the radii are only kept for a later switch to round-rect.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        cornerRadii = new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft,
                bottomLeft};
        if (shape instanceof RoundRectShape) {
            shape = new RoundRectShape(cornerRadii, new RectF(0, 0, 0, 0), null);
            notifyLayoutChanged();
            invalidateView();
        }
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidateView();
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        notifyLayoutChanged();
        invalidateView();
    }

    /**
     * The width changes the path inset as well as the paint, so a new layout is requested to
     * rebuild clipPath.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        notifyLayoutChanged();
        invalidateView();
    }

    private void notifyLayoutChanged() {
        if (hostView != null) {
            hostView.requestLayout();
        }
    }

    private void invalidateView() {
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    /**
     * Only oval shapes force CENTER_INSIDE; round-rect keeps the view's own scale type.
     */
    @Override
    public void attachView(ImageView view) {
        super.attachView(view);

        if (shape instanceof OvalShape) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Marker subclass that lets instanceof checks tell the wrapper apart from source drawables.
     */
    private static class ShapeImageDrawable extends ShapeDrawable {
        public ShapeImageDrawable() {
        }

        public ShapeImageDrawable(Shape s) {
            super(s);
        }
    }

}
