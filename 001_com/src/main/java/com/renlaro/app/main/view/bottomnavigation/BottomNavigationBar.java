package com.renlaro.app.main.view.bottomnavigation;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Bottom tab bar: tabs of equal width, one selected at a time. A listener may intercept a tap on
 * a tab before it is selected.
 */
public class BottomNavigationBar extends LinearLayout {

    private final ArrayList<BottomNavigationItem> items = new ArrayList<>();
    private final ArrayList<BottomNavigationTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int firstSelectedPosition = 0;
    private int selectedPosition = -1;
    private int mode;
    private int backgroundStyle;
    private boolean autoHideEnabled;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomNavigationBar setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public BottomNavigationBar setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(@ColorRes int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public BottomNavigationBar setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
        return this;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public BottomNavigationBar setFirstSelectedPosition(int position) {
        this.firstSelectedPosition = position;
        return this;
    }

    /**
     * Builds the tab views and selects the first position, telling the listener.
     */
    public void initialise() {
        removeAllViews();
        tabs.clear();
        selectedPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            BottomNavigationTab tab = new BottomNavigationTab(getContext(), items.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabTapped(position);
                }
            });
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            if (items.get(i).badgeItem != null) {
                items.get(i).badgeItem.bindToTab(tab);
            }
        }
        if (firstSelectedPosition >= 0 && firstSelectedPosition < tabs.size()) {
            selectTab(firstSelectedPosition);
        }
    }

    private void onTabTapped(int position) {
        if (listener != null && position != selectedPosition && listener.onInterceptTabSelected(position)) {
            return;
        }
        selectTab(position);
    }

    public void selectTab(int position) {
        int old = selectedPosition;
        if (old == position) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        if (old >= 0) {
            tabs.get(old).setSelectedState(false);
        }
        tabs.get(position).setSelectedState(true);
        selectedPosition = position;
        if (listener != null) {
            if (old >= 0) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(position);
        }
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Puts the badge on the tab at the position, in place of the one it had.
     */
    public void setTabBadge(int position, BadgeItem badgeItem) {
        items.get(position).badgeItem = badgeItem;
        if (position < tabs.size()) {
            badgeItem.bindToTab(tabs.get(position));
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);

        /**
         * Return true to keep the tapped tab from being selected.
         */
        boolean onInterceptTabSelected(int position);
    }
}
