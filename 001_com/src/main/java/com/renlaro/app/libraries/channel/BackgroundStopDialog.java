/*
 * Offers to restart or end the game of the CloudGameRuntime passed in, using its own layout. The
 * base class closes the dialog before it calls either listener.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.view.View;

import com.renlaro.app.cloudgame.R;

public class BackgroundStopDialog extends BaseChannelDialog {

    private CloudGameRuntime host;

    public BackgroundStopDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_background_stop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Confirm restarts the game with the application context taken from AppContext, not with
        // the dialog's own context.
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.restartGame(AppContext.getInstance().getApplication());
            }
        });

        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.destroyGame();
            }
        });
    }
}
