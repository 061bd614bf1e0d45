/*
 * A dialog with a text field for a label name, built on MessageDialog with its own layout. The
 * confirm button's click is passed to the listener kept by setConfirmListener, and callers read
 * the typed text through getInputText.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;

public class AddLabelDialog extends MessageDialog {

    private View.OnClickListener confirmListener;

    public AddLabelDialog(Context context) {
        super(context);
    }

    /**
     * Field initializers run inside the constructor, right after super(context) returns and before
     * onCreate.
     */
    private TextView confirmButton2 = (TextView) findContentViewById(R.id.btn_confirm);
    private EditText inputField = (EditText) findContentViewById(R.id.et_label_name);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing both flags lets the window take focus, so the text field can receive the soft
        // keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        confirmButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
    }

    @Override
    public MessageDialog setConfirmListener(View.OnClickListener listener) {
        // The listener is kept here instead of being handed to the superclass. The confirm
        // button's handler reads it at click time, so it may be set before or after onCreate.
        this.confirmListener = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_add_label;
    }

    public String getInputText() {
        return inputField.getText().toString();
    }
}
