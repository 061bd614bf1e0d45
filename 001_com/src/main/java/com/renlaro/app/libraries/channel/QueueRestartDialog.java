/*
 * Restarts the runtime's game on confirm or ends it on cancel, reporting the showing and each
 * choice to GameStatTracker.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.view.View;

import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.R;

public class QueueRestartDialog extends BaseChannelDialog {

    private CloudGameRuntime host;

    public QueueRestartDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_queue_restart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The restart uses the dialog's own context, unlike the background-stop dialog, which uses
        // the application context.
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportQueueMissDialogRequeue(host);
                host.restartGame(getContext());
            }
        });

        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportQueueMissDialogCancel(host);
                host.destroyGame();
            }
        });

        // Reported through the base show listener, which fires after each show() of this dialog.
        setShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportQueueMissDialogShow(host);
            }
        });
    }
}
