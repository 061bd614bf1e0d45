/*
 * Occupies exactly the height of the system status bar, so that layouts drawn under the bar can
 * reserve that space.
 */
package com.renlaro.app.libraries.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * 状态栏占位控件
 *
 */
public class StatusBarHolderView extends View {

    public StatusBarHolderView(Context context) {
        this(context, null);
    }

    public StatusBarHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with an EXACTLY spec of the status bar height, so
        // XML heights are overridden. The width spec passes through unchanged.
        int heightSpec = MeasureSpec.makeMeasureSpec(DensityUtil.getStatusBarHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
