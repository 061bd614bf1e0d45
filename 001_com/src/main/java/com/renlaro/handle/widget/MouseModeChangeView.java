/*
 * Shows and cycles the mouse mode of one pad configuration as an icon button. bind takes the mode
 * saved in PadSettings for the game and configuration index, or falls back to the mode in that
 * configuration's details. It hides the view when no mode is found or the mode is 0. Each click
 * moves 1 to 3, 3 to 2 and 2 to 1, saves the new mode, sends it as a
 * settingstate_mouse_mode_change event and binds again.
 */
package com.renlaro.handle.widget;

import com.renlaro.app.libraries.channel.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.model.VirtualPadConfig;

@SuppressLint("AppCompatCustomView")
public class MouseModeChangeView extends ImageView {

    public MouseModeChangeView(Context context) {
        super(context);
        init();
    }

    public MouseModeChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void bind(GamePadConfig gamePadConfig, int currentConfigIndex) {
        int mode = -1;
        if (gamePadConfig != null) {
            mode = PadSettings.getMouseMode(gamePadConfig.getGameId(), currentConfigIndex);
        }
        // A negative saved value means none was stored, so the configuration's own mode is used.
        if (gamePadConfig != null && mode < 0) {
            VirtualPadConfig padConfig = gamePadConfig.getConfigDetail(currentConfigIndex);
            if (padConfig != null) {
                mode = padConfig.getMouseMode();
            }
        }
        if (mode < 0) {
            setVisibility(View.GONE);
            return;
        }
        setImageResourceByMode(mode);
        setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        // Copy for the click listener. Each bind replaces the previous listener, so a click always
        // cycles from the mode shown.
        int finalMode = mode;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int newValue = -1;
                if (finalMode == 1) {
                    newValue = 3;
                } else if (finalMode == 2) {
                    newValue = 1;
                } else if (finalMode == 3) {
                    newValue = 2;
                }
                if (newValue > -1 && gamePadConfig != null) {
                    PadSettings.setMouseMode(gamePadConfig.getGameId(), currentConfigIndex, newValue);
                    EventRegistry.getInstance()
                        .sendEvent("settingstate_mouse_mode_change",
                            new BundleBuilder()
                                .putInt("settingstate_mouse_mode_change", newValue).getBundle());
                }
                // The view is rebound after the new mode is saved, so it shows and cycles from it.
                bind(gamePadConfig, currentConfigIndex);
            }
        });
    }

    /**
     * Only modes 1, 2 and 3 have icons. Any other value keeps the current image.
     */
    private void setImageResourceByMode(int mode) {
        if (mode == 1) {
            setImageResource(R.drawable.kb_mouse_mode_gzyd_icon);
        } else if (mode == 2) {
            setImageResource(R.drawable.kb_mouse_mode_mnsb_icon);
        } else if (mode == 3) {
            setImageResource(R.drawable.kb_mouse_mode_zndn_icon);
        }
    }

    private void init() {

    }
}
