package com.renlaro.setting.widget.tab;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab of a VerticalTabLayout: a title that is shown checked or not.
 */
public abstract class TabView extends FrameLayout {

    public TabView(Context context) {
        super(context);
    }

    public abstract TextView getTitleView();

    public abstract void setChecked(boolean checked);

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }
}
