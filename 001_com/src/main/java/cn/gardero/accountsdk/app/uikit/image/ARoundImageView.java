/*
 * Shows bitmap images clipped to a circle or a rounded rectangle, with an optional border and, for
 * circles, a drop shadow. The constructors read shape, border, shadow and corner attributes from
 * XML into fields. They then apply the android:src drawable again through setImageDrawable, so it
 * is wrapped using those values. setImageDrawable turns any BitmapDrawable into a
 * RoundedBitmapDrawable built from the current fields and passes other drawables through
 * unchanged. Setters change the fields, and only setBorderWidth also updates the drawable already
 * shown.
 */
package cn.gardero.accountsdk.app.uikit.image;

import cn.gardero.accountsdk.app.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;


public class ARoundImageView extends ImageViewWrapper {
    private int shapeType = RoundedBitmapDrawable.SHAPE_CIRCLE;     //形状类型
    private float borderWidth;      //边框宽度
    private int borderColor;        //边框颜色

    private float shadowRadius;     //阴影半径
    private float shadowMoveX;      //阴影偏移X
    private float shadowMoveY;      //阴影偏移Y
    private int shadowColor;        //阴影颜色

    private float cornerRadius = 0;     //圆角半径

    public ARoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ARoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Reading src again after the fields are filled means the image is wrapped with these
     * attribute values rather than with whatever the fields held while the superclass constructor
     * ran.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ARoundImageView, defStyleAttr, 0);

        if (ta != null) {
            borderWidth = ta.getDimensionPixelSize(R.styleable.ARoundImageView_ar_imgBorderWidth, 0);
            borderColor = ta.getColor(R.styleable.ARoundImageView_ar_imgBorderColor, 0);
            shapeType = ta.getInt(R.styleable.ARoundImageView_ar_shape, shapeType);

            shadowRadius = ta.getDimensionPixelSize(R.styleable.ARoundImageView_ar_shadowRadius, 0);
            shadowMoveX = ta.getDimensionPixelSize(R.styleable.ARoundImageView_ar_shadowMoveX, 0);
            shadowMoveY = ta.getDimensionPixelSize(R.styleable.ARoundImageView_ar_shadowMoveY, 0);
            // The shadow colour defaults to opaque grey, but a shadow only appears if
            // ar_shadowRadius is above zero.
            shadowColor = ta.getColor(R.styleable.ARoundImageView_ar_shadowColor, 0xff888888);

            // A missing corner radius yields -1 rather than 0, and the value is only used by the
            // rounded-rectangle shape.
            cornerRadius = ta.getDimensionPixelSize(R.styleable.ARoundImageView_ar_cornerRadius, -1);

            ta.recycle();
        }

        TypedArray srcTa = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, 0);
        Drawable src = srcTa.getDrawable(0);
        srcTa.recycle();
        if (src != null) {
            setImageDrawable(src);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only bitmap drawables can be reshaped, since RoundedBitmapDrawable needs the raw Bitmap.
        // The circle form takes the shadow values, and the rounded-rectangle form takes
        // cornerRadius instead.
        if (drawable instanceof BitmapDrawable) {
            super.setImageDrawable(shapeType == RoundedBitmapDrawable.SHAPE_CIRCLE ? new RoundedBitmapDrawable(((BitmapDrawable) drawable).getBitmap(), borderColor, borderWidth, shadowMoveX, shadowMoveY, shadowRadius, shadowColor) :
                    new RoundedBitmapDrawable(((BitmapDrawable) drawable).getBitmap(), borderColor, borderWidth, cornerRadius));
        } else {
            super.setImageDrawable(drawable);
        }
    }

    /**
     * This affects only drawables set after this call; the image currently shown keeps its shape.
     */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * Updates the stroke and border width on the current rounded drawable at once, but its inset
     * and radius were computed from the old width and stay until its bounds change.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;

        // The shown drawable is edited in place rather than rebuilt, so its bitmap, matrix and
        // shader are kept.
        if (getDrawable() instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) getDrawable()).borderWidth = this.borderWidth;
            ((RoundedBitmapDrawable) getDrawable()).borderPaint.setStrokeWidth(this.borderWidth);
            invalidate();
        }
    }
}
