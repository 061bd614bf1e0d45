/*
 * Floating confirm dialog with content text, a description, and cancel and confirm buttons, set up
 * through chained setters that each return the dialog. It is built on the application context, so
 * it needs no activity. onCreate attaches the button handlers: cancel goes through cancel(), which
 * records the cancelled flag, while confirm only dismisses. Each handler then calls the caller's
 * listener, if one is set. show calls the show listener after the dialog is on screen.
 */
package com.renlaro.app.cloudgame.gamearchive.dialog;

import com.renlaro.app.cloudgame.R;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.base.floating.FloatingDialog;
import com.renlaro.app.libraries.channel.AppContext;

public class CommonConfirmDialog extends FloatingDialog {

    /**
     * Set only by cancel(). It stays false after confirm or a plain dismiss, and nothing resets
     * it, so a reused dialog keeps reporting cancelled.
     */
    private boolean cancelled;
    private final TextView contentText;
    private TextView descText;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private View.OnClickListener showListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    public CommonConfirmDialog() {
        super(AppContext.getInstance().getApplication());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Views are looked up right after the layout from getLayoutId is set. The null checks in
        // onCreate and the setters let that layout leave out the buttons or the content text.
        setContentView(getLayoutId());
        contentText = (TextView) findViewById(R.id.tv_content);
        descText = (TextView) findViewById(R.id.tv_desc);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        // Marking the content view clickable makes it consume taps on itself, so they do not pass
        // to the views behind it.
        getContentView().setClickable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加背景，底下覆盖掉一层
        getRootView().setBackgroundColor(Color.parseColor("#99000000"));

        if ( cancelButton != null ) {
            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() runs before the listener, so isCancelled already returns
                            // true when the listener is called.
                            CommonConfirmDialog.this.cancel();
                            if (cancelListener != null) {
                                cancelListener.onClick(cancelButton);
                            }
                        }
                    }
            );
        }
        if ( confirmButton != null ) {
            confirmButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses dismiss rather than cancel, so confirming leaves isCancelled
                            // false.
                            CommonConfirmDialog.this.dismiss();
                            if (confirmListener != null) {
                                confirmListener.onClick(v);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void show() {
        super.show();
        if (showListener != null) {
            // The show listener receives the content view, and only after super.show has run.
            showListener.onClick(getContentView());
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public CommonConfirmDialog setContent(CharSequence content) {
        // Null or empty text is ignored and the layout's own text stays; the cancel and confirm
        // text setters follow the same rule.
        if (contentText != null && !TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        return this;
    }

    public CommonConfirmDialog setCancelText(String content) {
        if (cancelButton != null && !TextUtils.isEmpty(content)) {
            cancelButton.setText(content);
        }
        return this;
    }

    public CommonConfirmDialog setConfirmText(String content) {
        if (confirmButton != null && !TextUtils.isEmpty(content)) {
            confirmButton.setText(content);
        }
        return this;
    }

    public CommonConfirmDialog setConfirmVisible(boolean flag) {
        if (confirmButton != null) {
            confirmButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public CommonConfirmDialog setCancelVisible(boolean flag) {
        if (cancelButton != null) {
            cancelButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public CommonConfirmDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public CommonConfirmDialog setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public CommonConfirmDialog setShowListener(View.OnClickListener listener) {
        showListener = listener;
        return this;
    }

    public int getLayoutId() {
        return R.layout.cg_layout_dialog_common_game_confirm;
    }

    public CommonConfirmDialog setDesc(CharSequence desc) {
        descText.setText(desc);
        return this;
    }
}
