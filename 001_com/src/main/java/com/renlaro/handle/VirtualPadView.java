/*
 * Builds a virtual gamepad overlay from a list of BtnParams, with key buttons, joysticks,
 * direction pads and a mouse-mode switch, placed inside a landscape play area. Touches are
 * forwarded to a VirtualPadController on a background HandlerThread. The layout comes from a
 * VirtualPadConfig per game and pad mode (handle or mouse-key), loaded from PadSettings or from
 * built-in defaults when the view attaches or the mode changes. Buttons are kept in two maps keyed
 * by their mode-dependent code, one for ordinary and one for mix buttons, and those maps drive
 * rendering, visibility, alpha and saving. In edit mode widgets become draggable, menus and
 * editors are stacked in a separate overlay container, and saving reads each view's position back
 * into the config. Widget callbacks are re-posted to the handler thread, while vibration is posted
 * back to the UI thread.
 */
package com.renlaro.handle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.ButtonBinder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.DragListener;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NotchUtils;
import com.renlaro.app.libraries.channel.PadEventListener;
import com.renlaro.app.libraries.channel.PadWidget;
import com.renlaro.app.libraries.channel.TouchEventHandler;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.VirtualPadController;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.handle.model.BtnParams;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.model.VirtualPadConfig;
import com.renlaro.handle.view.AddBtnMouseKeyView;
import com.renlaro.handle.view.AddBtnPcKeyView;
import com.renlaro.handle.view.EditBtnView;
import com.renlaro.handle.view.EditConfigFloatView;
import com.renlaro.handle.view.TouchView;
import com.renlaro.handle.widget.DirectionKey;
import com.renlaro.handle.widget.JoyStick;
import com.renlaro.handle.widget.KeyBtn;
import com.renlaro.handle.widget.MouseModeChangeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The view is the click, drag, direction, joystick and key listener of every widget it creates, so
 * all widget callbacks come into the methods below.
 */
public class VirtualPadView extends FrameLayout implements View.OnClickListener, DragListener, DirectionKey.DirectionListener, JoyStick.JoyStickListener, KeyBtn.KeyBtnListener {

    public static final String TAG = "VirtualPadView";
    /**
     * The current mode selects the default layout, the PadSettings entry used for config and mouse
     * mode, and each button's map key through getRealCode.
     */
    public static final int MODE_HANDLE = 0;
    public static final int MODE_MOUSE_KEY = 1;
    /**
     * Sent with every key, axis and touch event so the controller and listener can tell which pad
     * produced it; it is taken from hashCode() when the view is constructed.
     */
    public int padId = hashCode();
    private GamePadConfig gamePadConfig;
    /**
     * Compared only with btnViews.size() in addButton; once the limit is reached, further ordinary
     * buttons return -1.
     */
    private int maxBtnCount = 30;//可添加最大按钮数量
    /**
     * Compared only with mixBtnViews.size(); once the limit is reached, further mix buttons return
     * -2.
     */
    private int maxMixBtnCount = 10;//可添加最大组合按钮数量
    /**
     * Ordinary buttons keyed by getButtonKey. A key already present in either map makes addButton
     * return -3, so the maps must be cleared before a layout is reloaded.
     */
    protected ConcurrentHashMap<String, View> btnViews = new ConcurrentHashMap<>();
    /**
     * Mix buttons are always recorded here, even when the mix-button setting keeps them out of
     * btnContainer.
     */
    protected ConcurrentHashMap<String, View> mixBtnViews = new ConcurrentHashMap<>();
    // virtual pad mode
    private int padMode = MODE_HANDLE;
    //screen
    private int rangeWidth;
    /**
     * Play-area size in pixels, set by updateScreenMetrics. addButton places and clamps margins
     * against it and buildBtnParams converts margins back to offsets, so it must be measured
     * before any button is laid out.
     */
    private int rangeHeight;
    /**
     * Read once through reflection and kept at 0 if that fails. It offsets absolute positions only
     * when fullScreen is false.
     */
    private int statusBarHeight;
    private int orientation;
    /**
     * Only assigned here, so absolute button positions never get the status-bar offset in
     * addButton.
     */
    private boolean fullScreen = true;
    /**
     * Layout of the current mode. When it is null, the next loadButtons either loads the stored
     * config or builds the mode's defaults. saveConfigFromViews rebuilds its button list in place.
     */
    private VirtualPadConfig config = null;
    /**
     * Key for every per-game PadSettings lookup; it stays -1 until setGameId is called.
     */
    private int gameId = -1; //关联游戏
    //edit mode
    private boolean configModified = false;
    /**
     * Opacity as a percentage from 0 to 100, applied to each new button as allBtnAlpha / 100.
     */
    private int allBtnAlpha;
    /**
     * Also written by setDragEnabled. While true, the touch view stops consuming touches and new
     * widgets are created draggable.
     */
    private boolean editMode = false;
    private Paint paint;
    private boolean attachedToWindow = false;
    private boolean descriptionState;
    /**
     * Holds touchView and every button. It is added before overlayContainer, so it draws beneath
     * the menus and editors.
     */
    private FrameLayout btnContainer;
    private FrameLayout overlayContainer;
    private EditConfigFloatView editConfigFloatView;
    private View addBtnView;
    private MouseModeChangeView mouseModeChangeView;
    private TouchView touchView;
    /**
     * -1 when no add panel is open; otherwise the type of the open panel, 0 for keyboard and 1 for
     * mouse.
     */
    private int addBtnMode = -1;
    //handler
    private Handler handler;
    private HandlerThread handlerThread;
    private PadEventListener listener;
    private VirtualPadController gamepadController;
    private Context context;
    /**
     * Params whose editor is open. Clicking the same params object again is ignored until the
     * editor closes and clears it.
     */
    private BtnParams editingParams;
    /**
     * Views added through addOverlayView, tracked so removeAllOverlayViews and updateOverlayView
     * deal only with them.
     */
    private List<View> overlayViews = new ArrayList<>();
    private Vibrator vibrator;

    /**
     * Every constructor runs the same two steps. initResources must come first, because initViews
     * uses the handler and gamepadController it creates.
     */
    public VirtualPadView(@NonNull Context context) {
        super(context);
        initResources(context);
        initViews();
    }

    public VirtualPadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
        initViews();
    }

    public VirtualPadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
        initViews();
    }

    /**
     * Used only to bind the mouse-mode switch widget, both when it is created and whenever the
     * mouse mode is refreshed.
     */
    public void setGamePadConfig(GamePadConfig config) {
        this.gamePadConfig = config;
    }

    public boolean isHandleMode() {
        return padMode == MODE_HANDLE;
    }

    public boolean isMouseKeyMode() {
        return padMode == MODE_MOUSE_KEY;
    }

    private boolean isConfigModified() {
        return configModified;
    }

    public int getPadMode() {
        return padMode;
    }

    /**
     * 手柄模式切换时必须要调用, 切换配置
     */
    public void setPadMode(int padMode) {
        // Once attached, a real mode change drops the current config and loads the new mode's
        // stored layout, or its defaults through reloadConfig. Before attach only the mode is
        // recorded, and onAttachedToWindow loads the layout later.
        if (attachedToWindow && this.padMode != padMode) {
            this.padMode = padMode;
            this.config = null;
            if (PadSettings.hasConfig(gameId, padMode)) {
                applyConfig(PadSettings.loadConfig(gameId, padMode));
            } else {
                reloadConfig();
            }
        } else {
            this.padMode = padMode;
        }
        // Runs on every call, even when the mode is unchanged, so the controller's mouse mode
        // always matches the stored setting for this game and mode.
        applyMouseModeForPad();
    }

    /**
     * The mouse mode stored for this game and mode wins. A negative value means none is stored,
     * and the config's value is used instead. For example, stored -1 and config 2 give mode 2,
     * while both negative leaves the controller unchanged.
     */
    private void applyMouseModeForPad() {
        LogFacade.infoObject(TAG + " onPadModeChange " + padMode);
        int mouseMode = PadSettings.getMouseMode(gameId, padMode);
        if (mouseMode < 0 && config != null) {
            mouseMode = config.getMouseMode();
        }
        if (mouseMode < 0) {
            return;
        }
        setMouseMode(mouseMode);
    }

    private void refreshMouseModeView() {
        if (mouseModeChangeView != null) {
            mouseModeChangeView.bind(gamePadConfig, padMode);
        }
    }

    /**
     * Runs the runnable on the pad's background thread after delayTs milliseconds.
     */
    public void postToHandler(final Runnable runnable, long delayTs) {
        if (handler != null) {
            handler.postDelayed(runnable, delayTs);
        }
    }

    private void initResources(Context context) {
        this.context = context;
        // The thread must be started before getLooper() so the Handler can bind to its looper. The
        // controller receives the same handler, so its work and this view's posts share one
        // thread.
        handlerThread = new HandlerThread(TAG, 10);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        gamepadController = new VirtualPadController(this, handler);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setTextSize(DensityUtil.dip2px(getContext(), 12.0F));
        // Clipping is turned off here and on btnContainer so widgets can draw outside their own
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        btnContainer = new FrameLayout(getContext());
        btnContainer.setBackgroundColor(Color.TRANSPARENT);
        btnContainer.setClipChildren(false);
        btnContainer.setClipToPadding(false);
        addView(btnContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayContainer = new FrameLayout(getContext());
        // Added after btnContainer so its children, the edit menu and the panels, are drawn and
        // hit-tested above the buttons.
        addView(overlayContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchView = new TouchView(getContext());
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Returning false in edit mode leaves the touch unconsumed, so the view forwards
                // nothing to the controller while buttons are being edited.
                if (editMode) {
                    return false;
                }
                if (listener != null) {
                    // The framework recycles the event after dispatch, but the runnable reads it
                    // later on the handler thread, so an owned copy is posted instead.
                    final MotionEvent copy = MotionEvent.obtain(event);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Screen halves come from raw coordinates compared with half of the
                            // touch view's size. For example, with a width of 2400 and rawX 1500,
                            // rightScreen is 1.
                            int rightScreen = copy.getRawX() > view.getWidth() / 2 ? 1 : 0;
                            int bottomScreen = copy.getRawY() > view.getHeight() / 2 ? 1 : 0;
                            gamepadController.onTouch(padId, copy, rightScreen, bottomScreen);
                        }
                    });
                }
                // The touch is consumed even when no listener is set.
                return true;
            }
        });

        // The mouse controller wraps touchView, so it must exist before this point; initViews
        // creates it just above.
        TouchEventHandler eventHandler = new TouchEventHandler(touchView);
        gamepadController.setMouseController(eventHandler);
        allBtnAlpha = PadSettings.getBtnAlpha();
    }

    /**
     * The play area is the longer display side by the shorter one, so a landscape layout is
     * assumed. Without a notch, the view's on-screen offset is subtracted: a 2400×1080 display
     * with the view at (0,0) gives a 2400×1080 range.
     */
    private void updateScreenMetrics() {
        orientation = context.getResources().getConfiguration().orientation;
        //get game rect bound
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeight(context);
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width, height = 0;
        // getRealSize includes the system bars. The older calls are used only on API levels where
        // it is missing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
            width = point.x;
            height = point.y;
        }
        int[] location = new int[2];
        // With a notch, its height is taken off the width and the view's location is not read;
        // addButton adds the same notch height to left-anchored margins.
        if (NotchUtils.hasNotch(getContext())) {
            rangeWidth = Math.max(width, height) - NotchUtils.getNotchHeight(getContext());
            rangeHeight = Math.min(width, height);
        } else {
            getLocationOnScreen(location);
            rangeWidth = Math.max(width, height) - location[0];
            rangeHeight = Math.min(width, height) - location[1];
        }
    }

    /**
     * 通过系统内部的 dimen 资源读取状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int heightId = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(
                    heightId);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return statusBarHeight;
    }

    public void applyConfig(VirtualPadConfig config) {
        // A copy: a save rebuilds the pad's config in place, and the game's layout given here is
        // also the editor's default (恢复默认).
        this.config = config == null ? null : config.clone();
        // The incoming config's pad mode replaces the current one. Mouse mode, dead zone and the
        // right-screen gesture are then pushed to the controller, with per-game values from
        // PadSettings preferred over the config's values.
        if (config != null) {
            padMode = config.getPadMode();
            applyMouseModeForPad();
            // A dead zone saved for this game overrides the config, so the config's value is
            // applied only when none is stored.
            if (!PadSettings.hasDeadzone(gameId)) {
                setJoyStickDeadZone(config.getDeadzone());
            }
            if (PadSettings.hasMouseMode(gameId, padMode)) {
                setMouseMode(PadSettings.getMouseMode(gameId, padMode));
            } else {
                setMouseMode(config.getMouseMode());
            }
            setUseRightScreenJoystick(config.isUseRightScreenGesture());
        }
        // Clearing first is required, because addButton rejects any key still present in the maps.
        clearAllButtons();
        loadButtons();
    }

    /**
     * With no config in memory and a stored one available, the stored one is loaded. Otherwise the
     * buttons are rebuilt from the current config, or from the mode's defaults if config is null.
     */
    private void reloadConfig() {
        if (config == null && PadSettings.hasConfig(gameId, padMode)) {
            applyConfig(PadSettings.loadConfig(gameId, padMode));
        } else {
            clearAllButtons();
            loadButtons();
        }
    }

    protected void loadButtons() {
        List<BtnParams> params;
        // A null config is replaced by a new one holding the current mode's default list, so
        // config is never null once this method returns.
        if (config == null) {
            if (isHandleMode()) {
                params = VirtualPadConfig.defaultHandleConfig();
            } else {
                params = VirtualPadConfig.defaultMouseKeyConfig();
            }
            config = new VirtualPadConfig();
            config.setPadMode(getPadMode());
            config.setGameId(gameId);
            config.setBtnParamsList(params);
        } else {
            params = config.getBtnParamsList();
        }
        // addView throws when touchView already has a parent, so on reloads the exception is
        // swallowed and the existing touch view is kept. On the first load it is added before the
        // buttons and so sits beneath them.
        try {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            btnContainer.addView(touchView, layoutParams);
        } catch (Exception e) {
        }
        boolean useBtnDesc = PadSettings.getUseBtnDesc();
        for (BtnParams btnParams : params) {
            addButton(btnParams, useBtnDesc);
        }
        // Visibility and alpha settings stored in PadSettings are reapplied after every rebuild,
        // because new buttons start visible at allBtnAlpha.
        setAllVBtnsVisibility(PadSettings.getHideBtn(gameId) ? GONE : VISIBLE);
        if (PadSettings.hasBtnAlpha()) {
            setAllVbtnsAlpha(PadSettings.getBtnAlpha());
        }
    }

    /**
     * Returns 0 on success, -1 when ordinary buttons are full, -2 when mix buttons are full, -3
     * for a key already in either map, and -4 for a non-positive radius or negative absolute
     * coordinates. Only -1 to -3 are reported by showAddBtnError.
     */
    private int addButton(BtnParams params, boolean description) {
        if (!params.isMixBtn() && btnViews.size() >= maxBtnCount) {
            return -1;
        }
        if (params.isMixBtn() && mixBtnViews.size() >= maxMixBtnCount) {
            return -2;
        }
        if (btnViews.containsKey(getButtonKey(params)) || mixBtnViews.containsKey(getButtonKey(params))) {
            return -3;
        }
        if (params.getR() <= 0) {
            return -4;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The radius is clamped to 20–90 dp before conversion, and the widget is a square twice
        // that size. For example, r = 10 becomes 20 dp, which at density 3 is 60 px, giving
        // 120×120.
        int r = params.getR();
        if (r < 20) {
            r = 20;
        }
        if (r > 90) {
            r = 90;
        }
        r = DensityUtil.dip2px(getContext(), r);
        layoutParams.height = layoutParams.width = r * 2;
        // Relative positions use a non-negative value as an offset from the left or top edge, and
        // a negative one as the far edge's distance from the right or bottom. For example, with
        // rangeWidth 2400, left -20 dp (-60 px) and width 180, leftMargin is 2400 - 60 - 180 =
        // 2160.
        if (params.isUseRelative()) {
            if (params.getLeft() >= 0) {
                layoutParams.leftMargin = DensityUtil.dip2px(getContext(), params.getLeft());
                if (NotchUtils.hasNotch(getContext())) {
                    layoutParams.leftMargin += NotchUtils.getNotchHeight(getContext());
                }
            } else {
                layoutParams.leftMargin = rangeWidth + DensityUtil.dip2px(getContext(), params.getLeft()) - layoutParams.width;
            }
            if (params.getTop() >= 0) {
                layoutParams.topMargin = DensityUtil.dip2px(getContext(), params.getTop());
            } else {
                layoutParams.topMargin = rangeHeight + DensityUtil.dip2px(getContext(), params.getTop()) - layoutParams.height;
            }
        } else {
            // Absolute raw_x and raw_y are the button's centre in dp measured from the top, the
            // form buildBtnParams writes. topMargin works out to px(raw_y) - delta, and the final
            // r subtraction turns the centre into a corner. For example, raw_y 100 dp at density
            // 2, full screen and r 60 px gives a topMargin of 140.
            int delta = (fullScreen ? 0 : statusBarHeight);
            int rawX = DensityUtil.dip2px(getContext(), params.getRaw_x());
            int rawY = rangeHeight - DensityUtil.dip2px(getContext(), params.getRaw_y()) + delta;
            if (params.getRaw_x() < 0 || params.getRaw_y() < 0) {
                return -4;
            }
            layoutParams.leftMargin = rawX;
            layoutParams.topMargin = (rangeHeight - rawY);
            layoutParams.leftMargin -= r;
            layoutParams.topMargin -= r;
        }
        // The margins are clamped so the whole square stays inside the play area. A margin at or
        // past the far limit is pulled back to range - size, and a margin at or below 0 becomes 0.
        if (layoutParams.leftMargin >= rangeWidth - layoutParams.width) {
            layoutParams.leftMargin = rangeWidth - layoutParams.width;
        } else if (layoutParams.leftMargin <= 0) {
            layoutParams.leftMargin = 0;
        }
        if (layoutParams.topMargin >= rangeHeight - layoutParams.height) {
            layoutParams.topMargin = rangeHeight - layoutParams.height;
        } else if (layoutParams.topMargin <= 0) {
            layoutParams.topMargin = 0;
        }
        View button;
        // The widget type is chosen from the params flags in order: direction pad, left or right
        // joystick, mouse-mode switch, and otherwise a plain key button.
        if (params.isAzimuthStick()) {
            button = new DirectionKey(getContext());
            DirectionKey dd = ((DirectionKey) button);
            dd.setListener(this);
            dd.setDescriptionState(description);
            dd.setParams(params);
        } else if (params.isJoyStickLeft() || params.isJoyStickRight()) {
            button = new JoyStick(getContext());
            JoyStick js = ((JoyStick) button);
            js.setListener(this);
            js.applyParams(params);
        } else if (params.isChangeMouseModeBtn()) {
            button = new MouseModeChangeView(getContext());
            // Kept in a field so refreshMouseModeView can rebind it when the mouse mode or pad
            // mode changes; only the most recently created switch is kept.
            mouseModeChangeView = (MouseModeChangeView) button;
            mouseModeChangeView.bind(gamePadConfig, padMode);
        } else {
            button = new KeyBtn(getContext());
            button.setLayoutParams(layoutParams);
            KeyBtn dn = ((KeyBtn) button);
            dn.setListener(this);
            dn.bind(params, getButtonKey(params));
        }
        // Drag state follows the current edit mode, so buttons added while editing can be moved at
        // once. The view itself receives drags and clicks to update params and open the editor.
        if (button instanceof PadWidget) {
            PadWidget padWidget = ((PadWidget) button);
            padWidget.setDragable(editMode);
            padWidget.setRangeMove(rangeWidth, rangeHeight);
            padWidget.setDragListener(this);
            padWidget.setClickListener(this);
        }
        // The tag is the params object that buildBtnParams updates and that every event callback
        // reads, so each view must carry a BtnParams tag.
        button.setTag(params.clone());
        button.setAlpha(allBtnAlpha / 100f);
        if (params.isMixBtn()) {
            mixBtnViews.put(getButtonKey(params), button);
            // Mix buttons are registered even when the mix-button setting is off, but they are
            // added to the container only when it is on.
            if (PadSettings.getUseMixBtn()) {
                btnContainer.addView(button, layoutParams);
            }
        } else {
            btnViews.put(getButtonKey(params), button);
            btnContainer.addView(button, layoutParams);
        }
        // Only the left joystick is handed to the controller; the right one reports through
        // onJoyStickMoved alone.
        if (params.isJoyStickLeft()) {
            gamepadController.setJoyStick((JoyStick) button);
        }
        return 0;
    }

    /**
     * A mix button is removed from mixBtnViews when found there; otherwise btnViews is checked
     * under the same key. The view is detached from the container before its map entry is dropped.
     */
    private void removeButton(BtnParams params) {
        String key = getButtonKey(params);
        if (params.isMixBtn() && mixBtnViews.containsKey(key)) {
            try {
                btnContainer.removeView(mixBtnViews.get(key));
            } catch (Exception e) {
            }
            this.mixBtnViews.remove(key);
        } else if (btnViews.containsKey(key)) {
            try {
                btnContainer.removeView(btnViews.get(key));
            } catch (Exception e) {
            }
            this.btnViews.remove(key);
        }
    }

    /**
     * The new params replace the old button by removing it and adding it again. addButton's result
     * is not checked, so a rejected re-add leaves the button removed.
     */
    private void updateButton(BtnParams params) {
        removeButton(params);
        addButton(params, PadSettings.getUseBtnDesc());
    }

    /**
     * Mix buttons are touched only while the mix-button setting is on, so hidden mix buttons stay
     * hidden.
     */
    public void setAllVBtnsVisibility(int visibility) {
        for (View btn : btnViews.values()) {
            btn.setVisibility(visibility);
        }
        if (PadSettings.getUseMixBtn()) {
            for (View btn : mixBtnViews.values()) {
                btn.setVisibility(visibility);
            }
        }
    }

    /**
     * The setting is saved first, so later calls to setAllVBtnsVisibility and loadButtons follow
     * it too.
     */
    public void setMixBtnsVisibility(boolean use) {
        PadSettings.setUseMixBtn(use);
        for (View btn : mixBtnViews.values()) {
            btn.setVisibility(use ? VISIBLE : GONE);
        }
    }

    /**
     * Applies the same alpha to both maps and records it in allBtnAlpha, so buttons created
     * afterwards match.
     */
    public void setAllVbtnsAlpha(@IntRange(from = 0, to = 100) int progress) {
        for (View vbtn : btnViews.values()) {
            vbtn.setAlpha(progress / 100f);
        }
        for (View vbtn : mixBtnViews.values()) {
            vbtn.setAlpha(progress / 100f);
        }
        allBtnAlpha = progress;
    }

    public int getAllBtnAlpha() {
        return allBtnAlpha;
    }

    /**
     * A code containing "x" is looked up only among mix buttons, and any other code only among
     * ordinary buttons. null is returned when nothing matches.
     */
    public View findButtonView(String code) {
        if (code.contains("x")) {
            if (mixBtnViews.containsKey(code)) {
                return mixBtnViews.get(code);
            }
        } else {
            if (btnViews.containsKey(code)) {
                return btnViews.get(code);
            }
        }
        return null;
    }

    /**
     * Removes only the buttons; touchView stays in btnContainer, which is why loadButtons
     * tolerates adding it again.
     */
    private void clearAllButtons() {
        for (View view : btnViews.values()) {
            try {
                btnContainer.removeView(view);
            } catch (Exception e) {
            }
        }
        btnViews.clear();
        for (View view : mixBtnViews.values()) {
            try {
                btnContainer.removeView(view);
            } catch (Exception e) {
            }
        }
        mixBtnViews.clear();
    }

    /**
     * The current pad mode is saved for this game so setGameId restores it next time. quitSafely
     * lets already-due messages finish but drops delayed ones, and later posts to the handler are
     * not run.
     */
    public void release() {
        gamepadController.release();
        PadSettings.setPadMode(gameId, padMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely();
        } else {
            handlerThread.quit();
        }
        setListener(null);
        removeAllOverlayViews();
        clearAllButtons();
    }

    /**
     * The game id must be set before the mode lookup, because setPadMode and the loads it triggers
     * key PadSettings by gameId.
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
        setPadMode(PadSettings.getPadMode(gameId));
    }

    public void setJoyStickDeadZone(@IntRange(from = 0, to = 100) int progress) {
        gamepadController.setSensitivity(progress);
    }

    public void setMouseTrackSwitch(boolean enable) {
        if (touchView != null) {
            touchView.setMouseTrackSwitch(enable);
        }
    }

    public void setMouseMode(int mode) {
        LogFacade.infoObject(TAG + " setMouseMode " + mode);
        gamepadController.setMouseMode(mode);
        refreshMouseModeView();
    }

    /**
     * When no mouse mode is stored for this game and mode, config must already be set, since its
     * value is read directly.
     */
    public void refreshMouseMode() {
        if (PadSettings.hasMouseMode(gameId, padMode)) {
            setMouseMode(PadSettings.getMouseMode(gameId, padMode));
        } else {
            int mode = config.getMouseMode();
            setMouseMode(mode);
        }
    }

    public void setGameScreen(int width, int height) {
        gamepadController.setScreenSize(width, height);
    }

    public int getGameId() {
        return this.gameId;
    }

    /**
     * The same listener is shared with the controller. The view's own copy only gates whether
     * callbacks are posted to the handler.
     */
    public void setListener(PadEventListener listener) {
        this.listener = listener;
        gamepadController.setListener(listener);
    }

    public void setUseRightScreenJoystick(boolean enable) {
        gamepadController.setEnabled(enable);
    }

    /**
     * The current config becomes the default that the editor's restore action goes back to.
     */
    public void startEditConfig() {
        enterEditMode(config, null);
    }

    /**
     * A second call while already editing is ignored. Turning drag on at the end also sets
     * editMode through setDragEnabled.
     */
    public void enterEditMode(final VirtualPadConfig config, final ConfigSaveListener saveListener) {
        if (editMode) {
            return;
        }
        editMode = true;
        // The float view is created once, and its move range is captured at that moment, so later
        // metric changes do not reach it.
        if (editConfigFloatView == null) {
            editConfigFloatView = new EditConfigFloatView(getContext());
            editConfigFloatView.setRangeMove(rangeWidth, rangeHeight);
            FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            editConfigFloatView.setLayoutParams(params);
        }
        // The listener is replaced on every entry so the callbacks capture this call's config and
        // saveListener.
        editConfigFloatView.setMenuClickListener(new EditConfigFloatView.EditConfigListener() {
            @Override
            public void onCancel() {
                // Unsaved edits ask for confirmation first. Exiting without edits does not reload,
                // because the views already match the config.
                if (isConfigModified()) {
                    new MessageDialog(getContext())
                            .setSubContent("配置已经修改，退出将不会保存本次配置的修改")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dropping config makes reloadConfig reload the stored layout.
                                    // With nothing stored, the in-memory config is rebuilt as it
                                    // is.
                                    if (PadSettings.hasConfig(gameId, padMode)) {
                                        VirtualPadView.this.config = null;
                                    }
                                    reloadConfig();
                                    exitEditMode();
                                    configModified = false;
                                    if (saveListener != null) {
                                        saveListener.onSaved();
                                    }
                                }
                            })
                            .show();
                } else {
                    exitEditMode();
                    if (saveListener != null) {
                        saveListener.onSaved();
                    }
                }
            }

            @Override
            public void onSave() {
                saveConfigFromViews();
                exitEditMode();
                if (saveListener != null) {
                    saveListener.onSaved();
                }
            }

            @Override
            public void onDefault() {
                exitEditMode();
                configModified = true;
                applyConfig(config.clone());
                enterEditMode(config, saveListener);
            }

            @Override
            public void onAddMouse() {
                showAddButtonView(1);
            }

            @Override
            public void onAddKeyboard() {
                showAddButtonView(0);
            }

        });
        editConfigFloatView.setMouseKeyMode(isMouseKeyMode());
        editConfigFloatView.setDefaultConfig(config);
        addOverlayView(editConfigFloatView, editConfigFloatView.getLayoutParams());
        setDragEnabled(true);
    }

    /**
     * Does nothing when not editing. Drag is disabled, which also clears editMode, before the menu
     * overlay is removed.
     */
    private void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        setDragEnabled(false);
        removeOverlayView(editConfigFloatView);
    }

    public interface ConfigSaveListener {

        void onSaved();
    }

    /**
     * The saved list is rebuilt from the live views, ordinary buttons first and then mix buttons,
     * so it reflects drags and edits rather than the previous list. Game id and pad mode are
     * stamped on before the config is stored.
     */
    public void saveConfigFromViews() {
        if (config == null) {
            config = new VirtualPadConfig();
        }
        config.getBtnParamsList().clear();
        List<View> buttonViews = new ArrayList<>(btnViews.size() + mixBtnViews.size());
        buttonViews.addAll(btnViews.values());
        buttonViews.addAll(mixBtnViews.values());
        for (View view : buttonViews) {
            config.getBtnParamsList().add(buildBtnParams(view));
        }
        config.setGameId(gameId);
        config.setPadMode(this.padMode);
        PadSettings.saveConfig(config);
        configModified = false;
    }

    /**
     * Updates the view's tagged params in place from its current layout and returns that same
     * object. Drags, saves and the view's own tag all share the result.
     */
    private BtnParams buildBtnParams(View view) {
        BtnParams params = (BtnParams) view.getTag();
        if (params == null) {
            return null;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int width = view.getWidth();
        int height = view.getHeight();
        //lets calculate the r
        int r;
        // The radius in dp is half the view's width. Example: a 180 px square at density 3 is 60
        // dp, giving r 30, the value addButton turned into that size. Wrap-content views use their
        // height minus 8 dp instead.
        if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
            r = DensityUtil.px2dip(getContext(), height) - 8;
        } else {
            r = DensityUtil.px2dip(getContext(), width);
        }
        r = r / 2;
        params.setR(r);
        //set top, if it more than height,let us calculate the bottom margin
        //update top & bottom
        if (layoutParams.topMargin > (rangeHeight - height) / 2) {
            params.setTop(DensityUtil.px2dip(getContext(), layoutParams.topMargin - rangeHeight + height));
            if (params.getTop() >= 0) {
                params.setTop(-1);
            }
        } else {
            params.setTop(DensityUtil.px2dip(getContext(), layoutParams.topMargin));
            if (params.getTop() < 0) {
                params.setTop(0);
            }
        }
        //update left & right
        if (layoutParams.leftMargin > (rangeWidth - width) / 2) {
            // A non-positive layout width is a layout constant rather than a size, so the diameter
            // 2r stands in for the view's width in the right-edge offset.
            if (layoutParams.width <= 0) {
                params.setLeft(DensityUtil.px2dip(getContext(), layoutParams.leftMargin - rangeWidth) + params.getR() * 2);
            } else {
                params.setLeft(DensityUtil.px2dip(getContext(), layoutParams.leftMargin - rangeWidth + width));
            }
            if (params.getLeft() >= 0) {
                params.setLeft(-1);
            }
        } else {
            params.setLeft(DensityUtil.px2dip(getContext(), layoutParams.leftMargin));
            if (params.getLeft() < 0) {
                params.setLeft(0);
            }
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The raw_x and raw_y written here are the button's centre in window coordinates in dp,
        // measured from the top. They are read back in addButton only when useRelative is off.
        params.setRaw_x(DensityUtil.px2dip(getContext(), location[0] + width / 2));
        params.setRaw_y(DensityUtil.px2dip(getContext(), location[1] + height / 2));
        return params;
    }

    /**
     * Sets editMode as well as each widget's drag flag, so enterEditMode and exitEditMode rely on
     * this to switch the mode.
     */
    private void setDragEnabled(boolean enable) {
        editMode = enable;
        // set drag enable on widget
        for (View widget : btnViews.values()) {
            if (widget instanceof PadWidget) {
                ((PadWidget) widget).setDragable(enable);
            }
        }
        for (View widget : mixBtnViews.values()) {
            if (widget instanceof PadWidget) {
                ((PadWidget) widget).setDragable(enable);
            }
        }
    }

    /**
     * Does nothing unless the global vibration setting is on. The vibration is posted to the UI
     * thread because callers may be on the handler thread. API 26 and later use VibrationEffect;
     * older versions use the deprecated pattern and duration calls. Failures are only logged.
     */
    public void vibrate(final BtnParams.Vibrate vibrate) {
        if (PadSettings.getUseBtnAllVibrate() && vibrator != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (vibrate.isUsePattern()) {
                                vibrator.vibrate(VibrationEffect.createWaveform(vibrate.getV_t_arr(), vibrate.getLoop_status()));
                            } else {
                                vibrator.vibrate(VibrationEffect.createOneShot(vibrate.getV_t(), vibrate.getAmplitude()));
                            }
                        } else {
                            if (vibrate.isUsePattern()) {
                                vibrator.vibrate(vibrate.getV_t_arr(), vibrate.getLoop_status());
                            } else {
                                vibrator.vibrate(vibrate.getV_t());
                            }
                        }
                    } catch (Exception e) {
                        LogFacade.debugObject(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Only views not currently shown are added. They are inserted just below the container's last
     * child and then brought to the front. For an empty container the index is -1, which appends.
     */
    public void addOverlayView(View view, ViewGroup.LayoutParams params) {
        if (!view.isShown()) {
            overlayContainer.addView(view, overlayContainer.getChildCount() - 1, params);
            overlayViews.add(view);
            view.bringToFront();
        }
    }

    /**
     * Only a shown view is removed, so the caller must remove the view while the pad is visible.
     */
    public void removeOverlayView(View view) {
        if (view.isShown()) {
            overlayContainer.removeView(view);
            overlayViews.remove(view);
        }
    }

    /**
     * Only views added through addOverlayView and currently shown are relaid out.
     */
    public void updateOverlayView(View view, ViewGroup.LayoutParams params) {
        if (view.isShown() && overlayViews.contains(view)) {
            overlayContainer.updateViewLayout(view, params);
            view.bringToFront();
        }
    }

    public void removeAllOverlayViews() {
        for (View view : overlayViews) {
            try {
                overlayContainer.removeView(view);
            } catch (Exception e) {
            }
        }
        overlayViews.clear();
    }

    public void setAllVibrate(boolean use) {
        PadSettings.setUseBtnAllVibrate(use);
    }

    /**
     * Only ordinary key buttons and direction pads receive the description state; mix buttons and
     * joysticks are left as they are.
     */
    public void setDescriptionState(boolean onOff) {
        descriptionState = onOff;
        for (View child : btnViews.values()) {
            if (child instanceof KeyBtn) {
                ((KeyBtn) child).setDescriptionEnabled(onOff);
            } else if (child instanceof DirectionKey) {
                ((DirectionKey) child).setDescriptionState(onOff);
            }
        }
    }

    /**
     * The key depends on the current pad mode, so map keys are valid only for the mode the buttons
     * were built in, and every mode change rebuilds the maps.
     */
    private String getButtonKey(BtnParams params) {
        return params.getRealCode(getPadMode());
    }

    @Override
    public void onKeyEvent(final KeyBtn view, final int action, final String code, final MotionEvent event) {
        if ("10000".equals(code)) {
            if (action == 1) {
                EventRegistry.getInstance().sendEvent("settingstate_show_keyboard");
            }
            return;
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BtnParams params = (BtnParams) view.getTag();
                    if (params == null || !(view.getTag() instanceof BtnParams)) {
                        return;
                    }
                    // For ordinary buttons, the codes of non-move actions must parse as integers.
                    // The four shoulder-trigger keycodes also set their axis to 255 on down and 0
                    // otherwise.
                    if (!params.isMixBtn() && action != MotionEvent.ACTION_MOVE) {
                        int in = Integer.valueOf(code);
                        boolean triggerKey = true;
                        if (in == KeyEvent.KEYCODE_BUTTON_L1) {
                            gamepadController.getAxisDataEvent().setL1(action == MotionEvent.ACTION_DOWN ? 255f : 0f);
                        } else if (in == KeyEvent.KEYCODE_BUTTON_R1) {
                            gamepadController.getAxisDataEvent().setR1(action == KeyEvent.ACTION_DOWN ? 255f : 0f);
                        } else if (in == KeyEvent.KEYCODE_BUTTON_L2) {
                            gamepadController.getAxisDataEvent().setL2(action == KeyEvent.ACTION_DOWN ? 255f : 0f);
                        } else if (in == KeyEvent.KEYCODE_BUTTON_R2) {
                            gamepadController.getAxisDataEvent().setR2(action == KeyEvent.ACTION_DOWN ? 255f : 0f);
                        } else {
                            triggerKey = false;
                        }
                        // After a trigger change, an axis event is sent with the current state of
                        // the joystick stored under key "301", if there is one.
                        if (btnViews.containsKey("301") && triggerKey) {
                            JoyStick joyStick = (JoyStick) btnViews.get("301");
                            listener.onAxisEvent(padId, gamepadController.getAxisDataEvent(), joyStick.getAngle(), joyStick.getPower(), joyStick.getDirection());
                        }
                    }
                    // Every key action is dispatched, triggers included. Vibration fires only on
                    // ACTION_DOWN.
                    gamepadController.dispatchKey(padId, view, params, action, code, event);
                    if (params.isVibrateEnable()) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            vibrate(params.getVibrate());
                        } else {
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onInlineAction(JoyStick stick, final int event, final String key) {
        // 如果需要处理滑块手势事件，请在这里返回true，否则返回false
        if (event != 4) {
            switch (event) {
                case 1: {
                    if (!TextUtils.isEmpty(key)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onKeyEvent(padId, new KeyDataEvent(padId, key, KeyEvent.ACTION_DOWN, ""), null);
                                }
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onKeyEvent(padId, new KeyDataEvent(padId, key, KeyEvent.ACTION_UP, ""), null);
                                }
                            }
                        }, 50);
                    }
                    return true;
                }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onJoyStickMoved(final JoyStick stick, final int event, final float x, final float y, final double angle, final double power, final int direction) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //joyStick event
                    if (stick.getTag() != null) {
                        BtnParams params = (BtnParams) stick.getTag();
                        gamepadController.onJoyStickMove(padId, stick, params, event, x, y, angle, power, direction);
                    }
                }
            });
        }
        if (event == 0) {
            if (stick.getTag() != null && stick.getTag() instanceof BtnParams) {
                BtnParams params = (BtnParams) stick.getTag();
                if (params.isVibrateEnable()) {
                    vibrate(params.getVibrate());
                }
            }
        }
    }

    @Override
    public void onDirectionChanged(final DirectionKey key, final int event, final float x, final float y, final double angle, final int direction) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BtnParams params = (BtnParams) key.getTag();
                    gamepadController.onDirectionKey(padId, key, params, event, x, y, angle, direction);
                }
            });
        }
        if (event == 0) {
            if (key.getTag() != null && key.getTag() instanceof BtnParams) {
                BtnParams params = (BtnParams) key.getTag();
                if (params.isVibrateEnable()) {
                    vibrate(params.getVibrate());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        updateScreenMetrics();
        if (PadSettings.hasConfig(gameId, padMode)) {
            reloadConfig();
        } else {
            loadButtons();
        }
    }

    @Override
    public void onDrag(View view, MotionEvent event) {
        buildBtnParams(view);
        configModified = true;
    }

    @Override
    public void onClick(View view) {
        BtnParams params = (BtnParams) view.getTag();
        if (params != null) {
            openBtnEditor(params);
        }
    }

    /**
     * Needs editConfigFloatView, which is created only in enterEditMode, because the default
     * params are looked up in its default config.
     */
    private void openBtnEditor(BtnParams params) {
        if (params == null) {
            return;
        }
        if (editingParams == params) {
            return;
        }
        editingParams = params;
        BtnParams defaultParam = editConfigFloatView.findDefaultParams(params);
        LogFacade.debugObject(TAG + " startEdit current" + params.getCode() + " " + params.getLeft() + " " + params.getTop() + " " + params.getR() + " " + params.isUseRelative());
        if (defaultParam != null) {
            LogFacade.debugObject(TAG + " startEdit default" + defaultParam.getCode() + " " + defaultParam.getLeft() + " " + defaultParam.getTop() + " " + defaultParam.getR() + " " + defaultParam.isUseRelative());
        }
        EditBtnView editBtnView = new EditBtnView(getContext(), defaultParam, params, getPadMode());
        editBtnView.setEditListener(new EditBtnView.EditBtnListener() {
            @Override
            public void onClosed(View view) {
                removeOverlayView(view);
                LogFacade.debugObject(TAG + "onCloseSelf");
                editingParams = null;
            }

            @Override
            public void onSave(BtnParams params) {
                LogFacade.debugObject(TAG + " onUpdateBtn " + params.getCode() + " " + params.getLeft() + " " + params.getTop() + " " + params.getR() + " " + params.isUseRelative());
                updateButton(params);
                configModified = true;
            }

            @Override
            public void onDelete(BtnParams params) {
                LogFacade.debugObject(TAG + " onDeleteBtn " + params.getCode());
                removeButton(params);
                configModified = true;
            }
        });
        // The editor's save replaces the button through updateButton, delete removes it, and
        // closing clears editingParams so the same button can be edited again.
        addOverlayView(editBtnView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDragEnd(View view) {
    }

    /**
     * Asking again for the panel type already open does nothing. Switching type removes the
     * previous panel first. Closing a panel resets addBtnMode to -1 so it can be reopened. Types
     * other than 0 and 1 create nothing but are still recorded.
     */
    private void showAddButtonView(int type) {
        if (addBtnMode == type) {
            return;
        }
        if (addBtnView != null && addBtnView.getParent() != null) {
            removeOverlayView(addBtnView);
            addBtnView = null;
        }
        if (type == 0) {
            addBtnView = new AddBtnPcKeyView(getContext(), new ButtonBinder() {
                @Override
                public void bindView(View view) {
                    LogFacade.debugObject(TAG + "onCloseSelf");
                    addBtnMode = -1;
                    removeOverlayView(view);
                }

                @Override
                public void bindParams(BtnParams params) {
                    LogFacade.debugObject(TAG + " onAddBtnKeyboard " + params.getCode() + " " + params.getLeft() + " " + params.getTop() + " " + params.getR());
                    // Marked as modified even when addButton rejects the params; the rejection is
                    // only shown as a toast.
                    showAddBtnError(addButton(params, PadSettings.getUseBtnDesc()));
                    configModified = true;
                }
            });
            addOverlayView(addBtnView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (type == 1) {
            addBtnView = new AddBtnMouseKeyView(getContext(), new ButtonBinder() {
                @Override
                public void bindView(View view) {
                    addBtnMode = -1;
                    removeOverlayView(view);
                }

                @Override
                public void bindParams(BtnParams params) {
                    LogFacade.debugObject(TAG + " onAddBtnMouse " + params.getCode() + " " + params.getLeft() + " " + params.getTop() + " " + params.getR());
                    showAddBtnError(addButton(params, PadSettings.getUseBtnDesc()));
                    configModified = true;
                }
            });
            addOverlayView(addBtnView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addBtnMode = type;
    }

    /**
     * Only the limit and duplicate codes show a toast; 0 and -4 show nothing.
     */
    private void showAddBtnError(int type) {
        if (type == -1) {
            ToastUtils.showAppShortToast("已达按钮上限");
        } else if (type == -2) {
            ToastUtils.showAppShortToast("已达组合按钮上限");
        } else if (type == -3) {
            ToastUtils.showAppShortToast("该按钮已存在");
        }
    }
}
