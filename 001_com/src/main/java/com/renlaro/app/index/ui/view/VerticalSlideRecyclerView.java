/*
 * Decides on every touch event whether the parent view may take the gesture away from this list.
 * Each dispatch first reads the first and last visible item positions from the layout manager. On
 * down it blocks parent interception. On a vertical-dominant move it allows interception only for
 * a downward pull with the list at its top, or an upward push with the list at its bottom. The
 * last result in each direction is kept in atTop and atBottom for callers.
 */
package com.renlaro.app.index.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSlideRecyclerView extends RecyclerView {

    /**
     * Updated only by downward vertical moves, so it keeps the result of the latest such move
     * until the next one.
     */
    private boolean atTop;
    /**
     * Updated only by upward vertical moves, in the same way atTop is updated by downward ones.
     */
    private boolean atBottom;
    private float downX;
    private float downY;
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    /**
     * Per-span buffers for the staggered layout manager, allocated once at the span count seen on
     * first use and then reused.
     */
    private int[] lastItemPositions;
    private int[] firstItemPositions;

    public VerticalSlideRecyclerView(Context context) {
        super(context);
    }

    public VerticalSlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager == null) {
            // Every dispatch needs visible positions, so a list without a layout manager cannot
            // handle touches at all.
            throw new RuntimeException("需要配置LayoutManager");
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            lastVisiblePosition = llm.findLastVisibleItemPosition();
            firstVisiblePosition = llm.findFirstVisibleItemPosition();
        }
        else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            lastVisiblePosition = glm.findLastVisibleItemPosition();
            firstVisiblePosition = glm.findFirstVisibleItemPosition();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) layoutManager;
            if (null == lastItemPositions) {
                lastItemPositions = new int[slm.getSpanCount()];
                firstItemPositions = new int[slm.getSpanCount()];
            }
            slm.findLastVisibleItemPositions(lastItemPositions);
            // A staggered layout reports one position per span, so the last visible position is
            // the largest entry and the first is the smallest.
            slm.findFirstVisibleItemPositions(firstItemPositions);
            lastVisiblePosition = findMaxPosition(lastItemPositions);
            firstVisiblePosition = findMinPosition(firstItemPositions);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                // Claims the gesture from the start; the move branch below may hand it back to the
                // parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                // Offsets are measured from the down point, not from the previous move, so the
                // decision reflects the whole gesture so far.
                float dy = e.getY() - downY;
                boolean allow = true;
                // A horizontal-dominant move leaves allow true, so the parent may intercept it.
                if (Math.abs(dy) > Math.abs(dx)) {
                    allow = false;
                    if (dy > 0) {
                        // A downward pull is released to the parent only if item 0 is visible and
                        // its top edge is not above the list's top. Thanks to short-circuiting,
                        // getChildAt(0) is read only when item 0 is visible.
                        allow = firstVisiblePosition == 0 && getChildAt(0).getTop() >= 0;
                        atTop = allow;
                    } else {
                        int count = layoutManager.getChildCount();
                        int itemCount = layoutManager.getItemCount();
                        // count > 0 is checked first, so getChildAt is not called with -1 on an
                        // empty list. The last item must be visible and its bottom must not extend
                        // past the list's height.
                        allow = count > 0 && lastVisiblePosition >= itemCount - 1 && getChildAt(getChildCount
                            () - 1).getBottom() <= getHeight();
                        atBottom = allow;
                    }
                }
                // Passes the inverse of allow, so allow true lets the parent intercept and allow
                // false keeps the gesture in this list.
                getParent().requestDisallowInterceptTouchEvent(!allow);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    public boolean isAtTop() {
        return atTop;
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    public void scrollToFirst() {
        scrollToPosition(0);
    }

    private int findMaxPosition(int[] positions) {
        // Expects a non-empty array, because it starts from the first entry. For example, {8, 11}
        // gives 11.
        int result = positions[0];
        for (int pos : positions) {
            result = Math.max(pos, result);
        }
        return result;
    }

    private int findMinPosition(int[] positions) {
        // Same precondition as findMaxPosition; {0, 2} gives 0.
        int result = positions[0];
        for (int pos : positions) {
            result = Math.min(pos, result);
        }
        return result;
    }
}
