package com.renlaro.setting.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.model.game.GameQuality;
import com.renlaro.handle.PadSettings;

import java.util.List;

/**
 * Display settings page of the in-game settings panel: the picture quality of the game and the
 * alpha of the virtual buttons, each change broadcast through EventRegistry.
 */
public class DisplaySettingView extends LinearLayout {

    private final RadioGroup qualityGroup;
    private final TextView alphaText;
    private List<GameQuality> qualities;

    public DisplaySettingView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView qualityTitle = new TextView(context);
        qualityTitle.setText("画质");
        qualityTitle.setTextColor(0xffffffff);
        addView(qualityTitle);
        qualityGroup = new RadioGroup(context);
        qualityGroup.setOrientation(RadioGroup.HORIZONTAL);
        addView(qualityGroup);
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                if (checked != null && checked.isPressed()) {
                    EventRegistry.getInstance().sendEvent("settingstate_set_quality", new BundleBuilder()
                        .putString("type", (String) checked.getTag())
                        .putBoolean("auto", true)
                        .getBundle());
                }
            }
        });

        alphaText = new TextView(context);
        alphaText.setTextColor(0xffffffff);
        addView(alphaText);
        SeekBar alphaBar = new SeekBar(context);
        alphaBar.setMax(100);
        alphaBar.setProgress(PadSettings.getBtnAlpha());
        alphaText.setText("按键透明度 " + alphaBar.getProgress() + "%");
        addView(alphaBar);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphaText.setText("按键透明度 " + progress + "%");
                if (fromUser) {
                    EventRegistry.getInstance().sendEvent("settingstate_btn_alpha_change",
                        new BundleBuilder().putInt("settingstate_btn_alpha_change", progress).getBundle());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EventRegistry.getInstance().sendEvent("settingstate_btn_alpha",
                    new BundleBuilder().putBoolean("settingstate_btn_alpha", true).getBundle());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventRegistry.getInstance().sendEvent("settingstate_btn_alpha",
                    new BundleBuilder().putBoolean("settingstate_btn_alpha", false).getBundle());
            }
        });
    }

    /**
     * Lists the game's qualities and checks the one last saved for it.
     */
    public void setData(int gameId, List<GameQuality> qualities, String backupUrl, int aiFeatureType) {
        this.qualities = qualities;
        qualityGroup.removeAllViews();
        if (qualities == null) {
            return;
        }
        String current = PadSettings.getQualityType(gameId);
        for (GameQuality quality : qualities) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(quality.name);
            button.setTextColor(0xffffffff);
            button.setTag(quality.type);
            qualityGroup.addView(button);
            if (TextUtils.equals(current, quality.type)) {
                qualityGroup.check(button.getId());
            }
        }
    }
}
