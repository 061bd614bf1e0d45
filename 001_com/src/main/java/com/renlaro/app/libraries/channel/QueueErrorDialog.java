/*
 * Queue error dialog: confirm restarts the runtime's game with the dialog's context, and cancel
 * ends it. Both run after the base class has closed the dialog.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.view.View;

import com.renlaro.app.cloudgame.R;

public class QueueErrorDialog extends BaseChannelDialog {


    private CloudGameRuntime host;

    public QueueErrorDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_queue_error;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view argument passed to both handlers is ignored.
        setConfirmListener(this::onRetryClicked);
        setCancelListener(this::onExitClicked);
    }

    private void onRetryClicked(View view) {
        host.restartGame(getContext());
    }

    private void onExitClicked(View view) {
        host.destroyGame();
    }
}
