/*
 * Centres a TextView's text together with its left and/or right compound drawable inside the
 * view's width. It does this at draw time from the measured text width, the drawables' intrinsic
 * widths and the drawable padding.
 */
package com.renlaro.app.libraries.uikit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字居中显示，drawable-start为左icon，drawable-end为右icon
 */
@SuppressLint("AppCompatCustomView")
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left icon
        // and index 2 is the right one. The top and bottom icons are ignored.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            if(drawables[0] != null || drawables[2] != null) {
                float textWidth = getPaint().measureText(getText().toString());
                float drawablePadding = 0;
                int drawableWidth = 0;

                if (drawables[0] != null) {
                    drawableWidth = drawables[0].getIntrinsicWidth();
                    drawablePadding = getCompoundDrawablePadding();
                }

                if (drawables[2] != null) {
                    drawableWidth += drawables[2].getIntrinsicWidth();
                    drawablePadding += getCompoundDrawablePadding();
                }

                // Example: with width 300, text 100, a 40px left icon and padding 10, the body is
                // 150 and diff is 75 on each side.
                float bodyWidth = textWidth + drawableWidth + drawablePadding;

                if (getWidth() - bodyWidth > 0) {
                    int diff = (int) (getWidth() - bodyWidth) / 2;


                    // With a right icon, the body is centred by setting equal left and right
                    // padding of diff, which also sets top and bottom padding to 0. With only a
                    // left icon, the canvas is shifted instead, by diff minus the existing left
                    // padding, never by a negative amount.
                    if (drawables[2] != null){
                        if(diff != getPaddingLeft() || diff != getPaddingRight()){
                            setPadding(diff, 0, diff, 0);
                        }
                    }else {
                        canvas.translate((diff - getPaddingLeft()) > 0 ? (diff - getPaddingLeft()) : 0, 0);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
