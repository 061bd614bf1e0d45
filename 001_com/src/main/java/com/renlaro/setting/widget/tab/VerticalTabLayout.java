package com.renlaro.setting.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs stacked top to bottom; selecting tab i checks it, tells the listeners and, once
 * setupWithView is called, shows page i in the content view.
 */
public class VerticalTabLayout extends LinearLayout {

    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private ViewGroup contentView;
    private List<View> pages;
    private int selected = -1;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addTab(final TabView tab) {
        addView(tab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(indexOfChild(tab));
            }
        });
    }

    public void removeAllTabs() {
        removeAllViews();
        selected = -1;
    }

    public int getTabCount() {
        return getChildCount();
    }

    public TabView getTabAt(int position) {
        return (TabView) getChildAt(position);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setupWithView(ViewGroup contentView, List<View> pages) {
        this.contentView = contentView;
        this.pages = pages;
    }

    public void setTabSelected(int position) {
        if (position < 0 || position >= getTabCount()) {
            return;
        }
        boolean reselected = position == selected;
        selected = position;
        for (int i = 0; i < getTabCount(); i++) {
            getTabAt(i).setChecked(i == position);
        }
        if (contentView != null && pages != null && position < pages.size()) {
            View page = pages.get(position);
            if (page.getParent() != contentView) {
                contentView.removeAllViews();
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                contentView.addView(page);
            }
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (reselected) {
                listener.onTabReselected(getTabAt(position), position);
            } else {
                listener.onTabSelected(getTabAt(position), position);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }
}
