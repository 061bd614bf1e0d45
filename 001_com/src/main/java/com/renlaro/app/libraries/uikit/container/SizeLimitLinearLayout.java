/*
 * Caps a LinearLayout's measured size: after the normal measure pass, any side wider or taller
 * than its configured maximum triggers a second pass with that side set to exactly the maximum.
 * Limits come from the SizeLimit attributes and can be changed later through the setters.
 */
package com.renlaro.app.libraries.uikit.container;

import com.renlaro.app.libraries.uikit.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;


/**
 * 支持最大大小限制的LinearLayout
 */
public class SizeLimitLinearLayout extends LinearLayout {

    private int maxWidth;
    private int maxHeight;

    public SizeLimitLinearLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public SizeLimitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public SizeLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    public SizeLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int maxWidth = 0;
        int maxHeight = 0;
        // Code-created instances pass null attrs, leaving both limits at 0, meaning uncapped.
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SizeLimit,
                defStyleAttr, 0);
            if (array != null) {
                maxWidth = array.getDimensionPixelOffset(R.styleable.SizeLimit_maxWidth, 0);
                // Pixel offsets drop any fraction; an unset attribute yields 0.
                maxHeight = array.getDimensionPixelOffset(R.styleable.SizeLimit_maxHeight, 0);
                array.recycle();
            }
        }

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        boolean needContinue = false;

        // Example: maxHeight unset and maxWidth 320 with a measured width of 400 re-measures at
        // width exactly 320 and the original height spec.
        if (maxWidth > 0 && width > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            needContinue = true;
        }

        if (maxHeight > 0 && height > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            needContinue = true;
        }

        // The second pass runs only when at least one side overshot its limit.
        if (needContinue) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A value of 0 or less turns the width cap off; it is read during the next onMeasure.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
