/*
 * Toolbar text item, used as the title. It draws the given text in the accent colour, is clickable
 * only if a listener is given, and sizes itself to its content, centred vertically.
 */
package com.renlaro.app.businessbase.ui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.R;

/**
 * 文本的 Item
 *
 */
@SuppressLint("AppCompatCustomView")
public class ItemText extends TextView implements ToolbarItem {
    public ItemText(Context context) {
        super(context);
    }

    public ItemText(Context context, String text) {
        // Delegates with a null listener, so text created this way does not react to taps.
        this(context, text, null);
    }

    public ItemText(Context context, String text, OnClickListener onClickListener) {
        super(context);
        // A null or empty string leaves the view's text unset instead of writing an empty value.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
        // The accent colour is applied on every construction path that takes text, whether or not
        // text was given.
        setTextColor(getResources().getColor(R.color.color_accent));
        // Skipping a null listener keeps the view non-clickable, since setting a listener also
        // makes the view clickable.
        if (onClickListener != null) {
            setOnClickListener(onClickListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinearLayout.LayoutParams getBarLayoutParam() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
