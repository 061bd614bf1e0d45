/*
 * A RecyclerView whose measured width and height can be capped, either from the maxWidth and
 * maxHeight attributes of the SizeLimit styleable or from the setters; a cap of 0 or less means no
 * limit.
 */
package com.renlaro.app.libraries.uikit.recyclerview;

import com.renlaro.app.libraries.uikit.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SizeLimitRecyclerView extends RecyclerView {

    private int maxWidth;
    private int maxHeight;

    public SizeLimitRecyclerView(Context context) {
        this(context, null, 0);
    }

    public SizeLimitRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeLimitRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int mw, mh;
        mw = mh = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SizeLimit, defStyleAttr,
                    0);
            if (a != null) {
                mw = a.getDimensionPixelOffset(R.styleable.SizeLimit_maxWidth, 0);
                mh = a.getDimensionPixelOffset(R.styleable.SizeLimit_maxHeight, 0);

                a.recycle();
            }
        }
        maxWidth = mw;
        maxHeight = mh;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Measures once with the parent's specs. Only a dimension that came out larger than its
        // cap is replaced by an EXACTLY spec at the cap, and the other dimension keeps the
        // parent's spec for the second pass.
        super.onMeasure(widthSpec, heightSpec);

        final int realWidth = getMeasuredWidth();
        final int realHeight = getMeasuredHeight();
        boolean needRemeasure = false;
        int newW = widthSpec;
        int newH = heightSpec;

        if (maxWidth > 0 && realWidth > maxWidth) {
            newW = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            needRemeasure = true;
        }
        // With maxHeight 400 and a measured height of 650, the second pass uses EXACTLY 400; a
        // measured height of 300 triggers no second pass.
        if (maxHeight > 0 && realHeight > maxHeight) {
            newH = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            needRemeasure = true;
        }

        if (needRemeasure) {
            super.onMeasure(newW, newH);
        }
    }

    /**
     * Takes effect at the next measure pass; nothing here requests a new layout.
     */
    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }
}
