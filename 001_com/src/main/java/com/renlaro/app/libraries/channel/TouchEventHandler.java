/*
 * Turns finger gestures on a TouchView into virtual mouse events: cursor moves and left or right
 * button presses, reported through TouchCallback. onTouchEvent keeps up to three pointers in fixed
 * slots and judges how soon extra fingers land after the first one (50 ms) to choose among a left
 * press, a two-finger right button and a three-finger middle button. Presses are delayed through a
 * Handler whose messages are cancelled when the gesture changes; handleDelayedMessage fires the
 * ones that survive. The cursor is clamped to the view and shifted by the view offset and by notch
 * or immersive padding before it reaches the callback, and the view's radius, color and trail
 * mirror each press.
 */
package com.renlaro.app.libraries.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.renlaro.handle.view.TouchView;

public class TouchEventHandler {

    // 虚拟鼠标模式
    public static final int MODE_ABSOLUTE = 0;

    public static final int MODE_RELATIVE = 1;

    /**
     * Button codes passed to TouchCallback.onButtonChange; notifyLeft* sends LEFT_BUTTON and
     * notifyRight* sends RIGHT_BUTTON.
     */
    public static final int LEFT_BUTTON = 0;

    public static final int MIDDLE_BUTTON = 1;

    public static final int RIGHT_BUTTON = 2;

    /**
     * Marks an empty pointer slot. Android pointer ids are never negative, so -1 cannot clash with
     * a real id.
     */
    private static final int NO_POINTER = -1;

    // 点击事件阈值
    private static final int TAP_TIMEOUT_MS = 50;

    // 长按阈值，区分左键和右键
    private static final int DOWN_DELAY_MS = 40;

    /**
     * Delay before a two- or three-finger press is reported, which gives later fingers and early
     * movement time to cancel it.
     */
    private static final int POINTER_DOWN_DELAY_MS = 20;

    private static final int POINTER_UP_DELAY_MS = 20;

    /**
     * The what codes of the delayed press messages; each cancel* method removes one of them from
     * the handler queue.
     */
    private static final int MSG_LEFT_DOWN = 0;

    private static final int MSG_RIGHT_DOWN = 1;

    private static final int MSG_MIDDLE_DOWN = 2;

    /**
     * Pointer slots, filled in order by addPointer. A fourth simultaneous finger finds no free
     * slot and is ignored.
     */
    private int primaryPointerId = NO_POINTER;

    private int secondaryPointerId = NO_POINTER;

    private int tertiaryPointerId = NO_POINTER;

    /**
     * Previous Y of the primary finger. Together with lastX it gives per-event deltas, while downX
     * and downY give the total displacement used for the slop test.
     */
    private float primaryPrevY;

    /**
     * Secondary finger position at its pointer-down. It stays fixed, so the move test measures
     * total displacement against touchSlop.
     */
    private float secondaryPrevX;

    private float secondaryPrevY;

    /**
     * Secondary finger position at the previous move, used for the per-event deltas that drive a
     * right-button drag.
     */
    private float secondaryLastX;

    private float secondaryLastY;

    private float tertiaryPrevX;

    private float tertiaryPrevY;

    private boolean pointerTracking;

    /**
     * Becomes false once the primary finger lifts. From then on, pointer-down, pointer-up and move
     * events are ignored until the next ACTION_DOWN resets it.
     */
    private boolean pointerValid = true;

    /**
     * Latches when the primary finger passes touchSlop after the tap window; only then does that
     * finger move the cursor.
     */
    private boolean firstMoved;

    private boolean secondMoved;

    private boolean thirdMoved;

    private boolean leftPressed;

    /**
     * Set by handleDelayedMessage when a delayed right or middle press actually fires. The up path
     * sends the matching release only when its flag is set.
     */
    private boolean rightLongPressFired;

    private boolean middleLongPressFired;

    /**
     * Event time of ACTION_DOWN. Later events compare against it to decide whether they fall
     * inside the 50 ms tap window.
     */
    private long downTime;

    /**
     * Set when a second (or third) finger lands inside the tap window. While either flag is set,
     * the primary finger does not move the cursor and pointer events send no left press.
     */
    private boolean twoPointerDrag;

    private boolean threePointerDrag;

    /**
     * When true, the cursor moves by deltas and ACTION_DOWN schedules no delayed left press. When
     * false, moveCursor snaps the cursor to the finger.
     */
    private boolean moveEnabled;

    /**
     * In relative mode, left down and up come from the delayed message and from ACTION_UP.
     * Otherwise they come from the pointer-down and pointer-up of a later finger.
     */
    private boolean relativeMode;

    private TouchCallback callback;

    // 震动
    private Vibrator vibrator;

    private Context context;

    // 获取屏幕方向以适配刘海屏
    private Display display;

    // 动态设置半径和颜色及动画
    private TouchView touchView;

    // 手机屏幕宽高
    private int screenWidth;

    /**
     * Set only by attachHandler and read by adjustForScreen as the usable height, so attachHandler
     * must run before immersive-mode coordinates are meaningful.
     */
    private int screenHeight;

    // 鼠标坐标
    private float cursorX;

    private float cursorY;

    // 判定滑动阈值
    private int touchSlop;

    /**
     * First-finger position at ACTION_DOWN, the base for the slop test on the primary pointer.
     */
    private float downX;

    private float downY;

    private float lastX;

    /**
     * Default handler, bound to the looper of the thread that constructs this object;
     * attachHandler replaces it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleDelayedMessage(msg);
        }
    };

    /**
     * The context, touch slop, vibrator and display all come from the view's context and are read
     * once here.
     */
    public TouchEventHandler(@android.support.annotation.NonNull TouchView touchView) {
        this.context = touchView.getContext();
        this.touchView = touchView;
        initFromView();
    }

    private void initFromView() {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }
    }

    /**
     * Removes a pending delayed press of that button so it never fires; a press that has already
     * fired is not undone.
     */
    private void cancelLeftLongPress() {
        handler.removeMessages(MSG_LEFT_DOWN);
    }

    private void cancelRightLongPress() {
        handler.removeMessages(MSG_RIGHT_DOWN);
    }

    private void cancelMiddleLongPress() {
        handler.removeMessages(MSG_MIDDLE_DOWN);
    }

    public boolean isMoveEnabled() {
        return moveEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    public void setRelativeMode(boolean relativeMode) {
        this.relativeMode = relativeMode;
    }

    public boolean isRelativeMode() {
        return relativeMode;
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Call with each event of the view's touch stream, in order, because ACTION_DOWN resets the
     * gesture state that every other case reads.
     */
    public void onTouchEvent(MotionEvent event) {

        final int maskedAction = event.getActionMasked();
        long offset;
        switch (maskedAction) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!pointerValid) return;
                int idx = event.getActionIndex();
                int fingerId = event.getPointerId(idx);
                final int pointIndex = event.findPointerIndex(fingerId);
                final float pointX = event.getX(pointIndex);
                final float pointY = event.getY(pointIndex);

                // Time since the first finger went down. Below TAP_TIMEOUT_MS the new finger is
                // part of a multi-finger tap; above it, it counts as a left press. For example, a
                // second finger 30 ms after down schedules a right press, while one 200 ms after
                // down sends left down in absolute mode.
                offset = event.getEventTime() - downTime;
                boolean inTime = offset < (TAP_TIMEOUT_MS);

                addPointer(fingerId);
                logDebug("TEST###", "point down pointId:" + fingerId + " x:" + pointX + " y:" + pointY + " in time:" + inTime
                        + " pointCount:" + countActivePointers());

                // The slot check confirms the new finger took the secondary slot. The pending left
                // press is cancelled because two early fingers mean the right button.
                if (inTime && countActivePointers() == 2 && isValidPointer(secondaryPointerId)) {
                    // 2指滑动，鼠标右键
                    secondaryPrevX = pointX;
                    secondaryPrevY = pointY;
                    secondaryLastX = pointX;
                    secondaryLastY = pointY;
                    twoPointerDrag = true;
                    cancelLeftLongPress();
                    handler.sendEmptyMessageDelayed(MSG_RIGHT_DOWN, POINTER_DOWN_DELAY_MS);
                }

                // A third early finger switches to the middle button. A right press that already
                // fired is released first so the right button is not left held, and pending left
                // and right presses are dropped.
                if (inTime && countActivePointers() == 3 && isValidPointer(tertiaryPointerId)) {
                    // 3指滑动，鼠标中键
                    tertiaryPrevX = pointX;
                    tertiaryPrevY = pointY;
                    threePointerDrag = true;
                    if (twoPointerDrag && rightLongPressFired) {
                        notifyRightUp();
                    }
                    twoPointerDrag = false;
                    cancelLeftLongPress();
                    cancelRightLongPress();
                    handler.sendEmptyMessageDelayed(MSG_MIDDLE_DOWN, POINTER_DOWN_DELAY_MS);
                }

                // A late extra finger presses left at the current cursor. The primary finger keeps
                // moving the cursor while the press is held, which produces a drag.
                if (!inTime && !threePointerDrag && !twoPointerDrag && !relativeMode) {
                    // 鼠标左键
                    notifyLeftDown(event);
                    leftPressed = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (!pointerValid) return;
                int idx = event.getActionIndex();
                int fingerId = event.getPointerId(idx);
                int pointIndex = event.findPointerIndex(fingerId);
                float pointX = event.getX(pointIndex);
                float pointY = event.getY(pointIndex);

                offset = event.getEventTime() - downTime;
                boolean inTime = offset < (TAP_TIMEOUT_MS);
                // Lifting a late non-primary finger releases the left press it made. The primary
                // finger is excluded because its lift is handled below.
                if (!inTime && !threePointerDrag && !twoPointerDrag && fingerId != primaryPointerId) {
                    // 松开左键
                    if (!relativeMode) {
                        notifyLeftUp(event);
                        leftPressed = false;
                    }
                }
                removePointer(fingerId);

                // Once the primary slot is empty, the gesture stops accepting pointer events, and
                // any left press still held is released.
                pointerValid = isPrimaryPointerActive();
                if (!pointerValid && leftPressed) {
                    // 没有指针了，松开左键
                    if (!relativeMode) {
                        notifyLeftUp(event);
                    }
                }
                logDebug("TEST###", "point up pointId:" + fingerId + " x:" + pointX + " y:" + pointY + " in time:" + inTime + " valid:" + pointerValid);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Clears the slots, the flags and any pending right or middle press before the new
                // first finger is recorded.
                resetState();
                downTime = event.getEventTime();

                downX = event.getX();
                downY = event.getY();

                lastX = downX;
                primaryPrevY = downY;
                // The slot is filled directly rather than through addPointer, since resetState has
                // just emptied all three slots.
                primaryPointerId = event.getPointerId(event.getActionIndex());

                logDebug("TEST###", "down pointId:" + primaryPointerId + " x:" + downX + " y:" + downY);

                // 首指按下事件延时 40ms 处理，保证光标在位置上才进行点击事件
                if (!moveEnabled) {
                    // The event is copied because the framework may reuse the original before the
                    // message runs 40 ms later; handleDelayedMessage reads the copy's coordinates.
                    MotionEvent eventCopy = MotionEvent.obtain(event);
                    final Message msg = Message.obtain(handler, MSG_LEFT_DOWN, eventCopy);
                    handler.sendMessageDelayed(msg, DOWN_DELAY_MS);
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                float upY = event.getY();

                logDebug("TEST###", "up pointId:" + event.getPointerId(event.getActionIndex()) + " x:" + upX + " y:" + upY);
                logDebug("TEST###", "up firstMove:" + firstMoved + " secondMove:" + secondMoved + " thirdMove:" + thirdMoved);

                // Releases whichever multi-finger button actually fired, then stops so that no
                // left release follows.
                if (twoPointerDrag && rightLongPressFired) {
                    notifyRightUp();
                    break;
                }
                if (threePointerDrag && middleLongPressFired) {
                    notifyMiddleUp();
                    break;
                }
                // In absolute mode, left presses are released by pointer-up events, so nothing
                // more is done here.
                if (!relativeMode) {
                    break;
                }

                // A relative-mode tap that ends before the 40 ms delay still produces a click: the
                // pending press is sent now at the lift point, and its message is removed so it
                // does not fire twice.
                if (!leftPressed && handler.hasMessages(MSG_LEFT_DOWN)) {
                    // 还没有触发左键
                    cursorX = event.getX();
                    cursorY = event.getY();
                    notifyLeftDown(event);
                    cancelLeftLongPress();
                }

                // Very short gestures get a delayed release. For example, a lift at 30 ms is under
                // 80 ms, so left up is posted 80 ms later instead of arriving right after the
                // down; longer gestures release at once.
                offset = event.getEventTime() - downTime;
                if (offset < DOWN_DELAY_MS * 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyLeftUp(event);
                        }
                    }, DOWN_DELAY_MS * 2);
                } else {
                    notifyLeftUp(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!pointerValid) return;

                float pointX, pointY;

                // Moves in the first 50 ms still update positions but cannot start a drag, which
                // leaves time for more fingers to land.
                boolean tap = event.getEventTime() - downTime < (TAP_TIMEOUT_MS);

                logDebug("TEST###", "move " + primaryPointerId + " " + secondaryPointerId + " " + tertiaryPointerId);

                if (isValidPointer(primaryPointerId)) {
                    int idx = event.findPointerIndex(primaryPointerId);
                    if (idx != -1) {

                        pointX = event.getX(idx);
                        pointY = event.getY(idx);

                        float signedDeltaX = pointX - downX;
                        float signedDeltaY = pointY - downY;

                        // Per-event deltas use the previous sample, which is updated even before
                        // the drag starts, so the cursor does not jump by the whole slop distance
                        // when firstMoved latches.
                        float deltaX = pointX - lastX;
                        float deltaY = pointY - primaryPrevY;
                        lastX = pointX;
                        primaryPrevY = pointY;

                        // Counts as a move once the finger passes touchSlop on either axis from
                        // the down point. For example, with a slop of 8, a 10 px horizontal shift
                        // qualifies.
                        boolean move = Math.abs(signedDeltaX) > touchSlop || Math.abs(signedDeltaY) > touchSlop;

                        if (move && !firstMoved && !tap && !threePointerDrag && !twoPointerDrag) {
                            firstMoved = true;
                        }

                        if (firstMoved && !tap && !threePointerDrag && !twoPointerDrag) {
                            moveCursorRelative(event, deltaX, deltaY, false);
                        }

                        logDebug("TEST###", "move pointId:" + primaryPointerId + " x:" + pointX + " y:" + pointY + " move:" + move);
                    }
                }

                // Early movement of the second finger cancels pending presses, so a two-finger
                // swipe inside the tap window never becomes a click. Later movement beyond the
                // slop drags the cursor.
                if (isValidPointer(secondaryPointerId)) {
                    int idx = event.findPointerIndex(secondaryPointerId);
                    if (idx != -1) {
                        pointX = event.getX(idx);
                        pointY = event.getY(idx);

                        float signedDeltaX = pointX - secondaryPrevX;
                        float signedDeltaY = pointY - secondaryPrevY;

                        float deltaX = pointX - secondaryLastX;
                        float deltaY = pointY - secondaryLastY;
                        secondaryLastX = pointX;
                        secondaryLastY = pointY;

                        boolean move = Math.abs(signedDeltaX) > touchSlop || Math.abs(signedDeltaY) > touchSlop;

                        if (move && !secondMoved && tap) {
                            secondMoved = true;
                            // 第二指开始移动时，清空对应的按键任务
                            cancelRightLongPress();
                            cancelMiddleLongPress();
                        }

                        // Passing right=true makes moveCursor add the delta even when moveEnabled
                        // is false.
                        if (twoPointerDrag && !tap && move) {
                            moveCursorRelative(event, deltaX, deltaY, true);
                        }

                        logDebug("TEST###", "move pointId:" + secondaryPointerId + " x:" + pointX + " y:" + pointY + " move:" + move);
                    }
                }

                // The third finger only cancels pending presses on early movement; it never moves
                // the cursor.
                if (isValidPointer(tertiaryPointerId)) {
                    int idx = event.findPointerIndex(tertiaryPointerId);
                    if (idx != -1) {
                        pointX = event.getX(idx);
                        pointY = event.getY(idx);

                        float signedDeltaX = pointX - tertiaryPrevX;
                        float signedDeltaY = pointY - tertiaryPrevY;

                        boolean move = Math.abs(signedDeltaX) > touchSlop || Math.abs(signedDeltaY) > touchSlop;
                        // 第三指开始移动时，清空对应的按键任务
                        if (move && !thirdMoved && tap) {
                            thirdMoved = true;
                            cancelRightLongPress();
                            cancelMiddleLongPress();
                        }

                        logDebug("TEST###", "move pointId:" + tertiaryPointerId + " x:" + pointX + " y:" + pointY + " move:" + move);
                    }
                }
                break;
            }
        }
    }

    /**
     * Grows the touch marker, vibrates for 100 ms and reports a left press at the cursor in window
     * coordinates. The cursor must already be in place, which is why ACTION_DOWN delays the press.
     */
    private void notifyLeftDown(MotionEvent event) {
        touchView.setRadius(100);
        vibrator.vibrate(100);
        if (callback != null) {
            float[] point = toWindowCoords(cursorX, cursorY);
            logDebug("TEST####", "onLeftDown x:" + point[0] + " y:" + point[1]);
            callback.onButtonChange(point[0], point[1], LEFT_BUTTON, KeyEvent.ACTION_DOWN);
        }
    }

    /**
     * Shrinks the marker back to radius 20 and reports the release at the current cursor.
     */
    private void notifyLeftUp(MotionEvent event) {
        touchView.setRadius(20);
        if (callback != null) {
            float[] point = toWindowCoords(cursorX, cursorY);
            logDebug("TEST####", "onLeftUp x:" + point[0] + " y:" + point[1]);
            callback.onButtonChange(point[0], point[1], LEFT_BUTTON, KeyEvent.ACTION_UP);
        }
    }

    /**
     * Right presses also turn the marker red; notifyRightUp turns it green and shrinks it again.
     */
    private void notifyRightDown() {
        touchView.setRadius(100);
        touchView.setPaintColor(Color.RED);
        vibrator.vibrate(100);
        if (callback != null) {
            float[] point = toWindowCoords(cursorX, cursorY);
            logDebug("TEST####", "onRightDown x:" + point[0] + " y:" + point[1]);
            callback.onButtonChange(point[0], point[1], RIGHT_BUTTON, KeyEvent.ACTION_DOWN);
        }
    }

    private void notifyRightUp() {
        touchView.setRadius(20);
        touchView.setPaintColor(Color.GREEN);
        if (callback != null) {
            float[] point = toWindowCoords(cursorX, cursorY);
            logDebug("TEST####", "onRightUp x:" + point[0] + " y:" + point[1]);
            callback.onButtonChange(point[0], point[1], RIGHT_BUTTON, KeyEvent.ACTION_UP);
        }
    }

    private void notifyMiddleDown() {
        logDebug("TEST####", "onMiddleDown");
    }

    private void notifyMiddleUp() {
        logDebug("TEST####", "onMiddleUp");
    }

    /**
     * The cursor is relative to the view, so the view's left and top offsets are added before the
     * screen adjustment.
     */
    private float[] toWindowCoords(float x, float y) {
        return adjustForScreen(x + touchView.getLeft(), y + touchView.getTop());
    }

    private float[] adjustForScreen(float x, float y) {
        // 横屏模式处理刘海屏和镂空虚拟键
        boolean landscape = display.getRotation() == Surface.ROTATION_90;
        boolean full = AppSettings.getInstance().isFullScreenMode();

        // In fullscreen landscape with a notch, x loses the notch height, clamped at 0. Otherwise,
        // in immersive mode, y loses half the gap between the real and the usable height; for
        // example, heights of 2340 and 2220 give a 60 px shift.
        if (full && NotchUtils.hasNotch(context) && landscape) {
            // 减去刘海屏所占用的宽度
            x -= NotchUtils.getNotchHeight(context);
            if (x < 0) x = 0;
        } else if (AppSettings.getInstance().isImmersive()) {
            int realScreenHeight = DensityUtil.getScreenHeight();
            int validScreenHeight = screenHeight;
            int paddingHeight = (realScreenHeight - validScreenHeight) / 2;
            if (paddingHeight > 0) {
                // 减去镂空虚拟键所占用的高度
                y -= paddingHeight;
            }
        }
        return new float[]{x, y};
    }

    /**
     * Reports the finger's raw screen position, not the cursor's, together with the deltas and
     * whether they were applied relatively.
     */
    private void dispatchMove(MotionEvent event, float deltaX, float deltaY, boolean relativeMode) {
        float[] point = adjustForScreen(event.getRawX(), event.getRawY());
        if (callback != null) {
            logDebug("TEST####", "onMove x:" + point[0] + " y:" + point[1] + " dx:" + deltaX + " dy:" + deltaY + " relative:" + relativeMode);
            callback.onCursorMove(point[0], point[1], deltaX, deltaY, relativeMode);
        }
    }

    /**
     * A true action argument forces relative movement. A false fromEvent skips the callback but
     * still updates the cursor and the trail.
     */
    private void moveCursor(MotionEvent event, float deltaX, float deltaY, boolean action, boolean fromEvent) {
        // In relative movement, the deltas are added and clamped to the view; for example, cursorX
        // 10 with deltaX -25 ends at 0. Otherwise the cursor jumps to the finger.
        if (moveEnabled || action) {
            cursorX += deltaX;
            cursorY += deltaY;
            if (cursorX < 0) cursorX = 0;
            if (cursorX > touchView.getWidth()) cursorX = touchView.getWidth();
            if (cursorY < 0) cursorY = 0;
            if (cursorY > touchView.getHeight()) cursorY = touchView.getHeight();
            if (fromEvent) {
                dispatchMove(event, deltaX, deltaY, true);
            }
        } else {
            cursorX = event.getX();
            cursorY = event.getY();
            if (fromEvent) {
                dispatchMove(event, deltaX, deltaY, false);
            }
        }
        // Every cursor position goes to the trail; the third argument is true while no left press
        // is held.
        touchView.addPoint(cursorX, cursorY, !leftPressed, action);
    }

    private void moveCursorRelative(MotionEvent event, float deltaX, float deltaY, boolean right) {
        moveCursor(event, deltaX, deltaY, right, true);
    }

    private int countActivePointers() {
        int count = 0;
        if (primaryPointerId != NO_POINTER) count++;
        if (secondaryPointerId != NO_POINTER) count++;
        if (tertiaryPointerId != NO_POINTER) count++;
        return count;
    }

    private boolean isPrimaryPointerActive() {
        return primaryPointerId != NO_POINTER;
    }

    private boolean isValidPointer(int pointerId) {
        return pointerId != NO_POINTER;
    }

    /**
     * Fills the first empty slot in primary, secondary, tertiary order. When all three are full
     * the id is dropped, and a later removePointer for it matches nothing.
     */
    private void addPointer(int pointerId) {
        if (primaryPointerId == NO_POINTER) {
            primaryPointerId = pointerId;
        } else if (secondaryPointerId == NO_POINTER) {
            secondaryPointerId = pointerId;
        } else if (tertiaryPointerId == NO_POINTER) {
            tertiaryPointerId = pointerId;
        }
    }

    private void removePointer(int pointerId) {
        if (pointerId == primaryPointerId) {
            primaryPointerId = NO_POINTER;
        } else if (pointerId == secondaryPointerId) {
            secondaryPointerId = NO_POINTER;
        } else if (pointerId == tertiaryPointerId) {
            tertiaryPointerId = NO_POINTER;
        }
    }

    /**
     * Called at each ACTION_DOWN so that no slot, flag, pending right or middle press, or trail
     * survives from the previous gesture.
     */
    private void resetState() {
        primaryPointerId = NO_POINTER;
        secondaryPointerId = NO_POINTER;
        tertiaryPointerId = NO_POINTER;
        pointerTracking = true;
        pointerValid = true;
        firstMoved = false;
        secondMoved = false;
        thirdMoved = false;
        twoPointerDrag = false;
        threePointerDrag = false;
        leftPressed = false;
        rightLongPressFired = false;
        middleLongPressFired = false;

        cancelRightLongPress();
        cancelMiddleLongPress();

        touchView.clearTrail();
    }

    /**
     * Stores the screen size used by adjustForScreen and moves delayed messages onto the looper of
     * the given handler. Messages already queued on the previous handler stay there, out of reach
     * of the cancel* methods, so call this before touch events arrive.
     */
    public void attachHandler(int screenWidth, int screenHeight, Handler handler) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.handler = new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleDelayedMessage(msg);
            }
        };
    }

    /**
     * Runs on the handler's looper when a delayed press comes due, unless a cancel* call removed
     * it first.
     */
    private void handleDelayedMessage(Message msg) {
        switch (msg.what) {
            case MSG_LEFT_DOWN: {
                // In relative mode, the left press fires here at the finger's down position. In
                // both modes, moveCursor then runs with zero deltas and no callback, which snaps
                // the cursor to the down point when moveEnabled is off.
                if (relativeMode) {
                    MotionEvent event = (MotionEvent) msg.obj;
                    cursorX = event.getX();
                    cursorY = event.getY();
                    leftPressed = true;
                    notifyLeftDown(event);
                }
                moveCursor((MotionEvent) msg.obj, 0, 0, false, false);
                break;
            }
            case MSG_RIGHT_DOWN: {
                // The flag is set first so that the up paths know a release is owed.
                rightLongPressFired = true;
                notifyRightDown();
                break;
            }
            case MSG_MIDDLE_DOWN: {
                middleLongPressFired = true;
                notifyMiddleDown();
                break;
            }
        }
    }

    private void logDebug(String tag, String msg) {
    }

    /**
     * Receives all output. The action argument is KeyEvent.ACTION_DOWN or ACTION_UP, and
     * onCursorMove's relative flag is true when the deltas were added to the cursor rather than
     * the cursor jumping to the finger.
     */
    public interface TouchCallback {
        /**
         * 移动鼠标
         * 坐标已去除刘海屏 / 虚拟键所占用的区域
         */
        void onCursorMove(float x, float y, float deltaX, float deltaY, boolean relative);

        /**
         * 坐标已去除刘海屏 / 虚拟键所占用的区域
         * 按键类型：left = 0; middle = 1; right = 2;
         */
        void onButtonChange(float x, float y, int button, int action);
    }

}
