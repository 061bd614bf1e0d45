/*
 * Completes TouchScroller by reading and setting the scroll position of one View. Subclasses still
 * supply fling and the maximum scroll values.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

/**
 * 实现了getScrollX，scrollTo等方法
 */
public abstract class ViewScroller extends TouchScroller {
    private View view;

    public ViewScroller(View view, ScrollHelper scrollHelper) {
        super(scrollHelper);
        this.view = view;
    }

    /**
     * Gets its ScrollHelper from the view's Context, so view must not be null.
     */
    public ViewScroller(View view) {
        super(view.getContext());
        this.view = view;
    }

    @Override
    protected int getScrollX() {
        return view.getScrollX();
    }

    @Override
    protected int getScrollY() {
        return view.getScrollY();
    }

    @Override
    protected void scrollTo(int toScrollX, int toScrollY) {
        view.scrollTo(toScrollX, toScrollY);
    }

    protected View getView() {
        return view;
    }
}
