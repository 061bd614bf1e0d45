/*
 * Bottom-anchored input dialog for sending danmaku text, with send, cancel and clear buttons.
 * onCreate inflates the layout and wires the buttons and the keyboard's Send action. Both send
 * paths run the onSubmit hook and then pass the current text to the OnSendListener. show()
 * restores the draft and opens the keyboard after a delay, dismiss() hides the keyboard first, and
 * touch-to-cancel follows local flags kept in step with the platform setters.
 */
package com.renlaro.app.businessbase.ui.dialog;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;

public class DanmakuInputDialog extends BaseDialog implements View.OnClickListener {

    protected EditText inputEditText;
    protected View sendButton;
    protected View clearButton;
    protected View cancelButton;
    protected String draftText = "";
    protected OnSendListener sendListener;
    private int layoutId = R.layout.view_danmaku_input;

    public DanmakuInputDialog(@NonNull Context context) {
        super(context);
    }

    public DanmakuInputDialog(@NonNull Context context, @LayoutRes int layoutId) {
        super(context);
        // 0 is never a valid layout id, so passing it keeps the default layout.
        if (layoutId != 0) {
            this.layoutId = layoutId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.getAttributes().gravity = Gravity.BOTTOM;
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Goes through the override below, so both local flags become true.
        setCanceledOnTouchOutside(true);

        setContentView(layoutId);
        inputEditText = findViewById(R.id.et_danmaku);
        sendButton = findViewById(R.id.btn_danmaku_send);
        cancelButton = findViewById(R.id.btn_danmaku_cancel);
        clearButton = findViewById(R.id.btn_clear_dt);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        inputEditText.setText(draftText);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Send action is handled; other actions return false so the editor
                // applies its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSubmit();
                    if (sendListener != null) {
                        sendListener.onTextSubmitted(inputEditText.getText().toString());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    protected boolean canceledOnTouchOutside;
    protected boolean cancelable;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (cancelable && canceledOnTouchOutside) {
            cancel();
        }
        return true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
        // Turning cancelable off also turns off cancel on touch, so onTouchEvent will not cancel.
        if (!cancelable) {
            canceledOnTouchOutside = false;
        }
    }

    @Override
    public void show() {
        super.show();
        // After 200 ms the keyboard opens only if the dialog is still showing, but focus, text and
        // cursor are reset either way; the cursor goes to the end, e.g. draft "hello" puts it at
        // 5.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DanmakuInputDialog.this.isShowing()) {
                    DensityUtil.showSoftInput(inputEditText);
                }

                inputEditText.requestFocus();
                inputEditText.setText(draftText);
                inputEditText.setSelection(TextUtils.isEmpty(draftText) ? 0 : draftText.length());
            }
        }, 200);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the input is still in the window, before the window is
        // removed.
        DensityUtil.hideSoftInput(inputEditText);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons; comparing view identity picks the action.
        if (cancelButton == v) {
            cancel();
            return;
        }
        if (sendButton == v) {
            // Same order as the Send key: the subclass hook runs first, then the listener gets the
            // text.
            onSubmit();
            if (sendListener != null) {
                sendListener.onTextSubmitted(inputEditText.getText().toString());
            }
            return;
        }
        if (clearButton == v) {
            inputEditText.setText("");
            return;
        }
    }

    protected void onSubmit() {
    }

    public void clearInput() {
        inputEditText.setText("");
    }

    public void setDraftText(String text) {
        // Empty or null text is ignored, so this cannot clear the draft; it keeps its last
        // non-empty value.
        if (!TextUtils.isEmpty(text)) {
            draftText = text;
        }
    }

    public void setSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    public interface OnSendListener {
        void onTextSubmitted(String text);
    }
}
