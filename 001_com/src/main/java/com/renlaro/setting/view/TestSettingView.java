package com.renlaro.setting.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * Test page of the in-game settings panel; the panel creates it but shows no tab for it.
 */
public class TestSettingView extends FrameLayout {

    public TestSettingView(@NonNull Context context) {
        super(context);
    }
}
