/*
 * Turns two-finger touch input into rotation steps. A pointer going down or up with two pointers
 * stores the slope between pointers 0 and 1 as the baseline. Each move with more than one pointer
 * reports the angle change from that baseline and the pointers' midpoint, then makes the new slope
 * the baseline.
 */
package com.renlaro.app.imagepicker.internal.ui.widget.imagezoom;

import android.view.MotionEvent;

public class RotationDetector {
    private static final int ROTATE_LIMIT = 120;
    private float lastSlope;
    private float currentSlope;
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;
    private RotateListener listener;

    public RotationDetector(RotateListener gestureListener) {
        this.listener = gestureListener;
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (motionEvent.getPointerCount() > 1) {
                    this.currentSlope = calculateSlope(motionEvent);
                    // Each angle is the arctangent of its slope, so a slope change from 0 to 1
                    // gives 45 minus 0, a 45-degree step.
                    double degrees = Math.toDegrees(Math.atan((double) this.currentSlope)) - Math.toDegrees(Math.atan((double) this.lastSlope));
                    // ignore sudden jumps, e.g. when the line passes through vertical
                    if (Math.abs(degrees) <= 120.0d) {
                        this.listener.onRotate((float) degrees, (this.secondX + this.firstX) / 2.0f, (this.secondY + this.firstY) / 2.0f);
                    }
                    // Updated even after an ignored jump, so the next step starts from the current
                    // line.
                    this.lastSlope = this.currentSlope;
                    return;
                }
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (motionEvent.getPointerCount() == 2) {
                    this.lastSlope = calculateSlope(motionEvent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private float calculateSlope(MotionEvent motionEvent) {
        this.firstX = motionEvent.getX(0);
        this.firstY = motionEvent.getY(0);
        this.secondX = motionEvent.getX(1);
        this.secondY = motionEvent.getY(1);
        // Also saves the coordinates that the midpoint reads. Equal x values give an infinite
        // slope, which atan maps to plus or minus 90 degrees.
        return (this.secondY - this.firstY) / (this.secondX - this.firstX);
    }
}
