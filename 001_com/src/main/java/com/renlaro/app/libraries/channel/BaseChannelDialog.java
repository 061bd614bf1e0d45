/*
 * Base for the channel dialogs. It builds a cancelable floating dialog from the layout that
 * getLayoutId picks, finds the optional text views and buttons by id, and wires the cancel and
 * confirm buttons in onCreate. Subclasses fill in text through the chainable setters and register
 * click listeners. Those listeners run after the base has already closed the dialog. A view
 * missing from a layout stays null, and its setter then does nothing.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.cloudgame.R;
import com.renlaro.app.libraries.base.floating.FloatingDialog;

/**
 * 基础对话框
 */
public class BaseChannelDialog extends FloatingDialog {

    /**
     * dialog 是否触发了取消
     */
    private boolean cancelled;

    /**
     * Callbacks run after the built-in handling: cancel after cancel(), confirm after dismiss(),
     * show after super.show().
     */
    private View.OnClickListener cancelListener;
    private View.OnClickListener showListener;
    private View.OnClickListener neutralListener;
    private View.OnClickListener confirmListener;

    private final TextView contentText;

    private final TextView orderText;

    private final TextView timeText;

    private final TextView cancelButton;

    private final TextView confirmButton;

    /**
     * getLayoutId is called here, before any subclass fields are assigned. Overrides must
     * therefore return a constant and not read subclass state.
     */
    public BaseChannelDialog() {
        super(AppContext.getInstance().getApplication());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(getLayoutId());

        contentText = (TextView) findViewById(R.id.tv_content);
        orderText = (TextView) findViewById(R.id.tv_order);
        timeText = (TextView) findViewById(R.id.tv_time);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        getContentView().setClickable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (cancelButton != null) {
            // Clicking cancel first calls cancel(), which marks the dialog cancelled. It then
            // hands the cancel button itself to the subclass listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();

                    if (cancelListener != null) {
                        cancelListener.onClick(cancelButton);
                    }
                }
            });
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm dismisses rather than cancels, so confirming alone does not make
                    // isCancelled return true.
                    dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        if (showListener != null) {
            // The show listener receives the content view and runs only after super.show() has
            // returned, so the dialog is already created.
            showListener.onClick(getContentView());
        }
    }

    @Override
    public void cancel() {
        // The flag is set before super.cancel(), so anything triggered by the cancel already sees
        // it. Back-key presses and outside touches also arrive here, because the constructor makes
        // the dialog cancelable.
        cancelled = true;
        super.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Default layout; subclasses override this to swap the whole content view.
     */
    public int getLayoutId() {
        return R.layout.cg_layout_dialog;
    }

    /**
     * Null or empty text leaves the current text, so the layout's own default stays.
     */
    public BaseChannelDialog setContentText(CharSequence text) {
        if (contentText != null && !TextUtils.isEmpty(text)) {
            contentText.setText(text);
        }
        return this;
    }

    public BaseChannelDialog setOrderText(String text) {
        if (orderText != null && !TextUtils.isEmpty(text)) {
            orderText.setText(text);
        }
        return this;
    }

    /**
     * Unlike the other text setters, this one skips only null, so an empty string clears the time
     * text.
     */
    public BaseChannelDialog setTimeText(String timeText) {
        if (this.timeText != null && timeText != null) {
            this.timeText.setText(timeText);
        }
        return this;
    }

    public BaseChannelDialog setCancelText(String text) {
        if (cancelButton != null && !TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        return this;
    }

    public BaseChannelDialog setConfirmText(String text) {
        if (confirmButton != null && !TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        return this;
    }

    /**
     * Hidden buttons use GONE, so they take up no space in the layout.
     */
    public BaseChannelDialog setConfirmVisible(boolean visible) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public BaseChannelDialog setCancelVisible(boolean visible) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public BaseChannelDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public BaseChannelDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public BaseChannelDialog setShowListener(View.OnClickListener showListener) {
        this.showListener = showListener;
        return this;
    }

    /**
     * The close button is looked up on demand because no field holds it; layouts without it are
     * left as they are.
     */
    public BaseChannelDialog hideCloseButton() {
        View btnClose = findViewById(R.id.btn_close);
        if (btnClose != null) {
            btnClose.setVisibility(View.GONE);
        }
        return this;
    }
}
