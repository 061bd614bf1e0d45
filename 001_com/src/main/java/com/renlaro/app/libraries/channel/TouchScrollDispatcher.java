/*
 * Converts one-finger drags into joystick-style scroll output. Each move reports the offset from
 * an anchor, clamped to scaledTouchSlop and scaled to a ratio in -1..1, plus an angle, a distance
 * percent and a direction index from GeometryUtils. All state is static, so every caller shares
 * one gesture at a time. A Handler posts a stop 100 ms after the last move, and a second finger or
 * the end of the gesture also sends an all-zero onMove.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

public class TouchScrollDispatcher {

    private static int scrollX, scrollY;
    private static boolean isScrolling, isFingerDown;
    private static float lastRawX, lastRawY, anchorX, anchorY;
    private static int rawX, rawY;
    private static Handler handler;
    /**
     * Clamp distance in pixels. It starts at 4 dp, the same value setScrollSpeed gives for 0
     * percent.
     */
    private static float scaledTouchSlop = DensityUtil.dpToPx(AppContext.getInstance().getContext(), 4.0f);
    private static boolean useDampedScroll = false; // 是否需要增加滑动的阻尼效果

    public static void dispatchScrollEvent(MotionEvent event, final MoveListener moveListener) {

        // Created lazily on the calling thread's looper; resetScroll drops it so that the next
        // call rebuilds it.
        if (handler == null) {
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Message 0 is the idle timer. If no move reschedules it within 100 ms, the
                    // listener gets zeros and the anchor moves to the last position, so resumed
                    // movement starts from rest.
                    if (msg.what == 0) {
                        ((MoveListener) msg.obj).onMove(0, 0, 0, 0, 0);

                        anchorX = lastRawX;
                        anchorY = lastRawY;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // While a second finger is down, moves report only zeros.
                isFingerDown = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isFingerDown = false;
                break;
            case MotionEvent.ACTION_DOWN:
                anchorX = event.getX();
                anchorY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                // Only a gesture that produced scroll output resets the state and sends a final
                // zero.
                if (isScrolling) {
                    handler.removeMessages(0);

                    isFingerDown = false;
                    isScrolling = false;
                    anchorX = anchorY = 0;
                    rawX = rawY = 0;
                    lastRawX = lastRawY = 0;

                    moveListener.onMove(0, 0, 0, 0, 0);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // 双指冲突只触发双指的事件，不再重新计算方向
                if (!isFingerDown) {
                    // Coordinates are truncated to ints. A 0 in lastRawX or lastRawY means there
                    // is no earlier sample, so a real 0 coordinate is treated the same way.
                    rawX = (int) event.getX();
                    rawY = (int) event.getY();
                    isScrolling = true;

                    // Damped mode keeps the anchor until the finger reverses along an axis; for Y
                    // it re-anchors only when the vertical offset outweighs the horizontal one.
                    if (useDampedScroll) {
                        /**
                         * 用来重置底点的！！！
                         * 防止操作，出现向下和向左时，突然往回拖动的情况
                         */
                        if (lastRawX != 0
                                && ((rawX - lastRawX < 0) != (lastRawX - anchorX < 0))) {
                            anchorX = lastRawX;
                        }

                        if ((lastRawY != 0)
                                && ((rawY - lastRawY < 0) != (lastRawY - anchorY < 0))) {
                            //滑动方向发生了改变，纵向偏移大于横向偏移时才重置底点
                            if (Math.abs(rawX - anchorX) < Math.abs(rawY - anchorY)) {
                                anchorY = lastRawY;
                            }
                        }
                    } else {
                        // Undamped mode re-anchors on the previous sample, so the offset is just
                        // the last step.
                        if (lastRawX != 0) {
                            anchorX = lastRawX;
                        }
                        if (lastRawY != 0) {
                            anchorY = lastRawY;
                        }
                    }

                    // The offset is clamped to ±scaledTouchSlop. With a slop of 10, an offset of
                    // 25 gives 10 and -3 stays -3; the ratios below then become 1.0 and -0.3.
                    float _x = Math.abs(rawX - anchorX) > scaledTouchSlop ? rawX - anchorX > 0 ? scaledTouchSlop : -1 * scaledTouchSlop : rawX - anchorX;
                    float _y = Math.abs(rawY - anchorY) > scaledTouchSlop ? rawY - anchorY > 0 ? scaledTouchSlop : -1 * scaledTouchSlop : rawY - anchorY;
                    scrollX = GeometryUtils.getDirectionAngle(rawX, rawY, anchorX, anchorY, scrollX);
                    scrollY = GeometryUtils.getDistancePercent((int) _x, (int) _y, (double) anchorX, (double) anchorY, (int) scaledTouchSlop);

                    final float xRatio = _x / scaledTouchSlop;
                    final float yRatio = _y / scaledTouchSlop;
                    int direction = GeometryUtils.getDirectionIndex(scrollX);
                    moveListener.onMove(xRatio, yRatio, scrollX, scrollY, direction);

                    // In damped mode, a near-full vertical push skips the idle timer, so the
                    // output holds until the next move or lift.
                    if (Math.abs(yRatio) > 0.9f && useDampedScroll) {
                        handler.removeMessages(0);
                        break;
                    }

                    // Otherwise, every move restarts the 100 ms idle timer.
                    handler.removeMessages(0);
                    handler.sendMessageDelayed(handler.obtainMessage(0, moveListener), 100);
                } else {
                    handler.removeMessages(0);
                    moveListener.onMove(0, 0, 0, 0, 0);
                }

                // Updated after both branches. During two-finger moves rawX and rawY do not
                // change, so these keep the last one-finger position.
                lastRawX = rawX;
                lastRawY = rawY;

                break;
            default:
                break;
        }
    }

    /**
     * Clears the position state and the idle timer, and drops the handler.
     */
    public static void resetScroll() {
        isScrolling = false;

        anchorX = anchorY = 0;
        rawX = rawY = 0;
        lastRawX = lastRawY = 0;

        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler = null;
        }
    }

    /**
     * A higher percent means a smaller slop, so the ratios reach 1 with less movement. Undamped, 0
     * % gives 4 dp, 50 % gives 4 × 75 / 100 = 3 dp and 100 % gives 2 dp.
     */
    public static void setScrollSpeed(int percent) {
        /**
         * 实际协议根据手机屏幕像素计算的，用户设置是一个百分比，所以，在这里，需要讲百分比转换到实际值
         */
        float ptt = (useDampedScroll ? 80 : 4) * (100f - (percent / 2f)) / 100f;

        scaledTouchSlop = DensityUtil.dpToPx(AppContext.getInstance().getContext(), ptt);
    }
}
