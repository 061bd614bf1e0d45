/*
 * Exit dialog with a restart layout. It only adds a translucent black backdrop and keeps the base
 * button behaviour.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Color;
import android.os.Bundle;

import com.renlaro.app.cloudgame.R;

public class GameExitRestartDialog extends BaseChannelDialog {

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_game_exit_with_restart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRootView().setBackgroundColor(Color.parseColor("#99000000"));
    }
}
