/*
 * Decides whether a ViewGroup should take over a touch gesture. It feeds each event to a
 * ScrollHelper and reads the gesture direction. It intercepts only when no child under the finger
 * can scroll that way but the group itself can. The can* methods are protected so subclasses can
 * change how a child or the group is asked.
 */
package com.renlaro.app.libraries.channel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 寻找子View中支持某个Offset移动的View，当这个View不能移动Offset时，就可以引发ViewGroup中的滑动效果。
 */
public class ViewGroupScrollChecker {
    private ViewGroup viewGroup;
    private ScrollHelper helper;

    public ViewGroupScrollChecker(ViewGroup viewGroup, ScrollHelper helper) {
        this.viewGroup = viewGroup;
        this.helper = helper;
    }

    public ViewGroupScrollChecker(ViewGroup viewGroup) {
        this(viewGroup, ScrollHelper.obtain(viewGroup.getContext()));
    }

    /**
     * 检查是否应该拦截事件.
     */
    public boolean checkIntercept(MotionEvent ev) {
        helper.onTouchEvent(ev);

        // 4~7 为ScrollHelper返回的滑动方向
        int direction = helper.getDirection();
        // Codes 4 and 6 are the two horizontal directions, checked with +1 and -1; 5 and 7 are the
        // vertical ones. Any other code never intercepts.
        switch (direction) {
            case 4:
                return !isHorizontallyScrollableAt(ev, 1) && canGroupScrollHorizontally(viewGroup, 1);
            case 5:
                return !isVerticallyScrollableAt(ev, 1) && canGroupScrollVertically(viewGroup, 1);
            case 6:
                return !isHorizontallyScrollableAt(ev, -1) && canGroupScrollHorizontally(viewGroup, -1);
            case 7:
                return !isVerticallyScrollableAt(ev, -1) && canGroupScrollVertically(viewGroup, -1);
        }
        return false;
    }

    /**
     * 查看是否某个方向有View可以执行scrollBy
     *
     * @param direction >0 should check whether able to scroll down, <0 should check whether able to scroll up
     */
    protected boolean isVerticallyScrollableAt(MotionEvent ev, int direction) {
        // Visits children from last to first, the reverse of drawing order, so the topmost child
        // is checked first. It returns true for any matching child, not only the topmost.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            int reverseIndex = viewGroup.getChildCount() - 1 - i;
            View v = viewGroup.getChildAt(reverseIndex);
            if (v.getVisibility() == View.VISIBLE && v.isEnabled()) {
                // Adds the group's scroll offset to map the touch into the same coordinates as the
                // children's bounds. The bounds test includes the edges.
                float x = ev.getX() + viewGroup.getScrollX();
                float y = ev.getY() + viewGroup.getScrollY();
                if ((x >= v.getLeft() && x <= v.getRight() && y >= v.getTop() && y <= v.getBottom()) && canViewScrollVertically(v, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hook for subclasses; the default asks the View itself.
     */
    protected boolean canViewScrollVertically(View v, int direction) {
        return v.canScrollVertically(direction);
    }

    /**
     * 查看是否某个方向有View可以执行scrollBy
     *
     * @param direction >0 should check whether able to scroll right, <0 should check whether able to scroll left
     */
    protected boolean isHorizontallyScrollableAt(MotionEvent ev, int direction) {
        // Uses the same hit test as the vertical version, but checks horizontal scrollability.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            int reverseIndex = viewGroup.getChildCount() - 1 - i;
            View v = viewGroup.getChildAt(reverseIndex);
            if (v.getVisibility() == View.VISIBLE && v.isEnabled()) {
                float x = ev.getX() + viewGroup.getScrollX();
                float y = ev.getY() + viewGroup.getScrollY();
                if ((x >= v.getLeft() && x <= v.getRight() && y >= v.getTop() && y <= v.getBottom()) && canViewScrollHorizontally(v, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean canViewScrollHorizontally(View v, int direction) {
        return v.canScrollHorizontally(direction);
    }

    protected boolean canGroupScrollHorizontally(ViewGroup viewGroup, int direction) {
        return viewGroup.canScrollHorizontally(direction);
    }

    protected boolean canGroupScrollVertically(ViewGroup viewGroup, int direction) {
        return viewGroup.canScrollVertically(direction);
    }
}
