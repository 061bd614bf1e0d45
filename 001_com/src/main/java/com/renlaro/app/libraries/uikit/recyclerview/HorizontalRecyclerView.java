/*
 * A RecyclerView that works out touch interception with its ancestors so horizontal swipes can
 * stay inside it. dispatchTouchEvent runs first for each event. On a mostly horizontal move it
 * asks the parent not to intercept while this view can still scroll that way, or whenever
 * handleTouch is set. It then asks the nearest ViewPager ancestor not to intercept. When
 * allowTouch is off, onTouchEvent declines moves that are at least as horizontal as vertical.
 */
package com.renlaro.app.libraries.uikit.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class HorizontalRecyclerView extends RecyclerView {

    /**
     * Raw screen coordinates of the previous move, written only in dispatchTouchEvent on move
     * events, before super.dispatchTouchEvent hands the event on to onTouchEvent.
     */
    int lastX = 0;
    int lastY = 0;
    private boolean dispatchTouchEnabled = true;
    private boolean allowTouch = true;
    private boolean handleTouch = false;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchTouchEvent(boolean enable) {
        this.dispatchTouchEnabled = enable;
    }

    public void setAllowTouch(boolean enable) {
        this.allowTouch = enable;
    }

    public void setHandleTouchEvent(boolean handle) {
        this.handleTouch = handle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With touch allowed, every event takes the normal RecyclerView path; the checks below
        // apply only when it is turned off.
        if (allowTouch) {
            return super.onTouchEvent(e);
        }

        int eventX = (int) e.getRawX();
        int eventY = (int) e.getRawY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int distanceX = 0;
                int distanceY = 0;
                distanceX += Math.abs(eventX - lastX);
                distanceY += Math.abs(eventY - lastY);

                // 让父view做横向滑动
                if (distanceX >= distanceY) {
                    return false;
                }
                return super.onTouchEvent(e);
            case MotionEvent.ACTION_DOWN:
                return super.onTouchEvent(e);
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dispatchTouchEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        int eventX = (int) ev.getRawX();
        int eventY = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = 0;
                int deltaY = 0;
                deltaX += Math.abs(eventX - lastX);
                deltaY += Math.abs(eventY - lastY);
                // 认定为横滑
                if (deltaX >= deltaY) {
                    // The sign gives the finger's direction: lastX 100 and eventX 130 give 30, a
                    // rightward drag, which checks whether the content can still scroll toward the
                    // start (-1).
                    int distanceX = eventX - lastX;
                    if (distanceX > 0) {
                        if (handleTouch || canScrollHorizontally(-1)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else if (distanceX < 0) {
                        if (handleTouch || canScrollHorizontally(1)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = eventX;
                lastY = eventY;
                break;
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with the parent barred from intercepting, so the moves that
                // follow reach this view to be judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }

        // Walks up from this view to the first ViewPager ancestor, ending at null if there is
        // none, and tells it not to intercept on every dispatched event.
        ViewParent p = this;
        while (p != null && !(p instanceof ViewPager)) {
            p = p.getParent();
        }

        if (p instanceof ViewPager) {
            p.requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }

}
