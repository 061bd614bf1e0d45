/*
 * Ends the runtime's game on confirm, on the cancel button, or on any cancel of the dialog. It
 * reports the showing and each choice to GameStatTracker.
 */
package com.renlaro.app.libraries.channel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.R;

public class OverTimeDialog extends BaseChannelDialog {

    private CloudGameRuntime host;

    public OverTimeDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_over_time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes the tv_vip_guild view to the binder, whose body does nothing with it.
        DialogViewBinder.bindVipGuide(this, findViewById(R.id.tv_vip_guild));

        // Confirm and cancel both end the game; they differ only in the statistic sent.
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportTimeDialogConfirm(host);
                host.destroyGame();
            }
        });

        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportTimeDialogCancel(host);
                host.destroyGame();
            }
        });

        // The back key and outside touches cancel the dialog without a button click. This listener
        // reports the cancel and ends the game on those paths as well.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameStatTracker.reportTimeDialogCancel(host);
                host.destroyGame();
            }
        });

        setShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportTimeDialogShow(host);
            }
        });
    }
}
