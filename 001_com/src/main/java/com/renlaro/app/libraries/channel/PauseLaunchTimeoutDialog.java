/*
 * Paused launch timeout dialog that only supplies its own layout and keeps the base class button
 * behaviour.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import com.renlaro.app.cloudgame.R;

public class PauseLaunchTimeoutDialog extends BaseChannelDialog {

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_pause_launch_timeout;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
