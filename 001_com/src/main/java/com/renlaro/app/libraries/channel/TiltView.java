/*
 * Moves an enlarged view with device tilt and touch drags. The view is grown by shiftRange on each
 * side and placed at (-shiftRange, -shiftRange), so any offset within ±shiftRange keeps its
 * original bounds covered. onTilt adds scaled tilt to a clamped offset; during a drag the finger
 * position is shown instead, and tilt only updates the stored offset, which the view returns to
 * when the drag ends.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class TiltView implements TiltSensor.TiltListener {

    public static final float DEFAULT_SENSITIVITY = 0.01f;

    private TiltSensor tiltSensor;
    private int shiftRange;
    private float sensitivity = DEFAULT_SENSITIVITY;
    private float offsetX;
    private float offsetY;
    private View targetView;
    float downX;

    float downY;

    float moveX;
    float moveY;
    /**
     * True from ACTION_DOWN until up, cancel or outside; while true, onTilt updates offsetX and
     * offsetY without moving the view.
     */
    boolean dragging = false;
    float deltaX;
    float deltaY;
    private ViewGroup.LayoutParams layoutParams;
    private int viewWidth;
    private int viewHeight;

    public TiltView(Context context, View view) {
        // Takes the shift range from the image_shift dimension.
        this(context, view, context.getResources().getDimensionPixelSize(R.dimen.image_shift));
    }

    public TiltView(Context context, final View view, int imageShiftRange) {
        shiftRange = imageShiftRange;
        tiltSensor = new TiltSensor(context);
        tiltSensor.setTiltListener(this);
        /*
          Configure image view:
          - set size
          - shift to the center of view
        */
        targetView = view;
        targetView.setX(-shiftRange);
        targetView.setY(-shiftRange);
        layoutParams = targetView.getLayoutParams();
        viewWidth = targetView.getWidth();
        viewHeight = targetView.getHeight();

        // Width and height are 0 before the first layout, so resizing waits for a layout pass; the
        // listener removes itself so it runs once.
        if (viewWidth > 0 && viewHeight > 0) {
            updateLayout();
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewWidth = view.getWidth();
                    viewHeight = view.getHeight();
                    updateLayout();
                }
            });
        }
    }

    void updateLayout() {
        // For a portrait view the range becomes half the height excess: 400×600 gives 100 and a
        // 600×800 view; other shapes keep the given range.
        if (viewWidth < viewHeight) {
            shiftRange = (viewHeight - viewWidth) / 2;
            targetView.setX(-shiftRange);
            targetView.setY(-shiftRange);
        }

        layoutParams.width = viewWidth + shiftRange * 2;
        layoutParams.height = viewHeight + shiftRange * 2;
        targetView.setLayoutParams(layoutParams);
    }

    public void startTilt() {
        tiltSensor.start();
    }

    public void stopTilt() {
        tiltSensor.stop();
    }

    public void setSensitivity(float newSensitivity) {
        sensitivity = newSensitivity;
    }

    @Override
    public void onTilt(float tiltX, float tiltY) {
        // With range 40 and the default 0.01, a tilt of 5 adds 2 pixels; the total is then clamped
        // to ±range.
        offsetX += tiltX * shiftRange * sensitivity;
        offsetY += tiltY * shiftRange * sensitivity;
        if (Math.abs(offsetX) > shiftRange) {
            offsetX = (offsetX < 0) ? -shiftRange : shiftRange;
        }
        if (Math.abs(offsetY) > shiftRange) {
            offsetY = (offsetY < 0) ? -shiftRange : shiftRange;
        }

        if (!dragging) {
            // The cast truncates toward zero, so an offset of -2.7 places the view at -2 -
            // shiftRange.
            targetView.setX((int) offsetX - shiftRange);
            targetView.setY((int) offsetY - shiftRange);
        }
    }

    /**
     * Returns false for every action, so the event is never reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX(0);
                downY = event.getY(0);
                moveX = event.getX(0);
                moveY = event.getY(0);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX(0);
                moveY = event.getY(0);
                // Drag offset is measured from the down point, clamped to ±shiftRange, and
                // replaces the tilt offset until the drag ends.
                deltaX = moveX - downX;
                deltaY = moveY - downY;
                if (Math.abs(deltaX) > shiftRange) {
                    deltaX = (deltaX < 0) ? -shiftRange : shiftRange;
                }
                if (Math.abs(deltaY) > shiftRange) {
                    deltaY = (deltaY < 0) ? -shiftRange : shiftRange;
                }
                targetView.setX(deltaX - shiftRange);
                targetView.setY(deltaY - shiftRange);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // Up, cancel and outside all end the drag, returning the view to the clamped tilt
            // offset.
            case MotionEvent.ACTION_UP:
                targetView.setX((int) offsetX - shiftRange);
                targetView.setY((int) offsetY - shiftRange);
                dragging = false;
                break;
        }
        return false;
    }
}
