/*
 * Startup consent dialog with accept and deny buttons and links to the service and privacy pages.
 * Deny and back press both end the process. Accept first detaches the application host and logs an
 * agreement event on it. It then runs a permission request whose callback notifies
 * StartPermissionManager and cancels the dialog.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.BaseDialog;
import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.permission.Permissions;
import com.renlaro.app.stat.BizLogBuilder;

public class StartPermissionDialog extends BaseDialog implements View.OnClickListener {

    public StartPermissionDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_start_permission);
        initViews();
    }

    private TextView acceptButton;
    private TextView denyButton;
    private View serviceLink;
    private View privacyLink;

    /**
     * Called from the constructor after setContentView, so each id below must exist in that
     * layout.
     */
    public void initViews() {
        serviceLink = findViewById(R.id.tv_service_agree);
        privacyLink = findViewById(R.id.tv_privacy);
        serviceLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        denyButton = (TextView) findViewById(R.id.btn_deny);
        acceptButton = (TextView) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            onAcceptClicked();
        } else if (v == privacyLink) {
            // Opens the page at the H5 default host plus a path.
            new AccountAgreementDialog(getContext(), ChannelHost.H5.getDefaultHost() + "/privacy", "").show();
        } else if (v == serviceLink) {
            new AccountAgreementDialog(getContext(), ChannelHost.H5.getDefaultHost() + "/service", "").show();
        } else if (v == denyButton) {
            onDenyClicked();
        }
    }

    private void onDenyClicked() {
        exitApp();
    }

    private void onAcceptClicked() {
        // Requires the application context to be a ChannelHost2; any other type throws
        // ClassCastException here.
        ChannelHost2 chanelHost = (ChannelHost2) AppContext.getInstance().getContext();
        chanelHost.detach();
        chanelHost.post(new Runnable() {
            @Override
            public void run() {
                BizLogBuilder.map("permission_agree")
                    .putValue("ac_page", "permission").commitAsync();
            }
        });

        // The callback runs on either outcome, granted or denied, so the dialog closes and the
        // manager is notified in both cases.
        Permissions.request(getContext(), new PermType[]{
        }).setCallback(new Permissions.ResultCallback() {
            @Override
            public void onResult(PermType[] granted, PermType[] denied) {
                StartPermissionManager.getInstance().onPermissionGranted();
                StartPermissionDialog.this.cancel();
            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        // The process is killed first, so super.onBackPressed() is not expected to run.
        onDenyClicked();
        super.onBackPressed();
    }

    private void exitApp() {
        Process.killProcess(Process.myPid());
        Log.e("tester1!!", "finish: ");
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returns true for back so that key-down is consumed; other keys return false.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
