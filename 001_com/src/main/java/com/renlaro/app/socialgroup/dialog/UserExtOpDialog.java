/*
 * A full-screen, centred dialog with a single report action. A tap on the report button calls the
 * stored listener and dismisses the dialog. Touches that no view consumes cancel it while both
 * cancel fields are true, and the overridden setters keep those fields in step with the framework
 * settings.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renlaro.app.businessbase.ui.dialog.BaseDialog;

public class UserExtOpDialog extends BaseDialog implements View.OnClickListener {

    private ReportListener listener;
    /**
     * Both default to true, so the call in onCreate turns touch-outside cancel on unless a setter
     * changed it earlier.
     */
    private boolean cancelOnTouchOutside = true;
    private boolean cancelable = true;

    private View reportButton;

    public UserExtOpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.getAttributes().gravity = Gravity.CENTER;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setContentView(R.layout.dialog_user_ext_op);

        reportButton = findViewById(R.id.btn_report);
        reportButton.setOnClickListener(this);
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Both branches consume the touch. Cancelling happens only when both fields are true.
        if (cancelable && cancelOnTouchOutside) {
            cancel();
            return true;
        }
        return true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            cancelable = true;
        }
        cancelOnTouchOutside = cancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
        if (!cancelable) {
            cancelOnTouchOutside = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener the tap is ignored and the dialog stays open.
        if (listener == null) {
            return;
        }
        // Only the report button is registered, but its identity is still checked before the
        // callback runs.
        if (view == reportButton) {
            listener.onReportClick();
        }
        dismiss();
    }

    public interface ReportListener {
        void onReportClick();
    }
}
