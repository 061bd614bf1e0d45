/*
 * Exit dialog that paints a translucent black backdrop on its root view and closes itself from the
 * close button.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.renlaro.app.cloudgame.R;

public class GameExitDialog extends BaseChannelDialog {

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_game_exit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRootView().setBackgroundColor(Color.parseColor("#99000000"));
        // The layout must contain btn_close, because this lookup is used without a null check.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
