/*
 * Sizes a CardView so one side follows the other by a fixed factor: widthRatio sets width from
 * height, heightRatio sets height from width, and when neither is positive measuring is left to
 * CardView. The base side is taken from an exact spec or from a preliminary measure pass, after
 * which both sides are measured again as exact sizes.
 */
package com.renlaro.app.libraries.uikit.container;

import com.renlaro.app.libraries.uikit.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;


/**
 * 提供宽高比支持的 CardView
 */
public class WidthHeightRatioCardView extends CardView {

    // 当前View宽 / 高
    private float widthRatio;

    // 当前View高 / 宽
    private float heightRatio;

    /**
     * Skips attribute reading, leaving both ratios at 0 and the card unconstrained until a setter
     * runs.
     */
    public WidthHeightRatioCardView(Context context) {
        super(context);
    }

    public WidthHeightRatioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WidthHeightRatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs,
            R.styleable.WidthHeightRatio, defStyleAttr, -1);
        if (array != null) {
            this.widthRatio = array.getFloat(R.styleable.WidthHeightRatio_widthRatio, 0f);
            this.heightRatio = array.getFloat(R.styleable.WidthHeightRatio_heightRatio, 0f);
            // Inflation fails if the layout sets both ratios above 0.
            if (widthRatio > 0 && heightRatio > 0) {
                throw new IllegalStateException("widthHeightRatio and heightWidthRatio must not both be greater than 0.");
            }
            array.recycle();
        }
    }

    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
        // Setting a positive factor zeroes the other, so widthRatio and heightRatio are never both
        // positive; a value of 0 or less leaves the other factor unchanged.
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
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // Without an EXACTLY, non-zero height there is nothing to scale from, so the card is
            // measured once to obtain one.
            if (size <= 0 || mode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                size = getMeasuredHeight();
            }
            // Example: height 120 and widthRatio 2.5 give width exactly 300; fractional results
            // are truncated toward zero.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (size * widthRatio), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        } else if (heightRatio > 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (size <= 0 || mode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                size = getMeasuredWidth();
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (size * heightRatio), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
