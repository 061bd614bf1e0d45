/*
 * Extends the URL image view with circle or rounded-corner clipping, an optional stroked border
 * and a top-anchored crop. The fields circle and cornerRadius are read in two places: by the
 * outline provider, which clips the view on Lollipop and later, and by onDraw, which strokes the
 * border inside the padded content area after the image is drawn. XML attributes fill the same
 * fields that the setters change. The setters also invalidate the outline so that the clipping
 * follows. cropTop acts only inside setFrame, and only while the scale type is MATRIX.
 */
package com.renlaro.app.libraries.imageload;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.renlaro.app.libraries.channel.PhenixOptions;

public class ImageLoadView extends TUrlImageView {
    /**
     * Both content rectangles are reused and refilled on every call to their getter, so a returned
     * object must not be kept across calls.
     */
    private final RectF contentRectF = new RectF();
    private final Rect contentRect = new Rect();
    /**
     * Holds both the width and the colour of the border; a stroke width of 0 means onDraw draws no
     * border.
     */
    private final Paint borderPaint = new Paint();
    private boolean circle;
    private float cornerRadius;

    public ImageLoadView(Context context) {
        this(context, null);
    }

    public ImageLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline is rebuilt whenever invalidateOutline is called, so it reads circle and
            // cornerRadius at that moment rather than capturing them once.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override public void getOutline(View view, Outline outline) {
                    if (outline == null) {
                        return;
                    }
                    if (circle) {
                        setClipToOutline(true);
                        Rect rect = getContentRect();
                        int width = rect.width();
                        int height = rect.height();
                        int left = rect.centerX();
                        int top = rect.centerY();
                        // The circle uses the shorter side of the padded content box. For 200 by
                        // 100 content the radius is 50, so the clip is a centred 100 by 100
                        // circle.
                        int radius = width > height ? height / 2 : width / 2;
                        outline.setRoundRect(left - radius, top - radius, left + radius, top + radius, radius);
                    } else if (cornerRadius > 0) {
                        setClipToOutline(true);
                        outline.setRoundRect(getContentRect(), cornerRadius);
                    } else {
                        // With neither shape set, clipping is turned off, so a view that was round
                        // before draws square again.
                        setClipToOutline(false);
                    }
                }
            });
        }
        if (attrs != null) {
            // Attributes are read only when the view is inflated from XML; views built in code
            // start with no shape and no border until the setters are called.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageLoadView, defStyleAttr, 0);
            if (array != null) {
                circle = array.getBoolean(R.styleable.ImageLoadView_circle, false);
                cornerRadius = array.getDimension(R.styleable.ImageLoadView_cornerRadius, 0);
                float strokeWidth = array.getDimension(R.styleable.ImageLoadView_borderWidth, 0);
                @ColorInt int strokeColor = array.getColor(R.styleable.ImageLoadView_borderColor, Color.TRANSPARENT);
                // Goes through setBorder so that a non-positive width from XML is clamped to 0.
                setBorder(strokeWidth, strokeColor);
                array.recycle();
            }
        }
    }

    @Deprecated
    @Override public void setImageUrl(String url) {
        super.setImageUrl(url);
    }

    @Deprecated
    @Override public void setImageUrl(String url, PhenixOptions options) {
        super.setImageUrl(url, options);
    }

    @Deprecated
    @Override public void setImageUrl(String url, String refer) {
        super.setImageUrl(url, refer);
    }

    @Deprecated
    @Override public void setImageUrl(String url, String refer, PhenixOptions options) {
        super.setImageUrl(url, refer, options);
    }

    @Deprecated
    @Override public void setPhenixOptions(PhenixOptions options) {
        super.setPhenixOptions(options);
    }

    private boolean cropTop;

    /**
     * Takes effect on the next setFrame call, and only while the scale type is MATRIX.
     */
    public void setCropTop(boolean cropTop) {
        this.cropTop = cropTop;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes getOutline run again so the clip matches the new shape; before Lollipop only
            // the field changes and nothing is clipped.
            invalidateOutline();
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invalidateOutline();
        }
    }

    public void setBorder(float strokeWidth, @ColorInt int strokeColor) {
        // The negated test also catches NaN, which a plain strokeWidth <= 0 check would let
        // through. This overload does not invalidate, so the new border appears on the next draw.
        if (!(strokeWidth > 0)) {
            strokeWidth = 0;
        }
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(strokeColor);
    }

    public void setBorder(@ColorInt int strokeColor) {
        // Redraws only when the colour actually changes. The stroke width is left as it is, so a
        // border still needs a positive width from the other overload before it shows.
        if (borderPaint.getColor() != strokeColor) {
            borderPaint.setColor(strokeColor);
            invalidate();
        }
    }

    @Override protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before the new bounds are applied. With MATRIX and cropTop, the image is scaled to
        // fill the width with no translation, so it stays anchored at the top-left: a 300 px wide
        // view and a 150 px wide drawable give a scale of 2.
        if (getScaleType() == ScaleType.MATRIX) {
            if (cropTop) {
                Drawable drawable = getDrawable();
                int width = r - l;
                int drawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
                Matrix matrix = null;
                // With zero view width or no drawable, a null matrix is set instead of dividing by
                // zero.
                if (width > 0 && drawableWidth > 0) {
                    matrix = new Matrix();
                    float scale = width * 1.f / drawableWidth;
                    matrix.setScale(scale, scale);
                }
                setImageMatrix(matrix);
            }
        } else {
            // Any scale type other than MATRIX drops a matrix left by an earlier crop.
            setImageMatrix(null);
        }
        return super.setFrame(l, t, r, b);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is drawn only on versions where outline clipping is also available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        float strokeWidth = borderPaint.getStrokeWidth();
        if (strokeWidth > 0) {
            RectF rectF = getContentRectF();
            if (circle) {
                // A stroke is centred on its path, so the radius shrinks by half the stroke to
                // keep the whole border inside the content. For example, 100 by 100 content with a
                // 4 px stroke gives a radius of 48.
                canvas.drawCircle(rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2,
                    Math.min(rectF.width(), rectF.height()) / 2 - strokeWidth / 2, borderPaint);
            } else if (cornerRadius > 0) {
                // The box is inset by half the stroke and the corner radius shrinks by the same
                // amount, so the border follows the clipped outline: radius 12 and stroke 4 give
                // radius 10 on a box inset by 2.
                float newCornerRadius = (cornerRadius - strokeWidth / 2);
                float dx = strokeWidth / 2;
                rectF.set(rectF.left + dx, rectF.top + dx, rectF.right - dx, rectF.bottom - dx);
                canvas.drawRoundRect(rectF, newCornerRadius, newCornerRadius, borderPaint);
            } else {
                // The same half-stroke inset keeps a square border entirely within the padded
                // area.
                float half = strokeWidth / 2;
                rectF.set(rectF.left + half, rectF.top + half, rectF.right - half, rectF.bottom - half);
                canvas.drawRect(rectF, borderPaint);
            }
        }
    }


    private RectF getContentRectF() {
        // The content box is the view bounds minus padding, in view-local coordinates; it has zero
        // or negative size before layout.
        contentRectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        return contentRectF;
    }

    private Rect getContentRect() {
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        return contentRect;
    }
}
