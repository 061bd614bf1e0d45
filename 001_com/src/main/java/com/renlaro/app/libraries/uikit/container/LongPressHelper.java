/*
 * Starts a timer on each DOWN and, if it expires before the finger moves past touch slop or lifts,
 * marks the gesture and calls performLongClick on the wrapped view; handleTouch then tells the
 * caller to swallow that gesture's final UP or CANCEL.
 */
package com.renlaro.app.libraries.uikit.container;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 在 View 上自行检测长按并强制触发 performLongClick 的辅助类。
 */
class LongPressHelper {

    private final View view;
    private final int touchSlopSquared;
    private final int longPressTimeout;
    private boolean longPressTriggered;
    private float downX;
    private float downY;

    public LongPressHelper(final View view) {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.view = view;
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        final int touchSlop = vc.getScaledTouchSlop();
        // Squared so handleTouch can compare squared distance without a square root: with a slop
        // of 8 px this is 64, and a move of (6, 6) gives 72 and cancels.
        touchSlopSquared = touchSlop * touchSlop;
    }

    public boolean handleTouch(final MotionEvent ev) {
        // getAction keeps pointer-index bits, so secondary-pointer events match no branch and
        // return false.
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            longPressTriggered = false;
            // Clears any timer left from an earlier gesture before posting a fresh one.
            view.removeCallbacks(longPressRunnable);
            view.postDelayed(longPressRunnable, longPressTimeout);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Once the long press has fired, movement no longer matters.
            if (!longPressTriggered) {
                final float deltaX = x - downX;
                final float deltaY = y - downY;
                final float moveDelta = deltaX * deltaX + deltaY * deltaY;
                if (moveDelta > touchSlopSquared) {
                    view.removeCallbacks(longPressRunnable);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.removeCallbacks(longPressRunnable);
            if (longPressTriggered) {
                longPressTriggered = false;
                return true;
            }
        }

        return false;
    }

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressTriggered = true;
            view.performLongClick();
        }
    };

    public void cancelPendingLongPress() {
        view.removeCallbacks(longPressRunnable);
    }
}
