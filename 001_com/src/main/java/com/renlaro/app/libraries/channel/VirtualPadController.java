/*
 * Turns input from a VirtualPadView (key buttons, joysticks, a direction pad and raw touches) into
 * axis, key, mouse and motion events for a PadEventListener. dispatchKey chooses a behavior from
 * each button's mode: toggle, hold-to-drag through a floating StickBtn, or a timed script run by
 * the nested ScriptRunner on a worker thread, with its steps posted back through the Handler.
 * Joystick, direction-pad and stick moves all write into one shared AxisDataEvent before it is
 * forwarded. Touches are sent as mouse data when mouseMode is set, otherwise as motion events with
 * joystick and scroll handling. setListener and setScreenSize are expected before input, since
 * several callbacks use the listener and screen size without checks.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.VirtualPadView;
import com.renlaro.handle.entity.AxisDataEvent;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.engine.entity.MouseDataEvent;
import com.renlaro.handle.model.BtnParams;
import com.renlaro.handle.model.Script;
import com.renlaro.handle.widget.DirectionKey;
import com.renlaro.handle.widget.JoyStick;
import com.renlaro.handle.widget.KeyBtn;
import com.renlaro.handle.widget.StickBtn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理 VirtualPadView 事件并转发给 Client 端
 */
public class VirtualPadController {

    /**
     * Device name put on every synthetic event this class builds.
     */
    public static final String EMPTY_DEVICE_NAME = "";

    /**
     * Receiver of every event produced here; the stick and mouse callbacks call it without a null
     * check.
     */
    private PadEventListener listener;
    /**
     * Optional touch handler; once set, onTouch hands it every touch in a mouse mode instead of
     * computing mouse events itself.
     */
    private TouchEventHandler mouseController;

    private VirtualPadView padView;
    private JoyStick joyStick;
    /**
     * Joystick layout saved while the joystick is moved under the finger, so it can be put back on
     * release; null means it is in its normal place.
     */
    private ViewGroup.LayoutParams savedLayoutParams;

    private Display display;
    private boolean enabled = true;

    private Handler handler;
    private boolean touchDownOnPad;
    private boolean touchDownOnScreen;
    private StickBtn stickBtn;
    private String currentKey = "";
    /**
     * One event object reused and mutated by every axis path, so fields set by one path (for
     * example the left stick) stay in it when another path sends it.
     */
    private volatile AxisDataEvent axisEvent;
    /**
     * Feeds scroll gestures from TouchScrollDispatcher into the right-stick axes of the shared
     * event.
     */
    private MoveListener axisCallback;

    /**
     * Last angle and power per stick, used by onJoyStickMove to drop repeated identical moves and
     * reset to 0 on release.
     */
    public double leftAngle = 0, rightAngle = 0, leftPower = 0, rightPower = 0;

    /**
     * Last direction-pad axis values, compared in onDirectionKey to send a key event only when an
     * axis changes.
     */
    private float lastHatX = 0, lastHatY = 0;

    /**
     * 0 sends touches as motion events; 1, 2 and 3 send them as mouse data, with 2 using movement
     * deltas.
     */
    private int mouseMode;
    /**
     * Long side of the screen, set in setScreenSize; used to turn pixel positions into 0..1
     * fractions.
     */
    private int screenWidth;
    /**
     * Short side of the screen, set in setScreenSize.
     */
    private int screenHeight;

    /**
     * Previous touch in mouse mode 2; deltas are measured against it.
     */
    private MotionEvent lastTouchEvent;
    /**
     * Value last passed to setSensitivity; scales stick, mouse and scroll speed.
     */
    private int sensitivity;

    /**
     * Creates the shared axis event, the scroll callback and a hidden StickBtn that is added to
     * padView and shown only while a hold-mode button is pressed.
     */
    public VirtualPadController(VirtualPadView padView, Handler handler) {
        this.padView = padView;
        this.handler = handler;
        display = ((WindowManager) (padView.getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        axisEvent = new AxisDataEvent();

        axisCallback = new MoveListener() {
            @Override
            public void onMove(float getX, float getY, int id, int state, int padState) {
                // Scroll deltas only become right-stick axes in handle mode; outside it the scroll
                // is dropped here.
                if (isPadEnabled()) {
                    axisEvent.setRight3DZ(getX);
                    axisEvent.setRight3DRZ(getY);
                    if (listener != null) {
                        listener.onAxisEvent(axisEvent.getId(), axisEvent, id, state, padState);
                    }
                }
            }
        };
        // The floating stick is non-focusable and starts GONE; showStick and updateStickPosition
        // size it over the pressed button.
        stickBtn = new StickBtn(padView.getContext());
        stickBtn.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stickBtn.setVisibility(View.GONE);
        stickBtn.setFocusable(false);
        stickBtn.setListener(new StickBtn.StickListener() {
            @Override
            public void onStickMoved(StickBtn stickBtn, int id, float x, float y, float absoluteX, float absoluteY, double angle, double power, int padState) {
                if (isPadEnabled()) {
                    // The roulette mode was picked in dispatchKey when the hold-mode button went
                    // down.
                    switch (stickBtn.getRouletteMode()) {
                        case JOYSTICK:
                            axisEvent.setEventTime(System.currentTimeMillis());
                            axisEvent.setDeviceName(EMPTY_DEVICE_NAME);
                            // Stick offsets are sent as they are, as right-stick axes.
                            axisEvent.setRight3DZ(absoluteX);
                            axisEvent.setRight3DRZ(absoluteY);
                            listener.onAxisEvent(axisEvent.getId(), axisEvent, angle, power, padState);
                            break;
                        case JOYSTICK_FAKEMOUSE:
                            axisEvent.setEventTime(System.currentTimeMillis());
                            axisEvent.setDeviceName(EMPTY_DEVICE_NAME);
                            // Integer math runs before the float division, so the divisor is (101
                            // - sensitivity) * 50 / 200; sensitivity 1 gives 25, so x = 10 becomes
                            // 0.4, while sensitivity 100 gives 0.25, so x = 10 becomes 40 and is
                            // clamped to 1 below.
                            absoluteX = x / ((101 - sensitivity) * 50 / 200f);
                            absoluteY = y / ((101 - sensitivity) * 50 / 200f);
                            // Keeps each axis in -1..1.
                            if (Math.abs(absoluteX) > 1) {
                                absoluteX = absoluteX > 0 ? 1 : -1;
                            }
                            if (Math.abs(absoluteY) > 1) {
                                absoluteY = absoluteY > 0 ? 1 : -1;
                            }
                            axisEvent.setRight3DZ(absoluteX);
                            axisEvent.setRight3DRZ(absoluteY);
                            listener.onAxisEvent(axisEvent.getId(), axisEvent, angle, power, padState);
                            break;
                        case MOUSE:
                            // Stick drag is sent as a relative mouse move instead of an axis.
                            MouseDataEvent event = new MouseDataEvent(axisEvent.getId(),0, 0, 0);
                            event.setUseRelaviteMode(true);
                            // Speed factor runs from 0.5 at sensitivity 0 to 1.25 at sensitivity
                            // 100; an offset of 8 at 100 becomes 10.
                            x = x * ((0.75f * sensitivity + 50) / 100);
                            y = y * ((0.75f * sensitivity + 50) / 100);
                            event.setOffX((int) x);
                            event.setOffY((int) y);
                            listener.onMouseDataEvent(event.getId(), event, null);
                            break;
                        default:
                            break;
                    }
                } else {
                    // 摇杆直接当鼠标用
                    MouseDataEvent event = new MouseDataEvent(axisEvent.getId(),0, 0, 0);
                    event.setUseRelaviteMode(true);
                    event.setOffX((int) x);
                    event.setOffY((int) y);
                    listener.onMouseDataEvent(event.getId(), event, null);
                }
            }
        });
        padView.addView(stickBtn);
    }

    /**
     * Drops the shared event, scroll callback and stick; getAxisDataEvent makes a new event later,
     * and the posted stick runnables check for a null stick.
     */
    public void release() {
        axisEvent = null;
        axisCallback = null;
        stickBtn = null;
        TouchScrollDispatcher.resetScroll();
    }

    public void setListener(PadEventListener listener) {
        this.listener = listener;
    }

    protected PadEventListener getListener() {
        return listener;
    }

    /**
     * Negative values are ignored. The deadzone is value / 200, so 100 gives 0.5, and the same
     * value sets the scroll speed.
     */
    public void setSensitivity(int value) {
        if (value >= 0) {
            sensitivity = value;
            // Needs axisEvent, so it must not be called after release() until getAxisDataEvent has
            // rebuilt it.
            axisEvent.setDeadzone(value / 200f);
            TouchScrollDispatcher.setScrollSpeed(value);
        }
    }

    /**
     * The joystick that follows the finger on touch-down in handleJoyStickTouch.
     */
    public void setJoyStick(JoyStick joyStick) {
        this.joyStick = joyStick;
    }

    /**
     * Null is ignored, keeping any earlier controller.
     */
    public void setMouseController(TouchEventHandler controller) {
        if (controller == null) {
            return;
        }
        mouseController = controller;
        mouseController.setCallback(new TouchEventHandler.TouchCallback() {
            @Override
            public void onButtonChange(float absoluteX, float absoluteY, int btnId, int action) {
                // Only button ids 0 and 2 get their own codes; any other id is sent with code 0.
                String code = (btnId == 0) ? "304" : (btnId == 2) ? "305" : "0";
                // Pixel positions become fractions of the screen; screenWidth and screenHeight are
                // 0 until setScreenSize is called.
                float relativeX = absoluteX / screenWidth;
                float relativeY = absoluteY / screenHeight;
                MouseDataEvent event = new MouseDataEvent(axisEvent.getId(),0, relativeX, relativeY);
                // Button events are relative only in mouse mode 2.
                event.setUseRelaviteMode(mouseMode == 2);
                event.setCode(Integer.parseInt(code));
                event.setAction(action);
                listener.onMouseDataEvent(axisEvent.getId(), event, null);
            }

            @Override
            public void onCursorMove(float relativeX, float relativeY, float offsetX, float offsetY, boolean isRelativeMode) {
                float absoluteX = relativeX / screenWidth;
                float absoluteY = relativeY / screenHeight;
                MouseDataEvent event = new MouseDataEvent(axisEvent.getId(),0, absoluteX, absoluteY);
                event.setUseRelaviteMode(isRelativeMode);
                event.setAction(MotionEvent.ACTION_MOVE);
                if (isRelativeMode) {
                    // Same 0.5 to 1.25 speed factor as the stick mouse mode, used only for
                    // relative moves.
                    offsetX = offsetX * ((0.75f * sensitivity + 50) / 100);
                    offsetY = offsetY * ((0.75f * sensitivity + 50) / 100);

                    event.setOffX((int) offsetX);
                    event.setOffY((int) offsetY);
                }
                listener.onMouseDataEvent(axisEvent.getId(), event, null);
            }
        });
        // Configures the controller for the current mode, then attaches it with the current screen
        // size; setScreenSize attaches again when the size changes.
        applyMouseMode();
        mouseController.attachHandler(screenWidth, screenHeight, handler);
    }

    /**
     * 按当前鼠标模式配置鼠标控制器
     */
    private void applyMouseMode() {
        // Mode 0 and unknown modes leave the controller's settings as they were.
        if (mouseController != null) {
            if (mouseMode == 1) {
                mouseController.setMoveEnabled(false);
                mouseController.setRelativeMode(false);
            } else if (mouseMode == 2) {
                mouseController.setMoveEnabled(true);
                mouseController.setRelativeMode(false);
            } else if (mouseMode == 3) {
                mouseController.setMoveEnabled(false);
                mouseController.setRelativeMode(true);
            }
        }
    }

    /**
     * 获取AxisDataEvent事件，为空时新建
     */
    public AxisDataEvent getAxisDataEvent() {
        if (axisEvent == null) {
            axisEvent = new AxisDataEvent();
        }
        return axisEvent;
    }

    /**
     * Posted to the UI thread. The stick is made 10% larger than the button and shifted up and
     * left by 5% of its size; a button 100 high at left 200 gives a 110 stick at left margin 194.
     */
    private void updateStickPosition(final View btn) {
        padView.post(new Runnable() {
            @Override
            public void run() {
                // The stick may have been released before this runnable runs.
                if (stickBtn == null) return;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) stickBtn.getLayoutParams();
                lp.width = lp.height = (int) (btn.getHeight() * 1.1f);
                lp.leftMargin = (int) (btn.getLeft() - lp.width / 2 * 0.1f);
                lp.topMargin = (int) (btn.getTop() - lp.height / 2 * 0.1f);

                stickBtn.setLayoutParams(lp);
            }
        });
    }

    /**
     * Swaps the button for the stick and back; the button becomes INVISIBLE instead of GONE so its
     * space stays in the layout.
     */
    private void showStick(final View btn, final boolean show) {
        padView.post(new Runnable() {
            @Override
            public void run() {
                if (stickBtn == null) return;
                if (show) {
                    // The button's tag must be a BtnParams, whose name is shown on the stick.
                    stickBtn.setText(((BtnParams) btn.getTag()).getName());
                } else {
                    stickBtn.setText("");
                }
                stickBtn.setVisibility(show ? View.VISIBLE : View.GONE);
                btn.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                stickBtn.postInvalidate();
            }
        });
    }

    /**
     * Moves the joystick under a touch-down on the pad and restores its saved layout on release;
     * skipped when the joystick is absent or not visible.
     */
    private void handleJoyStickTouch(final int mAction, final MotionEvent event) {
        if (joyStick == null || joyStick.getVisibility() != View.VISIBLE) {
            return;
        }
        joyStick.post(new Runnable() {
            @Override
            public void run() {
                switch (mAction) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the first down saves the layout, so repeated downs always restore
                        // the real original.
                        if (savedLayoutParams == null) {
                            savedLayoutParams = joyStick.getLayoutParams();
                        }
                        // A copy is edited so the saved layout stays unchanged.
                        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(savedLayoutParams);
                        // Centers the joystick on the touch, clamped at the top and left edges; a
                        // 200-wide joystick touched at x = 50 gets margin -50, clamped to 0.
                        lp.leftMargin = (int) (event.getX() - lp.width / 2);
                        if (lp.leftMargin < 0) {
                            lp.leftMargin = 0;
                        }
                        lp.topMargin = (int) (event.getY() - lp.height / 2);
                        if (lp.topMargin < 0) {
                            lp.topMargin = 0;
                        }

                        // Keeps the joystick from going below the bottom of the pad.
                        if (lp.topMargin > padView.getMeasuredHeight() - joyStick.getMeasuredHeight()) {
                            lp.topMargin = padView.getMeasuredHeight() - joyStick.getMeasuredHeight();
                        }
                        joyStick.setLayoutParams(lp);
                        // Sends the same down event to the parent again, so the moved joystick
                        // gets the press at its new place.
                        if (joyStick.getParent() != null) {
                            ((ViewGroup) joyStick.getParent()).dispatchTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (savedLayoutParams != null) {
                            joyStick.setLayoutParams(savedLayoutParams);
                            savedLayoutParams = null;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel resets the joystick only in letterbox or cancel-reset mode.
                        if (!AppSettings.getInstance().isLetterboxMode() && !AppSettings.getInstance().isCancelResetMode()) {
                            return;
                        }
                        // Waits 100 ms and resets only if no new touch reached the joystick, by
                        // sending it an UP event and restoring its layout.
                        joyStick.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!joyStick.isTouching()) {
                                    joyStick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                                    if (savedLayoutParams != null) {
                                        joyStick.setLayoutParams(savedLayoutParams);
                                        savedLayoutParams = null;
                                    }
                                }
                            }
                        }, 100);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Code the button sends in the pad's current mode.
     */
    private String getRealCode(BtnParams params) {
        return params.getRealCode(padView.getPadMode());
    }

    /**
     * Handles one button action and recurses for mixed keys and script steps. Modes 0, 2, 4 and 5
     * leave the switch by break and then send the key itself on any action except move; modes 1
     * and 3 return inside the switch.
     */
    public void dispatchKey(final int id, final KeyBtn btn, BtnParams btnParams, final int mAction, final String mKey, final MotionEvent event) {
        // The special keyboard code is handled even when no listener is set.
        if (handleSpecialCode(mKey, mAction)) {
            return;
        }
        if (listener == null || btnParams == null) {
            LogFacade.debugObject("TEST###onKey：OnVirtualPadEventListener is Null.");
            return;
        }
        // These two codes send one wheel step, +1 or -1, on press only, and never a key event.
        if ("306".equals(mKey) || "307".equals(mKey)) {
            if (mAction == MotionEvent.ACTION_DOWN) {
                MouseDataEvent mouseDataEvent = new MouseDataEvent();
                if ("306".equals(mKey)) {
                    mouseDataEvent.setWheel(1);
                    mouseDataEvent.setDeviceName(EMPTY_DEVICE_NAME);
                    listener.onMouseDataEvent(id, mouseDataEvent, event);
                } else if ("307".equals(mKey)) {
                    mouseDataEvent.setWheel(-1);
                    mouseDataEvent.setDeviceName(EMPTY_DEVICE_NAME);
                    listener.onMouseDataEvent(id, mouseDataEvent, event);
                }
            }
            return;
        }
        // 优先处理宏
        if (btnParams.isGestureBtn()) {
            if (mAction == MotionEvent.ACTION_DOWN) {
                Script script = null;
                switch (mKey) {
                    case "311":
                        script = Script.getJoystickAxisData("301", false, false);
                        break;
                    case "312":
                        script = Script.getJoystickAxisData("301", false, true);
                        break;
                    case "313":
                        script = Script.getJoystickAxisData("301", true, false);
                        break;
                    case "314":
                        script = Script.getJoystickAxisData("301", true, true);
                        break;
                    case "321":
                        script = Script.getJoystickAxisData("302", false, false);
                        break;
                    case "322":
                        script = Script.getJoystickAxisData("302", false, true);
                        break;
                    case "323":
                        script = Script.getJoystickAxisData("302", true, false);
                        break;
                    case "324":
                        script = Script.getJoystickAxisData("302", true, true);
                        break;
                }
                if (script != null) {
                    btnParams.setScripts(script);
                    // Setting mode 3 changes the caller's BtnParams, so later actions on the same
                    // button also take the script path.
                    btnParams.setM(3);
                }
            } else {
                btnParams.setM(3);
            }
        }
        switch (btnParams.getM()) {
            case 0:
                // 完全无属性的按钮，什么都不做
                break;
            case 1:
                // 单击切换按下/抬起状态
                if (mAction == MotionEvent.ACTION_DOWN) {
                    // Each press flips the checked state and sends UP or DOWN to match; releases
                    // are ignored.
                    if (btn.isChecked()) {
                        btn.setChecked(false);
                        if (btnParams.isMixBtn()) {
                            // A mixed button sends every piece of its split real code, in order,
                            // with the same action.
                            String[] keypad = getRealCode(btnParams).split("");
                            for (String key : keypad) {
                                KeyDataEvent eventData = new KeyDataEvent(id, key, KeyEvent.ACTION_UP, EMPTY_DEVICE_NAME);
                                listener.onKeyEvent(id, eventData, event);
                            }
                        } else {
                            KeyDataEvent eventData = new KeyDataEvent(id, mKey, KeyEvent.ACTION_UP, EMPTY_DEVICE_NAME);
                            listener.onKeyEvent(id, eventData, event);
                        }
                    } else {
                        btn.setChecked(true);
                        if (btnParams.isMixBtn()) {
                            String[] keypad = getRealCode(btnParams).split("");
                            for (String key : keypad) {
                                KeyDataEvent eventData = new KeyDataEvent(id, key, KeyEvent.ACTION_DOWN, EMPTY_DEVICE_NAME);
                                listener.onKeyEvent(id, eventData, event);
                            }
                        } else {
                            KeyDataEvent eventData = new KeyDataEvent(id, mKey, KeyEvent.ACTION_DOWN, EMPTY_DEVICE_NAME);
                            listener.onKeyEvent(id, eventData, event);
                        }
                    }
                }
                return;
            case 2:
            case 4:
            case 5:
                // 按住
                if ((mAction == MotionEvent.ACTION_DOWN || mAction == MotionEvent.ACTION_MOVE) && TextUtils.isEmpty(currentKey)) {
                    // Mode 2 outside handle mode falls through to the mouse roulette below.
                    if (btnParams.getM() == 2 && isPadEnabled()) {
                        stickBtn.setRouletteMode(StickBtn.RouletteMode.JOYSTICK);
                    } else if (btnParams.getM() == 4) {
                        stickBtn.setRouletteMode(StickBtn.RouletteMode.JOYSTICK_FAKEMOUSE);
                    } else if (btnParams.getM() == 5 || !isPadEnabled()) {
                        stickBtn.setRouletteMode(StickBtn.RouletteMode.MOUSE);
                    }
                    currentKey = mKey;
                    updateStickPosition(btn);
                    showStick(btn, true);
                }
                if (currentKey.equals(mKey)) {
                    // Every action of the holding button also goes to the scroll dispatcher, with
                    // the right-stick callback.
                    TouchScrollDispatcher.dispatchScrollEvent(event, axisCallback);
                    // The down event only shows the stick; drags and the release are passed to it.
                    if (mAction != MotionEvent.ACTION_DOWN) {
                        stickBtn.handleTouch(event, btn);
                    }
                    // Releasing clears the owner so another button can take the stick.
                    if (mAction == MotionEvent.ACTION_UP) {
                        currentKey = "";
                        showStick(btn, false);
                    }
                }
                break;
            case 3:
                // 执行按键脚本
                if (mAction == MotionEvent.ACTION_DOWN) {
                    // Any script already running under this key is stopped first. The script's
                    // button steps come back through dispatchKey with mode 0, so each sends a
                    // plain key event.
                    ScriptRunner.runScript(btnParams.getScripts(), mKey, handler, new ScriptRunner.ScriptListener() {
                        @Override
                        public void onButton(int action, int keycode) {
                            BtnParams params = new BtnParams();
                            params.setIntCode(keycode);
                            params.setM(0);
                            dispatchKey(id, btn, params, action, params.getCode(), event);
                        }

                        @Override
                        public void onAxis(int index, float x, float y, int angle, int distance, int direction) {
                            // Axis index 301 drives the left stick, 302 the right stick and 300
                            // the direction pad; any other index is dropped.
                            if (index == Integer.parseInt("301")) {
                                axisEvent.setLeft3DX(x);
                                axisEvent.setLeft3DY(y);
                            } else if (index == Integer.parseInt("302")) {
                                axisEvent.setRight3DZ(x);
                                axisEvent.setRight3DRZ(y);
                            } else if (index == Integer.parseInt("300")) {
                                axisEvent.setHatX(x);
                                axisEvent.setHatY(y);
                            } else {
                                return;
                            }

                            axisEvent.setId(id);
                            axisEvent.setEventTime(System.currentTimeMillis());
                            axisEvent.setDeviceName(EMPTY_DEVICE_NAME);
                            listener.onAxisEvent(id, axisEvent, angle, distance, direction);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                } else if (mAction == MotionEvent.ACTION_UP) {
                    // Stopping looks the runner up by key, so the key used on release must match
                    // the one used on press.
                    ScriptRunner.stopByKey(mKey);
                }
                return;
            default:
                return;
        }
        // Key events are sent for down and up only, never for move.
        if (mAction == MotionEvent.ACTION_MOVE) {
            return;
        }
        if (btnParams.isMixBtn()) {
            // With a delay, the split code runs as a mode-3 script under this key; without one,
            // each piece is sent at once as its own mode-0 key.
            if (btnParams.getMixbtnDelay() > 0) {
                String realCode = getRealCode(btnParams);
                String[] keypad = realCode.split("");
                BtnParams param = new BtnParams();
                param.setM(3);
                param.setCode(btnParams.getCode());
                param.setScripts(Script.getMixBtnData(mAction, keypad, btnParams.getMixbtnDelay()));
                dispatchKey(id, btn, param, mAction, mKey, event);
            } else {
                String realCode = getRealCode(btnParams);
                String[] keypad = realCode.split("");
                for (String key : keypad) {
                    BtnParams params = new BtnParams();
                    params.setCode(key);
                    params.setM(0);
                    dispatchKey(id, btn, params, mAction, key, event);
                }
            }
        } else {
            KeyDataEvent eventData = new KeyDataEvent(id, mKey, mAction, EMPTY_DEVICE_NAME);
            listener.onKeyEvent(id, eventData, event);
        }
    }

    /**
     * Forwards stick movement as left- or right-stick axes, dropping moves whose angle and power
     * equal the last ones; a release resets them to 0 and is always sent.
     */
    public void onJoyStickMove(int id, JoyStick joyStick, BtnParams padParams, int state, float absoluteX, float absoluteY, double angle, double power, int direction) {
        // Releasing the joystick that follows the finger puts it back in its saved place.
        if (this.joyStick == joyStick) {
            switch (state) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    handleJoyStickTouch(state, null);
                    break;
            }
        }
        if (listener == null) {
            LogFacade.debugObject("TEST###onMove：OnVirtualPadEventListener is Null.");
            return;
        }
        // Also returns after release(), when the shared event is gone.
        if (padParams == null || axisEvent == null) {
            return;
        }
        if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_OUTSIDE || state == MotionEvent.ACTION_CANCEL) {
            // 摇杆松开，归零
            if (padParams.isJoyStickLeft()) {
                // 左摇杆松开，则角度和力度归零
                this.leftAngle = 0;
                leftPower = 0;
            } else if (padParams.isJoyStickRight()) {
                // 右摇杆松开，则角度和力度归零
                rightAngle = 0;
                rightPower = 0;
            }
        } else {
            // 摇杆移动
            if (padParams.isJoyStickLeft()) {
                if (angle == this.leftAngle && power == leftPower) {
                    // 左摇杆的坐标未变化，直接返回，节省性能
                    return;
                } else {
                    this.leftAngle = angle;
                    leftPower = power;
                }
            } else if (padParams.isJoyStickRight()) {
                if (angle == rightAngle && power == rightPower) {
                    return;
                } else {
                    rightAngle = angle;
                    rightPower = power;
                }
            }
        }
        LogFacade.debugObject("onMove : axisX：" + absoluteX + " axisY: " + absoluteY + " angle: " + angle + " power: " + power + " direction: " + direction);
        // 摇杆的轴值赋值
        axisEvent.setId(id);
        axisEvent.setEventTime(System.currentTimeMillis());
        axisEvent.setDeviceName(EMPTY_DEVICE_NAME);
        // A BtnParams that is neither left nor right stick still sends the event, with only id,
        // time and device name updated.
        if (padParams.isJoyStickLeft()) {
            axisEvent.setLeft3DX(absoluteX);
            axisEvent.setLeft3DY(absoluteY);
        } else if (padParams.isJoyStickRight()) {
            axisEvent.setRight3DZ(absoluteX);
            axisEvent.setRight3DRZ(absoluteY);
        }
        listener.onAxisEvent(id, axisEvent, angle, power, direction);
    }

    /**
     * In handle mode the pad position is sent as hat axes with power 1. In every mode each change
     * of an axis also sends one key event: x going from 0 to 1 sends right DOWN, and 1 back to 0
     * sends right UP.
     */
    public void onDirectionKey(int id, DirectionKey key, BtnParams padParams, int state, float axisX, float axisY, double angle, int direction) {
        // 方向键
        if (listener == null) {
            LogFacade.debugObject("");
            return;
        }
        if (padParams == null) {
            return;
        }
        if (isPadEnabled()) {
            axisEvent.setId(id);
            axisEvent.setEventTime(System.currentTimeMillis());
            axisEvent.setDeviceName(EMPTY_DEVICE_NAME);
            axisEvent.setHatX(axisX);
            axisEvent.setHatY(axisY);
            listener.onAxisEvent(id, axisEvent, angle, 1, direction);
        }

        String mKey = "";
        // The X and Y axes are checked one after the other, so a diagonal move can send two key
        // events in one call.
        if (axisX != lastHatX) {
            int action = (axisX == 0) ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN;
            if (action != -1) {
                if (axisX > 0) {
                    // 向右
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_RIGHT, padParams.getM());
                } else if (axisX < 0) {
                    // 向左
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_LEFT, padParams.getM());
                } else if (lastHatX > 0) {
                    // 松开向右
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_RIGHT, padParams.getM());
                } else if (lastHatX < 0) {
                    // 松开向左
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_LEFT, padParams.getM());
                }

                KeyDataEvent eventData = new KeyDataEvent(id, mKey, action, EMPTY_DEVICE_NAME);
                listener.onKeyEvent(id, eventData, null);
            }
            lastHatX = axisX;
        }

        if (axisY != lastHatY) {
            int action = (axisY == 0) ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN;
            if (action != -1) {
                if (axisY > 0) {
                    // 向下
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_DOWN, padParams.getM());
                } else if (axisY < 0) {
                    // 向上
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_UP, padParams.getM());
                } else if (lastHatY > 0) {
                    // 松开向下
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_DOWN, padParams.getM());
                } else if (lastHatY < 0) {
                    // 松开向上
                    mKey = "" + remapKeyForMode(KeyEvent.KEYCODE_DPAD_UP, padParams.getM());
                }

                KeyDataEvent eventData = new KeyDataEvent(id, mKey, action, EMPTY_DEVICE_NAME);
                listener.onKeyEvent(id, eventData, null);
            }
            lastHatY = axisY;
        }
    }

    /**
     * Routes a touch either to mouse output, when mouseMode is set, or to joystick, scroll and
     * motion-event handling.
     */
    public void onTouch(int id, final MotionEvent event, int action, int type) {
        if (listener == null) {
            LogFacade.debugObject("");
            return;
        }

        if (mouseMode != 0) {
            if (mouseController != null) {
                mouseController.onTouchEvent(event);
                return;
            }
            // Only ROTATION_90 counts as landscape for the notch shift.
            final boolean isLandscape = (display.getRotation() == Surface.ROTATION_90);
            float relativeX = event.getRawX();
            float relativeY = event.getRawY();
            // With a notch in landscape, x is shifted left by the notch height and clamped at 0;
            // otherwise letterbox mode shifts y up by half the unused height, for example (1080 -
            // 960) / 2 = 60.
            if(AppSettings.getInstance().isNotchAdaptMode() && NotchUtils.hasNotch(padView.getContext()) && isLandscape){
               relativeX = event.getRawX() - NotchUtils.getNotchHeight(padView.getContext());
               if(relativeX < 0){
                   relativeX = 0;
               }
            } else  if (AppSettings.getInstance().isLetterboxMode() ) {
                int mouseTop = (DensityUtil.getScreenHeight() - screenHeight) / 2;
                if (mouseTop > 0) {
                    relativeY = event.getRawY() - mouseTop;
                }
            }
            float absoluteX = relativeX / screenWidth;
            float absoluteY = relativeY / screenHeight;
            MouseDataEvent mouseEvent = new MouseDataEvent(id, 0, absoluteX, absoluteY);
            switch (mouseMode) {
                case 1:
                // Modes 1 and 3 send absolute positions, mapping outside and cancel to UP and
                // every other action to MOVE.
                case 3:
                    mouseEvent.setUseRelaviteMode(false);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mouseEvent.setAction(MotionEvent.ACTION_DOWN);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                            mouseEvent.setAction(MotionEvent.ACTION_UP);
                            break;
                        default:
                            mouseEvent.setAction(MotionEvent.ACTION_MOVE);
                            break;
                    }
                    listener.onMouseDataEvent(id, mouseEvent, event);
                    break;
                case 2:
                    // Mode 2 sends pixel deltas from the last touch; each move becomes the new
                    // reference, and the gesture's end clears it.
                    mouseEvent.setUseRelaviteMode(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 按下时只记录起点，不发送
                            lastTouchEvent = event;
                            return;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                            mouseEvent.setOffX((int) (event.getX() - lastTouchEvent.getX()));
                            mouseEvent.setOffY((int) (event.getY() - lastTouchEvent.getY()));
                            lastTouchEvent = null;
                            break;
                        default:
                            mouseEvent.setOffX((int) (event.getX() - lastTouchEvent.getX()));
                            mouseEvent.setOffY((int) (event.getY() - lastTouchEvent.getY()));
                            lastTouchEvent = event;
                            break;

                    }
                    listener.onMouseDataEvent(id, mouseEvent, event);
                    break;
                default:
                    break;
            }
            return;
        }
        // Where the gesture first touched is decided only on down, and only when pad mode is
        // allowed for this game; action 1 means the screen, action 0 with type 1 means a pad
        // button.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!PadSettings.isPadModeDisabled(padView.getGameId())) {
                if (action == 1) {
                    touchDownOnScreen = true;
                } else if (action == 0 && type == 1) {
                    // 首次触摸在虚拟按键上
                    touchDownOnPad = true;
                }
            }
        }
        if (touchDownOnPad) {
            handleJoyStickTouch(event.getAction(), event);
        }
        // Scroll is fed only for gestures that started on the screen, while the controller is
        // enabled and in handle mode.
        if (enabled && touchDownOnScreen) {
            if (isPadEnabled()) {
                TouchScrollDispatcher.dispatchScrollEvent(event, axisCallback);
            }
        }
        // The motion event is forwarded before the flags are cleared, so the final event of a
        // gesture is still handled as part of it.
        this.listener.onMotionEvent(id, event, action, type);
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
            touchDownOnPad = false;
            touchDownOnScreen = false;
        }
    }

    /**
     * True when there is no pad view; otherwise follows the view's handle mode.
     */
    private boolean isPadEnabled() {
        if (padView != null) {
            return padView.isHandleMode();
        }
        return true;
    }

    /**
     * Outside handle mode, and only for button mode 1, each direction code becomes a fixed key
     * code; all other cases return the key code unchanged.
     */
    private int remapKeyForMode(int keycode, int mode) {
        if (isPadEnabled()) return keycode;
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 1 == mode ? 32 : keycode;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 1 == mode ? 29 : keycode;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 1 == mode ? 51 : keycode;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 1 == mode ? 47 : keycode;
        }
        return keycode;
    }

    /**
     * 设置鼠标模式
     */
    public void setMouseMode(int mouseMode) {
        this.mouseMode = mouseMode;
        applyMouseMode();
    }

    /**
     * Stores the longer side as the width whatever the orientation; 1080 x 2340 becomes width 2340
     * and height 1080.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = Math.max(width, height);
        this.screenHeight = Math.min(width, height);
        if (mouseController != null) {
            mouseController.attachHandler(screenWidth, screenHeight, handler);
        }
    }

    // 特殊键值，10000代表小键盘
    private boolean handleSpecialCode(String mKey, int mAction) {
        // The keyboard event goes out only on release, but both press and release are consumed
        // here.
        if (mKey.equals("10000")) {
            if (mAction == KeyEvent.ACTION_UP) {
                EventRegistry.getInstance().sendEvent("settingstate_show_keyboard");
            }
            return true;
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Plays a Script's actions on a worker thread, sleeping for delay steps and posting each
     * button or axis step to the Handler. Runners are kept in a static map by key, so starting a
     * script under a key stops the one already there.
     */
    protected static class ScriptRunner implements Runnable {
        /**
         * Shared by all controllers.
         */
        private static Map<String, ScriptRunner> runners = new HashMap<>();
        /**
         * Cleared when the script ends on its own or is stopped.
         */
        private boolean running = true;
        private Script script;
        private Handler handler;
        private ScriptListener listener;
        /**
         * Codes pressed by the script and not yet released, so they can be released if the script
         * is cut short.
         */
        private List<Integer> pressedCodes;

        public ScriptRunner(Script script, Handler handler, ScriptListener listener) {
            this.script = script;
            this.handler = handler;
            this.listener = listener;
            this.pressedCodes = new ArrayList<>();
        }

        @Override
        public void run() {
            // Without a Handler no step could be delivered, so nothing runs.
            if (this.handler == null) {
                return;
            }
            // One-element arrays let the posted runnables keep the last direction and distance
            // across steps.
            final int[] lastDirection = new int[1];
            final int[] lastDistancePercent = new int[1];
            for (final Script.Action action : this.script.getScriptActions()) {
                // Checked before each step: a stopped break-event script releases what it holds
                // and ends at once, while other scripts keep going to the end.
                if (!isRunning() && this.script.isBreakEvent()) {
                    // 打断发送
                    releasePressed();
                    return;
                }
                if (action instanceof Script.DelayAction) {
                    // Sleeps on the worker thread; the posted steps run later in order on the
                    // Handler's thread.
                    SystemClock.sleep(((Script.DelayAction) action).delayMillis);
                } else if (action instanceof Script.FloatPointAction) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Values 0 and 2 mark the code as held, 1 as released; the axis step
                            // then sends direction and distance worked out from its point relative
                            // to the origin.
                            if (((Script.FloatPointAction) action).x == 0 || ((Script.FloatPointAction) action).x == 2) {
                                if (!pressedCodes.contains(((Script.FloatPointAction) action).y)) {
                                    pressedCodes.add(((Script.FloatPointAction) action).y);
                                }
                            } else if (((Script.FloatPointAction) action).x == 1) {
                                if (pressedCodes.contains(((Script.FloatPointAction) action).y)) {
                                    pressedCodes.remove(Integer.valueOf(((Script.FloatPointAction) action).y));
                                }
                            }
                            lastDirection[0] = GeometryUtils.getDirectionAngle((int) ((Script.FloatPointAction) action).x4 * 100, (int) ((Script.FloatPointAction) action).y4 * 100, 0.0f, 0.0f, lastDirection[0]);
                            lastDistancePercent[0] = GeometryUtils.getDistancePercent((int) ((Script.FloatPointAction) action).x4 * 100, (int) ((Script.FloatPointAction) action).y4 * 100, 0.0, 0.0, 100);
                            listener.onAxis(((Script.FloatPointAction) action).y, ((Script.FloatPointAction) action).x4, ((Script.FloatPointAction) action).y4, lastDirection[0], lastDistancePercent[0], GeometryUtils.getDirectionIndex(lastDirection[0]));
                        }
                    });
                } else if (action instanceof Script.PointAction) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 0 marks the code as held, 1 as released; the step is passed to
                            // onButton with its action and code.
                            if (((Script.PointAction) action).x == 0) {
                                if (!pressedCodes.contains(((Script.PointAction) action).y)) {
                                    pressedCodes.add(((Script.PointAction) action).y);
                                }
                            } else if (((Script.PointAction) action).x == 1) {
                                if (pressedCodes.contains(((Script.PointAction) action).y)) {
                                    pressedCodes.remove(Integer.valueOf(((Script.PointAction) action).y));
                                }
                            }
                            listener.onButton(((Script.PointAction) action).x, ((Script.PointAction) action).y);
                        }
                    });
                } else if (action instanceof Script.MultiPointAction) {
                    // 多点动作不做处理
                }
            }
            // 非打断式脚本若已被停止，结束时发送按键抬起事件
            if (script.isBreakEvent() || isRunning()) {
                this.running = false;
                return;
            }
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    releasePressed();
                }
            });
        }

        /**
         * Axis codes 301, 302 and 300 are released by zeroing that axis, any other code by a
         * button action of 1, and each release is posted to the Handler. The list is cleared right
         * away, before those posts run.
         */
        private synchronized void releasePressed() {
            for (int i = 0; i < pressedCodes.size(); i++) {
                final Integer code = pressedCodes.get(i);
                if (TextUtils.equals(String.valueOf(code), "301") || TextUtils.equals(String.valueOf(code), "302") || TextUtils.equals(String.valueOf(code), "300")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAxis(code, 0, 0, 0, 0, 0);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onButton(1, code);
                        }
                    });
                }
            }
            pressedCodes.clear();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * When called after the script has ended, it sends the releases itself, since run() has
         * already returned.
         */
        public void stop() {
            if (!running) {
                // 已结束的脚本在此发送抬起事件
                releasePressed();
            }
            this.running = false;
        }

        /**
         * Registers the runner under its key after handing it to AppTaskExecutor.
         */
        public static void runScript(Script script, String key, Handler handler, ScriptListener listener) {
            if (runners.containsKey(key)) {
                stopByKey(key);
            }
            ScriptRunner runner = new ScriptRunner(script, handler, listener);
            AppTaskExecutor.execute(runner);
            runners.put(key, runner);
        }

        /**
         * A key with no runner is ignored.
         */
        public static void stopByKey(String key) {
            if (runners.containsKey(key)) {
                runners.get(key).stop();
                runners.remove(key);
            }
        }

        /**
         * Called on the Handler's thread; axis and button events use the same codes that
         * releasePressed checks.
         */
        public interface ScriptListener {

            void onFinished();

            void onAxis(int index, float x, float y, int angle, int distance, int direction);

            void onButton(int action, int keycode);
        }
    }

}
