/*
 * Turns a stream of MotionEvents into scroll positions. Subclasses say how to read, set and bound
 * the scroll; this class follows the finger, clamps to the bounds, and on release passes the
 * measured velocity to fling. Each event is also forwarded to the ScrollHelper, whose enabled axes
 * decide through canScroll whether moves and flings happen.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * 处理{@link MotionEvent}事件的Scroller，滑动超过Maximum和Minimum时会限制在边界上。
 */
public abstract class TouchScroller {
    private float downX;
    private float downY;
    private int startScrollX;
    private int startScrollY;
    private VelocityTracker velocityTracker;
    private ScrollHelper helper;

    public TouchScroller(ScrollHelper helper) {
        this.helper = helper;
        this.velocityTracker = VelocityTracker.obtain();
    }

    public TouchScroller(Context context) {
        this(ScrollHelper.obtain(context));
    }

    /**
     * 处理滑动信息
     */
    public void onTouchEvent(MotionEvent event) {
        helper.onTouchEvent(event);
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the finger position and the current scroll as the anchor that later
                // moves are measured from.
                saveDownPosition(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                if (canScroll()) {
                    fling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (canScroll()) {
                    float offsetX = event.getX() - downX;
                    float offsetY = event.getY() - downY;
                    // Moving the finger right scrolls the content left, hence the subtraction.
                    // Example: a start scroll of 50 and a finger offset of 80 give -30.
                    int targetX = (int) (startScrollX - offsetX);
                    int targetY = (int) (startScrollY - offsetY);

                    // Past a bound, the target is pinned and the anchor is reset to the current
                    // finger position. Reversing direction then moves the content at once instead
                    // of first undoing the overshoot. With the -30 above, targetX becomes 0, and a
                    // later move of 10 to the left gives 10.
                    if (targetX < getMinScrollX()) {
                        downX = event.getX();
                        targetX = 0;
                        startScrollX = 0;

                    } else if (targetX > getMaxScrollX()) {
                        targetX = computeMaxScrollX();
                        downX = event.getX();
                        startScrollX = targetX;
                    }

                    if (targetY < getMinScrollY()) {
                        downY = event.getY();
                        targetY = 0;
                        startScrollY = 0;
                    } else if (targetY > getMaxScrollY()) {
                        targetY = computeMaxScrollY();
                        downY = event.getY();
                        startScrollY = targetY;
                    }
                    scrollTo(targetX, targetY);
                }
                break;
        }
    }

    /**
     * Called after an up or cancel event with velocities in pixels per second, and only when an
     * axis is enabled.
     */
    protected abstract void fling(float xVelocity, float yVelocity);

    public ScrollHelper getHelper() {
        return helper;
    }

    public void saveDownPosition(float downX, float downY) {
        this.downX = downX;
        this.downY = downY;
        startScrollX = getScrollX();
        startScrollY = getScrollY();
    }

    protected boolean canScroll() {
        return helper.isHorizontalEnabled() || helper.isVerticalEnabled();
    }

    protected abstract int getScrollX();

    protected abstract int getScrollY();

    protected abstract void scrollTo(int toScrollX, int toScrollY);

    public int getMinScrollX() {
        return 0;
    }

    public int getMinScrollY() {
        return 0;
    }

    public int getMaxScrollX() {
        return computeMaxScrollX();
    }

    public int getMaxScrollY() {
        return computeMaxScrollY();
    }

    protected abstract int computeMaxScrollX();

    protected abstract int computeMaxScrollY();
}
