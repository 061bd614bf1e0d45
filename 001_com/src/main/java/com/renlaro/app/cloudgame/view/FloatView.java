/*
 * Frame layout that sorts a touch into a tap or a drag, reports it to a single TouchListener, and
 * forwards key events to that listener too. onTouchEvent records the raw screen point of each
 * press. It then compares every later move, and the release, against that point and the system
 * touch slop. A release within the slop becomes onTap; past it, moves and the release report the
 * position that would put the view's center under the finger. The view never moves itself, and
 * every callback is skipped while no listener is set.
 */
package com.renlaro.app.cloudgame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可拖动的View，可以判断是点击还是拖动
 */
public class FloatView extends FrameLayout {

    /**
     * Screen coordinates of the latest ACTION_DOWN; each later move and release is measured from
     * this point, not from the previous move.
     */
    private float downRawX;
    private float downRawY;
    /**
     * System distance in pixels, scaled for display density, that a touch may travel and still
     * count as a tap.
     */
    private int touchSlop;
    private TouchListener touchListener;

    public FloatView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Overload taking TouchListener, not View.OnTouchListener, so it stores the listener used by
     * onTouchEvent and leaves the standard touch listener untouched.
     */
    public void setOnTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees each key event first; the event then goes through normal dispatch, and
        // that result is returned.
        if (touchListener != null) {
            touchListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared unmasked, so secondary-pointer down and up actions match no case
        // and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (touchListener != null) {
                    touchListener.onDown(this, downRawX, downRawY);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float xSlop = Math.abs(event.getRawX() - downRawX);
                float ySlop = Math.abs(event.getRawY() - downRawY);
                // Either axis alone can pass the slop; e.g. with slop 8, moving 10 px right and 0
                // px down counts as a drag. A finger dragged out and brought back within slop
                // sends no move.
                if (xSlop > touchSlop || ySlop > touchSlop) {
                    if (touchListener != null) {
                        int centerX = getWidth() / 2;
                        int centerY = getHeight() / 2;
                        // Offsets the finger by half the view's size so the view's center lands
                        // under it; e.g. width 100 and rawX 300 give newX 250.
                        float newX = event.getRawX() - centerX;
                        float newY = event.getRawY() - centerY;
                        touchListener.onMove(this, newX, newY);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so a cancelled gesture that stayed within slop
            // still reports onTap.
            case MotionEvent.ACTION_CANCEL: {
                float xSlop = Math.abs(event.getRawX() - downRawX);
                float ySlop = Math.abs(event.getRawY() - downRawY);
                if (xSlop > touchSlop || ySlop > touchSlop) {
                    if (touchListener != null) {
                        int centerX = getWidth() / 2;
                        int centerY = getHeight() / 2;
                        float newX = event.getRawX() - centerX;
                        float newY = event.getRawY() - centerY;
                        touchListener.onRelease(this, newX, newY);
                    }
                } else {
                    if (touchListener != null) {
                        touchListener.onTap(this);
                    }
                }
                break;
            }
        }

        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public interface TouchListener {
        void onKeyEvent(KeyEvent event);

        void onDown(View view, float x, float y);

        void onMove(View view, float x, float y);

        void onRelease(View view, float x, float y);

        /**
         * 点击事件，而不是滑动事件
         */
        void onTap(View view);
    }
}
