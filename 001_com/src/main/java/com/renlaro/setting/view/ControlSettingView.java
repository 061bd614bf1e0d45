/*
 * Builds the in-game control settings panel. It offers three layouts (handle, mouse-key, no-key),
 * a mouse gesture group, a sensitivity slider and three toggles, persisted through PadSettings and
 * broadcast through EventRegistry events. The constructors inflate, wire listeners and then load
 * settings, so restored values already pass through live listeners. setGameId reloads the settings
 * for the real game. setGamePadConfig refreshes the mouse mode and applies the recommended layout.
 * setLayoutChecked links the chosen layout to the mouse gesture group through currentLayout.
 */
package com.renlaro.setting.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.IngameStats;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.model.VirtualPadConfig;
import com.renlaro.setting.help.MouseModeHelpFragment;

public class ControlSettingView extends FrameLayout implements View.OnClickListener {

    View handleLayout;
    View mousekeyLayout;
    View nokeyLayout;

    ImageView recommendTipHandle;
    ImageView recommendTipMousekey;
    ImageView recommendTipNokey;

    TextView handleText;
    TextView mousekeyText;
    TextView nokeyText;

    ImageView handleIcon;
    ImageView mousekeyIcon;
    ImageView nokeyIcon;

    View editHandleText;
    View editMousekeyText;
    View editNokeyText;
    CheckedTextView touchVibrateCheck;
    CheckedTextView mixBtnCheck;
    CheckedTextView descBtnCheck;

    SeekBar sensitivityBar;
    private TextView sensitivityText;
    private TextView mousekeyHelpText;
    private RadioGroup mouseGestureGroup;

    /**
     * Null until setGamePadConfig; while null, mouse mode choices are neither saved nor broadcast,
     * and refreshMouseMode only sets the group's visibility.
     */
    private GamePadConfig gamePadConfig;
    /**
     * Layout index as used by setLayoutChecked: 0 handle, 1 mouse-key, 2 no-key. Stays 0 until a
     * layout is chosen, and together with the game ID it keys the stored mouse mode.
     */
    private int currentLayout;

    /**
     * Stays -1 until setGameId, so the constructor's first loadSettings reads whatever PadSettings
     * holds for -1.
     */
    private int gameId = -1;
    /**
     * -1 means no restriction and both handle and mouse-key are allowed; 0 allows only handle, 1
     * only mouse-key, and any other value allows neither.
     */
    private int supportConfig = -1;

    public ControlSettingView(@NonNull Context context) {
        super(context);
        initViews();
        bindListeners();
        // Runs after bindListeners, so a restored deadzone that differs from the bar's value fires
        // the seek bar listener, which writes it back and broadcasts it.
        loadSettings();
    }

    public ControlSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
        loadSettings();
    }

    /**
     * Order matters: refreshMouseMode reads the mode for the current layout first, then
     * setRecommedConfig may switch the layout and refresh again for the new one.
     */
    public void setGamePadConfig(@NonNull GamePadConfig gamePadConfig) {
        this.gamePadConfig = gamePadConfig;
        refreshMouseMode();
        setRecommedConfig(this.gamePadConfig.getRecommendConfig());
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_control_settingview, this, true);

        handleLayout = findViewById(R.id.handle_layout);
        mousekeyLayout = findViewById(R.id.mousekey_layout);
        nokeyLayout = findViewById(R.id.nokey_layout);

        recommendTipHandle = (ImageView) findViewById(R.id.recommend_tips);
        recommendTipMousekey = (ImageView) findViewById(R.id.recommend_tips2);
        recommendTipNokey = (ImageView) findViewById(R.id.recommend_tips3);

        handleText = (TextView) findViewById(R.id.handle_tv);
        mousekeyText = (TextView) findViewById(R.id.mousekey_tv);
        nokeyText = (TextView) findViewById(R.id.nokey_tv);

        handleIcon = (ImageView) findViewById(R.id.handle_icon);
        mousekeyIcon = (ImageView) findViewById(R.id.mousekey_icon);
        nokeyIcon = (ImageView) findViewById(R.id.nokey_icon);

        editHandleText = findViewById(R.id.edit_handle_tv);
        editMousekeyText = findViewById(R.id.edit_mousekey_tv);
        editNokeyText = findViewById(R.id.edit_nokey_tv);
        touchVibrateCheck = (CheckedTextView) findViewById(R.id.touchvibrate_checkview);
        mixBtnCheck = (CheckedTextView) findViewById(R.id.mixbtn_checkview);
        descBtnCheck = (CheckedTextView) findViewById(R.id.descbtn_checkview);
        sensitivityBar = (SeekBar) findViewById(R.id.sensitivity_bar);
        sensitivityText = (TextView) findViewById(R.id.btn_sensitivity_tv);
        mousekeyHelpText = (TextView) findViewById(R.id.btn_mousekey_help);
        // setFlags replaces every paint flag with the underline flag, which drops anti-aliasing,
        // so anti-aliasing is switched back on afterwards.
        mousekeyHelpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mousekeyHelpText.getPaint().setAntiAlias(true);
        mouseGestureGroup = (RadioGroup) findViewById(R.id.mouse_gesture_group);
    }

    private void bindListeners() {
        handleLayout.setOnClickListener(this);
        mousekeyLayout.setOnClickListener(this);
        nokeyLayout.setOnClickListener(this);

        editHandleText.setOnClickListener(this);
        editMousekeyText.setOnClickListener(this);

        touchVibrateCheck.setOnClickListener(this);
        mixBtnCheck.setOnClickListener(this);
        descBtnCheck.setOnClickListener(this);
        mousekeyHelpText.setOnClickListener(this);

        mouseGestureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio IDs map to stored modes as none 0, absolute 1, relative 2, point-down 3,
                // the same table refreshMouseMode applies in reverse; an unknown ID stays -1 and
                // nothing is saved.
                int mouseMode = -1;
                if (checkedId == R.id.btn_mouse_gesture_absolute) {
                    mouseMode = 1;
                } else if (checkedId == R.id.btn_mouse_gesture_relative) {
                    mouseMode = 2;
                } else if (checkedId == R.id.btn_mouse_gesture_none) {
                    mouseMode = 0;
                } else if (checkedId == R.id.btn_mouse_gesture_point_down) {
                    mouseMode = 3;
                }

                // Also fires when refreshMouseMode checks a different button, so restoring a mode
                // saves it again and re-sends the event. The mode is keyed by the config's game ID
                // and currentLayout.
                if (mouseMode > -1 && gamePadConfig != null) {
                    PadSettings.setMouseMode(gamePadConfig.getGameId(), currentLayout, mouseMode);
                    EventRegistry.getInstance()
                        .sendEvent("settingstate_mouse_mode_change", new BundleBuilder()
                            .putInt("settingstate_mouse_mode_change", mouseMode)
                            .getBundle());
                }
            }
        });

        sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keyed by the gameId field, not the config's game ID used for the mouse mode.
                // Progress is shown directly as a percentage, so 35 becomes "35%".
                PadSettings.setDeadzone(gameId, progress);
                EventRegistry.getInstance()
                    .sendEvent("settingstate_btn_sensitivity_change",
                        new BundleBuilder()
                            .putInt("settingstate_btn_sensitivity_change", progress)
                            .getBundle());
                sensitivityText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Clears the nine tip, text and icon selections plus the no-key edit label, then selects one
     * group; a value outside 0 to 2 leaves all of them unselected but is still stored in
     * currentLayout.
     */
    private void setLayoutChecked(int layoutType) {
        recommendTipHandle.setSelected(false);
        handleText.setSelected(false);
        handleIcon.setSelected(false);

        recommendTipMousekey.setSelected(false);
        mousekeyText.setSelected(false);
        mousekeyIcon.setSelected(false);

        recommendTipNokey.setSelected(false);
        nokeyText.setSelected(false);
        nokeyIcon.setSelected(false);
        editNokeyText.setSelected(false);

        switch (layoutType) {
            case 0:
                recommendTipHandle.setSelected(true);
                handleText.setSelected(true);
                handleIcon.setSelected(true);
                break;
            case 1:
                recommendTipMousekey.setSelected(true);
                mousekeyText.setSelected(true);
                mousekeyIcon.setSelected(true);
                break;
            case 2:
                recommendTipNokey.setSelected(true);
                nokeyText.setSelected(true);
                nokeyIcon.setSelected(true);
                editNokeyText.setSelected(true);
                break;
        }

        // Set before refreshMouseMode, which reads it to choose both the stored mode and whether
        // the gesture group is shown.
        currentLayout = layoutType;
        refreshMouseMode();
    }

    private void refreshMouseMode() {
        int mode;
        if (gamePadConfig != null) {
            mode = PadSettings.getMouseMode(gamePadConfig.getGameId(), currentLayout);
        } else {
            mode = -1;
        }
        // A negative stored mode falls back to the config's default for this layout.
        if (gamePadConfig != null && mode < 0) {
            VirtualPadConfig virtualPadConfig = gamePadConfig.getConfigDetail(currentLayout);
            if (virtualPadConfig != null) {
                mode = virtualPadConfig.getMouseMode();
            }
        }
        // Hidden for the no-key layout, and for the handle layout when its config default mode is
        // 0. Returning early skips check, so with layout 0, default 0 and a stored 2, the group
        // simply disappears.
        if ((currentLayout == 0 && gamePadConfig != null
            && gamePadConfig.getConfigDetail(currentLayout) != null
            && gamePadConfig.getConfigDetail(currentLayout)
            .getMouseMode() == 0)
            || currentLayout == 2) {
            mouseGestureGroup.setVisibility(View.GONE);
            return;
        } else {
            mouseGestureGroup.setVisibility(View.VISIBLE);
        }
        // With no known mode the group stays visible and keeps its previous selection.
        if (mode < 0) {
            return;
        }
        if (mode == 0) {
            mouseGestureGroup.check(R.id.btn_mouse_gesture_none);
        } else if (mode == 1) {
            mouseGestureGroup.check(R.id.btn_mouse_gesture_absolute);
        } else if (mode == 2) {
            mouseGestureGroup.check(R.id.btn_mouse_gesture_relative);
        } else if (mode == 3) {
            mouseGestureGroup.check(R.id.btn_mouse_gesture_point_down);
        }
    }

    private void loadSettings() {
        // The slider and its label change only when a deadzone is saved; otherwise they keep their
        // layout defaults.
        if (PadSettings.hasDeadzone(gameId)) {
            int value = PadSettings.getDeadzone(gameId);
            sensitivityBar.setProgress(value);
            sensitivityText.setText(value + "%");
        }
        // A disabled pad mode overrides any saved mode and forces the no-key layout; with neither,
        // the layout stays as it was.
        if (PadSettings.isPadModeDisabled(gameId)) {
            setLayoutChecked(2);
        } else if (PadSettings.hasPadMode(gameId)) {
            setLayoutChecked(PadSettings.getPadMode(gameId));
        }
        // These getters take no game ID, so the three toggles are not loaded per game.
        touchVibrateCheck.setChecked(PadSettings.getUseBtnAllVibrate());
        mixBtnCheck.setChecked(PadSettings.getUseMixBtn());
        descBtnCheck.setChecked(PadSettings.getUseBtnDesc());
    }

    @Override
    public void onClick(View v) {
        // Handle and mouse-key clicks depend on supportConfig. The stats report and reselection
        // run on every allowed click, but the layout event goes out only when that layout was not
        // already selected.
        if (v.getId() == R.id.handle_layout) {
            if (isHandleSupported()) {
                IngameStats.reportGamepadModeClick(gameId);
                if (!recommendTipHandle.isSelected()) {
                    EventRegistry.getInstance().sendEvent("settingstate_use_handle_layout");
                }
                setLayoutChecked(0);
            } else {
                ToastUtils.showAppShortToast("该游戏不支持该操作方式");
            }
        } else if (v.getId() == R.id.mousekey_layout) {
            if (isMousekeySupported()) {
                IngameStats.reportKeyboardModeClick(gameId);
                if (!recommendTipMousekey.isSelected()) {
                    EventRegistry.getInstance()
                        .sendEvent("settingstate_use_mousekey_layout");
                }
                setLayoutChecked(1);
            } else {
                ToastUtils.showAppShortToast("该游戏不支持该操作方式");
            }
        } else if (v.getId() == R.id.btn_mousekey_help) {
            Framework.getInstance()
                .getNavigator()
                .openPageWithOptions(MouseModeHelpFragment.class.getName(), null, false, 2);
        } else if (v.getId() == R.id.nokey_layout) {
            // No-key has no support check, so it can always be chosen.
            IngameStats.reportHidingModeClick(gameId);
            if (!recommendTipNokey.isSelected()) {
                EventRegistry.getInstance().sendEvent("settingstate_unuse_key_layout");
            }
            setLayoutChecked(2);
        } else if (v.getId() == R.id.edit_handle_tv) {
            if (isHandleSupported()) {
                EventRegistry.getInstance().sendEvent("settingstate_edit_layout_handle");
            } else {
                ToastUtils.showAppShortToast("该游戏不支持该操作方式");
            }
        } else if (v.getId() == R.id.edit_mousekey_tv) {
            if (isMousekeySupported()) {
                EventRegistry.getInstance()
                    .sendEvent("settingstate_edit_layout_mousekey");
            } else {
                ToastUtils.showAppShortToast("该游戏不支持该操作方式");
            }
        } else if (v.getId() == R.id.touchvibrate_checkview) {
            // The state is flipped here first, and the new state decides which report and event
            // follow; unchecked becomes checked and sends the enable event.
            touchVibrateCheck.setChecked(!touchVibrateCheck.isChecked());
            if (touchVibrateCheck.isChecked()) {
                IngameStats.reportShockOpenClick(gameId);
                EventRegistry.getInstance()
                    .sendEvent("settingstate_vibrate_enable");
            } else {
                IngameStats.reportShockCloseClick(gameId);
                EventRegistry.getInstance()
                    .sendEvent("settingstate_vibrate_disable");
            }
        } else if (v.getId() == R.id.mixbtn_checkview) {
            mixBtnCheck.setChecked(!mixBtnCheck.isChecked());
            if (mixBtnCheck.isChecked()) {
                IngameStats.reportCombinationKeyOpenClick(gameId);
                EventRegistry.getInstance()
                    .sendEvent("settingstate_mixbtn_enable");
            } else {
                IngameStats.reportCombinationKeyCloseClick(gameId);
                EventRegistry.getInstance()
                    .sendEvent("settingstate_mixbtn_disable");
            }
        } else if (v.getId() == R.id.descbtn_checkview) {
            // The new state is sent as a boolean under the same key as the event name.
            descBtnCheck.setChecked(!descBtnCheck.isChecked());
            IngameStats.reportKeyInfoClick(descBtnCheck.isChecked());
            Bundle bundle = new Bundle();
            bundle.putBoolean("settingstate_btn_desc",
                descBtnCheck.isChecked());
            EventRegistry.getInstance().sendEvent("settingstate_btn_desc",
                bundle);
        }
    }

    /**
     * Each case sets the recommended tip's top margin to 0dp with the recommend background, and
     * the other two to 10dp with the ordinary one. For example, 1 puts the mouse-key tip at 0dp
     * and pushes handle and no-key down.
     */
    public void setRecommedConfig(int recommendConfig) {
        switch (recommendConfig) {
            case 0:
                MarginLayoutParams params = (MarginLayoutParams) recommendTipHandle.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 0.0F);
                recommendTipHandle.setLayoutParams(params);

                params = (MarginLayoutParams) recommendTipMousekey.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 10.0F);
                recommendTipMousekey.setLayoutParams(params);

                params = (MarginLayoutParams) recommendTipNokey.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 10.0F);
                recommendTipNokey.setLayoutParams(params);

                recommendTipHandle.setBackgroundResource(R.drawable.cloudgame_controlsettingview_recommend);
                recommendTipMousekey.setBackgroundResource(R.drawable.cloudgame_controlsettingview_ordinary);
                recommendTipNokey.setBackgroundResource(R.drawable.cloudgame_controlsettingview_ordinary);

                break;
            case 1:
                params = (MarginLayoutParams) recommendTipHandle.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 10.0F);
                recommendTipHandle.setLayoutParams(params);

                params = (MarginLayoutParams) recommendTipMousekey.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 0.0F);
                recommendTipMousekey.setLayoutParams(params);

                params = (MarginLayoutParams) recommendTipNokey.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 10.0F);
                recommendTipNokey.setLayoutParams(params);

                recommendTipHandle.setBackgroundResource(R.drawable.cloudgame_controlsettingview_ordinary);
                recommendTipMousekey.setBackgroundResource(R.drawable.cloudgame_controlsettingview_recommend);
                recommendTipNokey.setBackgroundResource(R.drawable.cloudgame_controlsettingview_ordinary);

                break;
            case 2:
                params = (MarginLayoutParams) recommendTipHandle.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 10.0F);
                recommendTipHandle.setLayoutParams(params);

                params = (MarginLayoutParams) recommendTipMousekey.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 10.0F);
                recommendTipMousekey.setLayoutParams(params);

                params = (MarginLayoutParams) recommendTipNokey.getLayoutParams();
                params.topMargin = DensityUtil.dipToPx(getContext(), 0.0F);
                recommendTipNokey.setLayoutParams(params);

                recommendTipHandle.setBackgroundResource(R.drawable.cloudgame_controlsettingview_ordinary);
                recommendTipMousekey.setBackgroundResource(R.drawable.cloudgame_controlsettingview_ordinary);
                recommendTipNokey.setBackgroundResource(R.drawable.cloudgame_controlsettingview_recommend);

                break;
        }
        // The recommendation picks the layout only when no pad mode is saved for gameId. A value
        // outside 0 to 2 skips the switch above, yet here it still clears every selection.
        if (!PadSettings.hasPadMode(gameId)) {
            setLayoutChecked(recommendConfig);
        }
        // Requested because the tip margins above may have changed.
        requestLayout();
    }

    public void setSupportConfig(int supportConfig) {
        this.supportConfig = supportConfig;
    }

    /**
     * True when unrestricted (-1) or handle-only (0).
     */
    public boolean isHandleSupported() {
        return supportConfig == -1 || supportConfig == 0;
    }

    public boolean isMousekeySupported() {
        return supportConfig == -1 || supportConfig == 1;
    }

    /**
     * Reloads the deadzone, layout and toggles for the new game ID.
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
        loadSettings();
    }
}
