/*
 * A centered TextView used as the loading, error or no-more text of LoadMoreView, with wrappers
 * that set its label, size, color and padding.
 */
package com.renlaro.app.businessbase.ui.template.loadmore;

import com.renlaro.app.businessbase.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;


@SuppressLint("AppCompatCustomView")
final class RecyclerLoadMoreView extends TextView {

    public RecyclerLoadMoreView(Context context) {
        super(context);
        init();
    }

    public RecyclerLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecyclerLoadMoreView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, giving the default loading label at 12 sp in the accent color
     * with 12 dp of top and bottom padding; the LoadMoreView factories override these afterwards.
     */
    public void init() {
        setGravity(Gravity.CENTER);

        getContext();
        setLabel("努力加载中");
        setLabelSize(12f);
        setTextColor(getResources().getColor(R.color.account_color_accent_alpha_3));

        // Converts 12 dp to pixels for the current screen and truncates, for example 36 px at a
        // density of 3.0 or 18 px at 1.5.
        int defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            12, getResources().getDisplayMetrics());
        setInnerPadding(0, defaultPadding, 0, defaultPadding);
    }

    public void setLabel(CharSequence label) {
        setText(label);
    }

    public void setLabelRes(@StringRes int resId) {
        setText(getResources().getString(resId));
    }

    /**
     * setTextSize reads the value as sp, so 9f in LoadMoreView means 9 sp.
     */
    public void setLabelSize(float labelSize) {
        setTextSize(labelSize);
    }

    /**
     * Both color setters take a color resource id, not a color value, and resolve it through the
     * resources.
     */
    public void setLabelColor(@ColorRes int labelColor) {
        setTextColor(getResources().getColor(labelColor));
    }

    public void setInnerPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setBackgroundRes(@ColorRes int resId) {
        setBackgroundColor(getResources().getColor(resId));
    }
}
