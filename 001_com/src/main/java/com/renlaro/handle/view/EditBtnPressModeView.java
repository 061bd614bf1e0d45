/*
 * Lets the user choose a button's press mode, stored as BtnParams m: 0 for normal, 1 for lock, 2
 * for move. setData checks the radio that matches the current m, and hides the lock and move
 * choices for azimuth and joysticks. The group listener writes straight into the bound params, so
 * setData must run before the user picks a mode.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlaro.handle.model.BtnParams;

public class EditBtnPressModeView extends LinearLayout {

    private RadioGroup modeGroup;
    private RadioButton moveRadio;
    private RadioButton lockRadio;
    /**
     * Null until setData; the check listener writes m into it.
     */
    private BtnParams btnParams;
    public EditBtnPressModeView(Context context) {
        super(context);
        initView();
    }

    public EditBtnPressModeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditBtnPressModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_layout_edit_btn_mode, this, true);
        modeGroup = findViewById(R.id.btn_mode_group);
        // Maps the checked radio id to m. A check() call made in setData also triggers this
        // listener and writes the same value back.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn_mode_click_normal) {
                    btnParams.setM(0);
                } else if (checkedId == R.id.btn_mode_click_lock) {
                    btnParams.setM(1);
                } else if (checkedId == R.id.btn_mode_click_move) {
                    btnParams.setM(2);
                }
            }
        });
        moveRadio = findViewById(R.id.btn_mode_click_move);
        lockRadio = findViewById(R.id.btn_mode_click_lock);
    }

    public void setData(BtnParams params) {
        if (params == null) {
            return;
        }
        btnParams = params;
        int mode = params.getM();
        // An m outside 0 to 2 leaves whatever radio was checked before.
        if (mode == 0) {
            modeGroup.check(R.id.btn_mode_click_normal);
        } else if (1 == mode) {
            modeGroup.check(R.id.btn_mode_click_lock);
        } else if (2 == mode) {
            modeGroup.check(R.id.btn_mode_click_move);
        }
        // Hiding the two radios does not change m, so a stick whose m is 1 keeps that value while
        // only the normal choice is visible.
        if (btnParams.isAzimuthStick() || btnParams.isJoyStickRight() || btnParams.isJoyStickLeft()) {
            moveRadio.setVisibility(View.GONE);
            lockRadio.setVisibility(View.GONE);
        } else {
            moveRadio.setVisibility(View.VISIBLE);
            lockRadio.setVisibility(View.VISIBLE);
        }
    }
}
