/*
 * Sizes an ImageLoadView so that one side follows the other by a fixed ratio: widthRatio derives
 * the width from the height, and heightRatio derives the height from the width. At most one ratio
 * is positive at a time. XML with both positive throws, and each setter zeroes the other ratio
 * when given a positive value, then asks for a new layout. When neither ratio is positive,
 * onMeasure measures normally.
 */
package com.renlaro.app.libraries.imageload;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * 用于实现按宽度和高度指定比例显示的图片加载View。
 *
 * 可以通过widthRatio或者heightRatio的属性指定大小比例。
 */
public class WidthHeightRatioImageLoadView extends ImageLoadView {
    /**
     * 宽度比例
     */
    private float widthRatio;
    /**
     * 高度比例
     */
    private float heightRatio;

    public WidthHeightRatioImageLoadView(Context context) {
        super(context);
    }

    public WidthHeightRatioImageLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WidthHeightRatioImageLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the same styleable as the superclass constructor, which has already applied shape
        // and border.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageLoadView, defStyle, -1);
        if (typedArray != null) {
            widthRatio = typedArray.getFloat(R.styleable.ImageLoadView_widthRatio, 0);
            heightRatio = typedArray.getFloat(R.styleable.ImageLoadView_heightRatio, 0);
            if (widthRatio > 0 && heightRatio > 0) {
                throw new IllegalStateException("widthHeightRatio and heightWidthRatio must not both be greater than 0.");
            }
            typedArray.recycle();
        }
    }

    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
        if (widthRatio > 0) {
            heightRatio = 0;
        }
        requestLayout();
    }

    public void setHeightRatio(float ratio) {
        heightRatio = ratio;
        if (heightRatio > 0) {
            widthRatio = 0;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // When the height is not exact, a normal measure pass supplies it first. An exact
            // height of 200 with widthRatio 1.5 gives a width of 300, and the int cast drops any
            // fraction.
            if (height <= 0 || heightMode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                height = getMeasuredHeight();
            }
            int newWidth = (int) (height * widthRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (heightRatio > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width <= 0 || widthMode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                width = getMeasuredWidth();
            }
            // For example, an exact width of 360 and heightRatio 0.5 give a height of 180, and
            // both sides are then forced with EXACTLY.
            int newHeight = (int) (width * heightRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


}
