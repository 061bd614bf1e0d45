/*
 * Moves a view by rewriting its left and top margins as one finger drags it, reports a short,
 * still tap as a click, and tracks the finger span of a two-finger gesture. The owner passes touch
 * events into onTouchEvent and must call setEnabled(true) first, because the helper starts
 * disabled and ignores every event until then. A mode field carries the gesture from one event to
 * the next: moves switch it to dragging, a second pointer switches it to scaling, and an up or a
 * pointer going up resets it to idle. The view's layout params must be MarginLayoutParams, and
 * setBounds supplies the margin limits.
 */
package com.renlaro.app.libraries.channel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * view位置拖动移动
 */

public class DraggableViewHelper {

    private static final String tag = "btw";

    private final View view;

    /**
     * Distance from the view's left and top edges to the finger in raw screen coordinates, taken
     * at down so the view keeps the same grab point while it moves.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Down position in the view's own coordinates; the up handler compares against it to tell a
     * click from a move.
     */
    private int downX;
    private int downY;

    private int mode = DragState.IDLE;
    private boolean enabled = false;
    /**
     * Move events since the last down; dragging needs more than three, so the first few moves
     * never shift the view.
     */
    private int moveCount;

    /**
     * Limits set by setBounds, used by the move step; all four stay 0 until it is called.
     */
    private int maxRight;
    private int maxBottom;
    private int minLeft;
    private int minTop;

    /**
     * Raw coordinates of the previous event; each drag step places the view from these and then
     * replaces them with the current event's.
     */
    private int lastRawX;
    private int lastRawY;

    private DragListener dragCallback;
    private ScaleListener pinchCallback;
    private View.OnClickListener clickListener;
    /**
     * Finger span when scaling started, rebased whenever the span changes by more than 5 px.
     */
    private float startDistance;
    private float currentDistance;

    public DraggableViewHelper(View view) {
        this.view = view;
    }

    public void setDragCallback(DragListener dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setPinchCallback(ScaleListener pinchCallback) {
        this.pinchCallback = pinchCallback;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBounds(int minLeft, int minTop, int maxRight, int maxBottom) {
        this.maxRight = maxRight;
        this.maxBottom = maxBottom;
        this.minLeft = minLeft;
        this.minTop = minTop;
    }

    public void onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return;
        }

        // Masking strips the pointer index bits, so a pointer down or up for any pointer index
        // reaches its case.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        switch (actionMasked) {

            // 按下
            case MotionEvent.ACTION_DOWN: {
                moveCount = 0;
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Example: a finger at raw x 300 on a view whose left is 100 gives offsetX 200, so
                // a later raw x of 350 places left at 150.
                offsetX = lastRawX - view.getLeft();
                offsetY = lastRawY - view.getTop();
                if (dragCallback != null) {
                    dragCallback.onDragEnd(view);
                }
                // Raised above its siblings so the dragged view draws on top of them.
                this.view.bringToFront();
            }
            break;

            // 抬起
            case MotionEvent.ACTION_UP: {
                // Counts as a click when the touch lasts under 250 ms and moves less than 5 px.
                if (event.getEventTime() - event.getDownTime() < 250
                        && Math.abs(event.getX() - downX) < 5
                        && Math.abs(event.getY() - downY) < 5) {
                    // 点击
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
                // A finished drag hands the up event to the drag callback and returns after
                // resetting the mode.
                if (mode == DragState.DRAGGING) {
                    if (dragCallback != null) {
                        dragCallback.onDrag(view, event);
                    }
                    mode = DragState.IDLE;
                    return;
                }
                mode = DragState.IDLE;
                break;
            }

            // 移动
            case MotionEvent.ACTION_MOVE: {

                moveCount++;
                // Needs a single pointer and more than three moves, so the fourth ACTION_MOVE
                // after a down is the first that can start a drag.
                if (event.getPointerCount() == 1 && moveCount > 3) {
                    mode = DragState.DRAGGING;
                }

                if (mode == DragState.DRAGGING) {
                    int left = lastRawX - offsetX;
                    int right = lastRawX + view.getWidth() - offsetX;
                    int top = lastRawY - offsetY;
                    int bottom = lastRawY - offsetY + view.getHeight();

                    // 避免超出屏幕
                    if (left <= minLeft) {
                        left = minLeft;
                        right = view.getWidth();
                    }
                    // Example: with maxRight 1000 and width 200, a right of 1100 becomes 1000 and
                    // left becomes 800.
                    if (right >= maxRight) {
                        right = maxRight;
                        left = right - view.getWidth();
                    }
                    if (top <= minTop) {
                        top = minTop;
                        bottom = view.getHeight();
                    }
                    if (bottom >= maxBottom) {
                        bottom = maxBottom;
                        top = bottom - view.getHeight();
                    }

                    LogFacade.debugObject(tag, "left = " + left + "  ,  " + right + "  ,  " + top + "  ,  " + bottom);
                    // The cast throws ClassCastException if the view's layout params are not
                    // margin params.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    // Setting the params back requests a new layout, which applies the changed
                    // margins.
                    view.setLayoutParams(layoutParams);

                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                } else if (mode == DragState.POINTER_SCALING) {
                    currentDistance = getFingerDistance(event);
                    if (Math.abs(currentDistance - startDistance) > 5) {
                        float ratio = currentDistance / startDistance;
                        startDistance = currentDistance;
                    }
                }
                break;

            }

            // 第二个按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts scaling; a third pointer going down leaves the
                // mode unchanged.
                if (event.getPointerCount() == 2) {
                    mode = DragState.POINTER_SCALING;
                    startDistance = getFingerDistance(event);
                    if (pinchCallback != null) {
                        pinchCallback.onScaleStart(view);
                    }
                }
                break;

            // 第二个抬起
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == DragState.POINTER_SCALING) {
                    if (pinchCallback != null) {
                        pinchCallback.onScaleEnd(view);
                    }
                }
                // Any pointer lifting resets the mode to idle, whether or not scaling had started.
                mode = DragState.IDLE;
                break;

        }
    }

    /**
     * Straight-line distance between the first two pointers, read only while at least two are
     * down; points (0,0) and (30,40) give 50.
     */
    private float getFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private class DragState {

        public final static int IDLE = 0;
        public final static int DRAGGING = 1;
        public final static int POINTER_SCALING = 2;
    }

}
