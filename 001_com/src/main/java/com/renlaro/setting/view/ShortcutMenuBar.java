/*
 * Runs a pull-down shortcut menu whose visible part is set by its own top margin. A margin of 0
 * shows the whole menu and minus the menu content height hides it, leaving the drag bar. Dragging
 * the bar moves the margin directly, releasing it snaps to the nearer end, and tapping it toggles
 * the menu. Both hideMenu and showMenu animate the margin and rotate the drag icon together.
 * First-run guide tips are queued in pendingTips, shown one at a time in a TipsView overlay that
 * is added to this view's parent, and cleared through stored preferences. menuParams is only set
 * once the view is attached, so the menu cannot animate before then.
 */
package com.renlaro.setting.view;

import com.renlaro.app.libraries.channel.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.belrador.genericframework.ui.HostActivity;

import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.webview.WebDialog;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ShortcutReporter;
import com.renlaro.handle.widget.TipsView;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.Map;

public class ShortcutMenuBar extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * menuRoot and the fields below are taken from the inflated layout in initViews and stay fixed
     * for the view's life.
     */
    LinearLayout menuRoot;
    View menuContent;
    View settingButton;
    View keyboardButton;
    View exitButton;
    View manualButton;
    View dragBar;
    ImageView dragIcon;

    TipsView tipsView;

    /**
     * Queue of guide tips still to show, each pairing a drawable id with the view the tip points
     * at. It is filled in initTips and setGameManualState and drained from the front.
     */
    private LinkedList<Map.Entry<Integer, View>> pendingTips;

    /**
     * These are this view's own layout params, captured in onAttachedToWindow. Changing topMargin
     * and calling updateViewLayout on the parent moves the menu.
     */
    private ViewGroup.MarginLayoutParams menuParams;
    /**
     * True once the menu has reached the fully hidden margin, either by animation or by dragging.
     * The drag code uses it to start from the hidden offset.
     */
    private boolean hidden;
    private ValueAnimator slideAnimator;
    private ValueAnimator rotateAnimator;
    /**
     * Set by the slide animator's listener while a slide runs. Because it starts false, the first
     * hideMenu or showMenu call never touches the still-null animators.
     */
    private boolean animating;
    private float downRawX;
    private float downRawY;
    private int gameId;
    private long roomId;
    private String manualUrl;
    /**
     * The tip sequence is shown while the stored version is below this value. Finishing the
     * sequence writes this value to the preferences.
     */
    private final int firstShowVersion = 1;//需要首次提示的版本号

    /**
     * Slide and rotate duration, in milliseconds.
     */
    private int animDuration = 300;

    public ShortcutMenuBar(@NonNull Context context) {
        super(context);
        initViews();
        bindListeners();
        initTips();
    }

    public ShortcutMenuBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
        initTips();
    }

    private void initViews() {
        // The layout is inflated without a root and then added, so the findViewById calls below
        // must come after addView to find its children.
        menuRoot = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_shortcut_meunbar, null, false);
        addView(menuRoot);

        menuContent = findViewById(R.id.menu_content);
        settingButton = findViewById(R.id.setting_btn);
        keyboardButton = findViewById(R.id.keyboard_btn);
        exitButton = findViewById(R.id.exit_btn);
        manualButton = findViewById(R.id.manual_btn);
        dragBar = findViewById(R.id.drag_bar);
        dragIcon = findViewById(R.id.drag_icon);
        tipsView = new TipsView(getContext());
    }

    private void initTips() {
        pendingTips = new LinkedList<>();
        // A missing key reads as 0, which is below 1, so the settings tip is queued on the first
        // run.
        int version = AppContext.getInstance().getPreferences().getInt("ShortcutMenuBar_needfristShow_ver", 0);
        if (version < firstShowVersion) {
            pendingTips.add(new AbstractMap.SimpleEntry<Integer, View>(R.drawable.cloudgame_guide_one_bg, settingButton));
        }
    }

    public void setGameManualState(boolean hasManual) {
        // This must be called after construction, since it adds to pendingTips, which initTips
        // creates. Calling it more than once with true while the flag is still set queues the
        // manual tip again.
        this.gameManual = hasManual;
        manualButton.setVisibility(hasManual ? View.VISIBLE : View.GONE);
        if (hasManual && AppContext.getInstance().getPreferences().getBoolean("ShortcutMenuBar_manual_needfristShow", true)) {
            pendingTips.add(new AbstractMap.SimpleEntry<Integer, View>(R.drawable.cloudgame_guide_two_bg, manualButton));
        }
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setManualUrl(String manualUrl) {
        this.manualUrl = manualUrl;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each time the menu becomes visible, a check runs 500 ms later. With nothing queued it
        // collapses the menu; otherwise it attaches the overlay to the parent once and shows the
        // next tip. The parent must be a ViewGroup.
        if (visibility == VISIBLE) {
            // 延时后显示下一条引导提示，没有提示则收起菜单
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingTips.size() == 0) {
                        hideMenu();
                        return;
                    }
                    if (tipsView.getParent() == null) {
                        ((ViewGroup) getParent()).addView(tipsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    Map.Entry<Integer, View> tip = pendingTips.poll();
                    tipsView.setNeedTipsView(tip.getValue(), tip.getKey());
                    // While tips are shown the menu uses a non-transparent background. It is
                    // restored after the last tip.
                    menuContent.setBackgroundResource(R.drawable.cloudgame_shortcutmenubar_bg_notalpha);
                }
            }, 500);
        }
    }

    private boolean gameManual;

    private void bindListeners() {
        settingButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        dragBar.setOnClickListener(this);
        dragBar.setOnTouchListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the manual tip clears its first-show flag and performs the manual
                // button's click, which reports, hides the menu and opens the guide.
                if (tipsView.getTargetView() == manualButton) {
                    AppContext.getInstance().getPreferences().putBoolean("ShortcutMenuBar_manual_needfristShow", false);
                    manualButton.callOnClick();
                }
                Map.Entry<Integer, View> tip = pendingTips.poll();
                if (tip == null) {
                    // Overlay removal is wrapped in a try, and the finally block always stores the
                    // shown version, restores the background and collapses the menu.
                    try {
                        ((ViewGroup) getParent()).removeView(view);
                    } catch (Exception ignore) {
                    } finally {
                        AppContext.getInstance().getPreferences().putInt("ShortcutMenuBar_needfristShow_ver", firstShowVersion);
                        menuContent.setBackgroundResource(R.drawable.cloudgame_shortcutmenubar_bg);
                        hideMenu();
                    }
                } else {
                    // Before the next tip is shown, the menu slides open so that tip's target
                    // button can be seen.
                    tipsView.setNeedTipsView(tip.getValue(), tip.getKey());
                    showMenu();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Assumes the parent gives MarginLayoutParams, otherwise this cast fails. hideMenu and
        // showMenu do nothing while this field is still null.
        menuParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
    }

    public void clickSettingButton() {
        // This runs the same path as a real tap: it reports, sends the settings event and
        // collapses the menu.
        settingButton.callOnClick();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.setting_btn) {
            // 设置按钮
            ShortcutReporter.reportSettingClick();
            EventRegistry.getInstance().sendEvent("settingstate_show_settingdialog");
            hideMenu();
        } else if (id == R.id.keyboard_btn) {
            // 键鼠按钮
            ShortcutReporter.reportKeyboardClick();
            EventRegistry.getInstance().sendEvent("settingstate_show_keyboard");
            hideMenu();
        } else if (id == R.id.exit_btn) {
            // 退出按钮
            ShortcutReporter.reportExitClick();
            EventRegistry.getInstance().sendEvent("settingstate_ask_exit_game");
            hideMenu();
        } else if (id == R.id.home_btn) {
            // 首页按钮
            ShortcutReporter.reportHomeClick();
            hideMenu();
            // 回到首页
            getContext().startActivity(new Intent(getContext(), MainActivity.class));
        } else if (id == R.id.manual_btn) {
            // 攻略按钮
            ShortcutReporter.reportManualClick();
            hideMenu();
            if (getContext() instanceof HostActivity) {
                HostActivity activity = (HostActivity) getContext();
                // The guide dialog opens only when the context is a HostActivity; otherwise the
                // tap just reports and collapses the menu.
                new WebDialog(manualUrl).showNow(activity.getSupportFragmentManager(), "");
            }
        } else if (id == R.id.drag_bar) {
            // 点击时收起、展开
            if (menuParams.topMargin > -menuContent.getHeight() / 2 && menuParams.topMargin <= 0) {
                hideMenu();
            } else if (menuParams.topMargin < -menuContent.getHeight() / 2 && menuParams.topMargin >= -menuContent.getHeight()) {
                showMenu();
                ShortcutReporter.reportDragToggle();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.drag_bar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the menu snaps to the nearer end, using the same half-height
                    // split but open bounds, so margins already at 0 or minus the height are left
                    // alone.
                    if (menuParams.topMargin > -menuContent.getHeight() / 2 && menuParams.topMargin < 0) {
                        showMenu();
                        break;
                    } else if (menuParams.topMargin < -menuContent.getHeight() / 2 && menuParams.topMargin > -menuContent.getHeight()) {
                        hideMenu();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // The margin follows the vertical distance from the press and is offset by
                    // minus the height when starting hidden. Example: hidden with height 200, a
                    // drag down of 80 gives -120.
                    int margin = (int) (event.getRawY() - downRawY);
                    if (hidden) {
                        margin += -menuContent.getHeight();
                    }
                    if (margin > 0) margin = 0;
                    else if (margin < -menuContent.getHeight()) margin = -menuContent.getHeight();
                    // At either end the state flag is recorded and the method returns without
                    // updating the layout.
                    if (margin >= 0) {
                        hidden = false;
                        return false;
                    }
                    if (margin == -menuContent.getHeight()) {
                        hidden = true;
                        return false;
                    }
                    menuParams.topMargin = margin;
                    ((ViewGroup) getParent()).updateViewLayout(this, menuParams);
                }
                break;
            }
        }
        // Returning false lets the bar's click listener still receive taps after the touch
        // handling.
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hideMenu() {
        // A running slide is cancelled and the icon animation is ended, which jumps the icon to
        // that animation's final angle before the new slide starts.
        if (animating && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            rotateAnimator.end();
        }
        if (menuParams != null) {
            // The slide starts from the current margin, so an interrupted or dragged menu
            // continues from where it is. hidden becomes true only when the margin reaches minus
            // the height.
            slideAnimator = ValueAnimator.ofInt(menuParams.topMargin, -menuContent.getHeight()).setDuration(animDuration);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    menuParams.topMargin = (int) animation.getAnimatedValue();
                    ((ViewGroup) getParent()).updateViewLayout(ShortcutMenuBar.this, menuParams);
                    if (menuParams.topMargin <= -menuContent.getHeight()) hidden = true;
                }
            });
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    animating = true;
                }
            });
            slideAnimator.start();
            // The icon turns from 0 to 180 degrees over the same duration as the slide.
            rotateAnimator = ValueAnimator.ofFloat(0, 180).setDuration(animDuration);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dragIcon.setRotation((float) animation.getAnimatedValue());
                }
            });
            rotateAnimator.start();
        }
    }

    public void showMenu() {
        if (animating && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            rotateAnimator.end();
        }
        if (menuParams != null) {
            // Unlike hideMenu, hidden is cleared at once rather than when the slide ends.
            hidden = false;
            slideAnimator = ValueAnimator.ofInt(menuParams.topMargin, 0).setDuration(animDuration);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    menuParams.topMargin = (int) animation.getAnimatedValue();
                    ((ViewGroup) getParent()).updateViewLayout(ShortcutMenuBar.this, menuParams);
                }
            });
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    animating = true;
                }
            });
            slideAnimator.start();
            // The icon turns back from 180 to 0 degrees.
            rotateAnimator = ValueAnimator.ofFloat(180, 0).setDuration(animDuration);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dragIcon.setRotation((float) animation.getAnimatedValue());
                }
            });
            rotateAnimator.start();
        }
    }

    public void onStateChanged(Boolean playing) {
    }
}
