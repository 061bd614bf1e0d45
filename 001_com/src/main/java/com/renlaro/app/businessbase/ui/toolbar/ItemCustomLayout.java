/*
 * Wraps an arbitrary inflated layout so it can sit in the toolbar as one item. The layout is
 * inflated into this frame, and the frame itself is what the toolbar adds, filling the bar's width
 * and centred vertically.
 */
package com.renlaro.app.businessbase.ui.toolbar;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 自定义的Layout
 *
 */
public class ItemCustomLayout extends FrameLayout implements ToolbarItem {
    public ItemCustomLayout(@NonNull Context context, @LayoutRes int layoutResId) {
        super(context);
        // Attaching to this frame makes the layout's root a child of the frame, so getView can
        // hand back the frame and the whole layout comes with it.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinearLayout.LayoutParams getBarLayoutParam() {
        // Full width with wrapped height lets the custom content span the bar while vertical
        // centring keeps it level with the other items.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        return layoutParams;
    }

    @Override
    public void setTransparent(float factor) {

    }

    @Override
    public View getView() {
        return this;
    }
}
