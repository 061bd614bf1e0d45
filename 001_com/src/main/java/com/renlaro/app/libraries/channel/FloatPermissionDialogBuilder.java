package com.renlaro.app.libraries.channel;

import android.view.View;

/**
 * Sets up a FloatPermissionDialog: the confirm listener first, then the cancel listener, which
 * hands back the dialog.
 */
public class FloatPermissionDialogBuilder {
    private final FloatPermissionDialog dialog;

    public FloatPermissionDialogBuilder(CloudGameRuntime host) {
        dialog = new FloatPermissionDialog(host);
    }

    public FloatPermissionDialogBuilder setConfirmListener(View.OnClickListener listener) {
        dialog.setConfirmListener(listener);
        return this;
    }

    public FloatPermissionDialog setCancelListener(View.OnClickListener listener) {
        dialog.setCancelListener(listener);
        return dialog;
    }
}
