/*
 * Builds a confirm/cancel message dialog on AlertDialog with a replaceable layout. The constructor
 * inflates getLayoutId() into a FrameLayout and looks up the text, button and divider views, so
 * the fluent setters can fill them before show(). onCreate installs that container and wires the
 * buttons, each of which dismisses the dialog and then calls its listener. show() retries once
 * after a BadTokenException and then calls the show listener.
 */
package com.renlaro.app.businessbase.ui.dialog;

import com.renlaro.app.businessbase.R;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.LogFacade;

public class MessageDialog extends AlertDialog {

    private final TextView contentText;
    private final TextView subContentText;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private final View dividerLine;
    /**
     * Holds the inflated layout; all view lookups in this class go through it rather than the
     * dialog window.
     */
    private final ViewGroup container;
    private View.OnClickListener showListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public MessageDialog(Context context) {
        super(context);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        container = new FrameLayout(getContext());
        // getLayoutId() runs inside the constructor, so a subclass override runs before the
        // subclass's own fields are initialised and must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), container, true);
        // Any of these may be null when a layout lacks the id, which is why the setters check
        // them.
        contentText = container.findViewById(R.id.tv_content);
        subContentText = container.findViewById(R.id.tv_sub_content);
        cancelButton = container.findViewById(R.id.btn_cancel);
        confirmButton = container.findViewById(R.id.btn_confirm);
        dividerLine = container.findViewById(R.id.view_line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(container);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the listener runs, so anything the listener shows
                    // appears after this dialog is gone.
                    MessageDialog.this.dismiss();
                    if (cancelListener != null) {
                        // The listener receives the cancel button itself as its view argument.
                        cancelListener.onClick(cancelButton);
                    }
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog.this.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            LogFacade.errorObject(e);
            // A BadTokenException is retried once with the window type set to TYPE_APPLICATION;
            // any other failure is only logged.
            if (e instanceof WindowManager.BadTokenException) {
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                try {
                    super.show();
                } catch (Throwable t) {
                    LogFacade.errorObject("another");
                    LogFacade.errorObject(e);
                }
            }
        }
        // Runs whether or not the window actually appeared, with the container as its view.
        if (showListener != null) {
            showListener.onClick(container);
        }
    }

    /**
     * Subclasses override this to supply another layout; each id looked up in the constructor is
     * optional there.
     */
    public int getLayoutId() {
        return R.layout.dialog_common;
    }

    public MessageDialog setSubContent(CharSequence text) {
        // Empty or null text is ignored, so these setters cannot clear a field; the sub-content
        // becomes visible only once set.
        if (subContentText != null && !TextUtils.isEmpty(text)) {
            subContentText.setText(text);
            subContentText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MessageDialog setSubContent(CharSequence text, boolean hideContent) {
        setSubContent(text);
        // Content visibility is applied even when the text was empty and the sub-content left
        // unchanged.
        contentText.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setContent(CharSequence text) {
        if (contentText != null && !TextUtils.isEmpty(text)) {
            contentText.setText(text);
        }
        return this;
    }

    public MessageDialog setCancelText(String text) {
        if (cancelButton != null && !TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        if (confirmButton != null && !TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        return this;
    }

    public MessageDialog setConfirmVisible(boolean visible) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (dividerLine != null && cancelButton != null && confirmButton != null) {
            // The divider shows only when both buttons report isShown(); e.g. hiding confirm while
            // cancel shows hides the divider.
            dividerLine.setVisibility(cancelButton.isShown() && confirmButton.isShown() ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public MessageDialog setCancelVisible(boolean visible) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (dividerLine != null && cancelButton != null && confirmButton != null) {
            dividerLine.setVisibility(cancelButton.isShown() && confirmButton.isShown() ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public MessageDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public MessageDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public MessageDialog setShowListener(View.OnClickListener listener) {
        this.showListener = listener;
        return this;
    }

    public <T extends View> T findContentViewById(@IdRes int id) {
        if (container == null) {
            return null;
        }
        // Searches the inflated layout held since construction, so it also works before show().
        return container.findViewById(id);
    }
}
