/*
 * Non-cancelable dialog that offers a new app version and reports the user's choice. It has two
 * layouts: a forced update shows a tip and an exit button, and an optional update shows a "not
 * now" button. Clicks report to UpdateListener, and each display and button press is logged under
 * column "update" with the version name and the force flag.
 */
package com.renlaro.appupdate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateInfo;
import com.renlaro.app.businessbase.ui.dialog.TranslucentDialog;
import com.renlaro.app.stat.BizLogBuilder;

public class AppUpdateDialog extends TranslucentDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * onUpdateClicked fires for the update button; onDismissed fires only when the dialog is
     * cancelled, not on a plain dismiss.
     */
    public interface UpdateListener {

        void onUpdateClicked();
        void onDismissed();
    }

    private final AppUpdateInfo updateInfo;
    private UpdateListener updateListener;

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public AppUpdateDialog(Activity context, AppUpdateInfo info) {
        super(context);
        updateInfo = info;

        // Back and outside touches cannot close the dialog, so only the buttons can end it.
        setCancelable(false);
        setContentView(R.layout.dialog_app_update);
        setScrimResource(R.color.color_mask_2);

        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        // For example, versionName "2.3.0" produces the title "发现新版本V2.3.0".
        titleTextView.setText("发现新版本V" + info.versionName);
        TextView contentTextView = (TextView) findViewById(R.id.tv_content);
        contentTextView.setText(info.description);
        findViewById(R.id.btn_update).setOnClickListener(this);

        // Each branch shows exactly one of the exit or not-update buttons and attaches a click
        // handler only to the one it shows.
        if (info.isForceUpdate()) {
            findViewById(R.id.btn_not_update).setVisibility(View.GONE);
            findViewById(R.id.tv_force_tips).setVisibility(View.VISIBLE);
            View btn = findViewById(R.id.btn_exit);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        } else {
            findViewById(R.id.tv_force_tips).setVisibility(View.GONE);
            findViewById(R.id.btn_exit).setVisibility(View.GONE);
            View btnNotUpdate = findViewById(R.id.btn_not_update);
            btnNotUpdate.setVisibility(View.VISIBLE);
            btnNotUpdate.setOnClickListener(this);
        }

        // Both the not-update and exit buttons call cancel(), so they reach the listener through
        // this callback.
        setOnCancelListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch logs btn_click with an element of update, cancel or quit before acting.
        if (id == R.id.btn_update) {
            BizLogBuilder.map("btn_click")
                    .putValue("column", "update")
                    .putValue("element", "update")
                    .putValue("k1", updateInfo.versionName)
                    .putValue("k2", updateInfo.isForceUpdate())
                    .commitAsync();
            // A forced update leaves the dialog open and hides the exit button with INVISIBLE,
            // which keeps its layout space, so the user cannot back out once the update starts.
            if (updateInfo.isForceUpdate()) {
                View btn = findViewById(R.id.btn_exit);
                btn.setOnClickListener(null);
                btn.setVisibility(View.INVISIBLE);
            } else {
                // dismiss() does not trigger OnCancelListener, so in the optional case only
                // onUpdateClicked reaches the listener.
                dismiss();
            }
            if (updateListener != null) {
                updateListener.onUpdateClicked();
            }
        } else if (id == R.id.btn_not_update) {
            BizLogBuilder.map("btn_click")
                    .putValue("column", "update")
                    .putValue("element", "cancel")
                    .putValue("k1", updateInfo.versionName)
                    .putValue("k2", updateInfo.isForceUpdate())
                    .commitAsync();
            cancel();
        } else if (id == R.id.btn_exit) {
            BizLogBuilder.map("btn_click")
                    .putValue("column", "update")
                    .putValue("element", "quit")
                    .putValue("k1", updateInfo.versionName)
                    .putValue("k2", updateInfo.isForceUpdate())
                    .commitAsync();
            cancel();
        }
    }

    /**
     * Runs for every cancel() from either button and turns it into onDismissed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (updateListener != null) {
            updateListener.onDismissed();
        }
    }

    @Override
    public void show() {
        // The dlg_show event is logged after super.show(), so it is recorded only once the dialog
        // has actually been shown.
        super.show();

        BizLogBuilder.map("dlg_show")
                .putValue("column", "update")
                .putValue("k1", updateInfo.versionName)
                .putValue("k2", updateInfo.isForceUpdate())
                .commitAsync();
    }
}
