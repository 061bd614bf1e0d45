package com.renlaro.setting.widget.tab;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab showing a text title in its checked or normal colour.
 */
public class QTabView extends TabView {

    private final TextView titleView;
    private TabItem.TabTitle title = new TabItem.TabTitle();

    public QTabView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setChecked(false);
    }

    public QTabView setTitle(TabItem.TabTitle title) {
        this.title = title;
        titleView.setText(title.content);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize);
        setChecked(isSelected());
        return this;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
        titleView.setTextColor(checked ? title.checkedColor : title.normalColor);
    }
}
