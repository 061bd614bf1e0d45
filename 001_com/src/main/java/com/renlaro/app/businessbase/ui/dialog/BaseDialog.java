/*
 * Base for the app's dialogs: each one gets a translucent, title-less theme unless another theme
 * is passed, and on KitKat or later a translucent status bar.
 */
package com.renlaro.app.businessbase.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // FLAG_TRANSLUCENT_STATUS needs API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
