/*
 * Guide dialog with its own layout that reports each showing to GameStatTracker for the runtime
 * passed in.
 */
package com.renlaro.app.libraries.channel;

import android.content.DialogInterface;
import android.os.Bundle;

import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.R;

public class FloatingGuideDialog extends BaseChannelDialog {

    private CloudGameRuntime host;

    public FloatingGuideDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_floating_guide;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Uses the platform show listener. onCreate runs inside the first show() before the show
        // event is sent, so that first showing is reported too.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                GameStatTracker.reportFloatDialogShow(host);
            }
        });
    }
}
