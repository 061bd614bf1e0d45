/*
 * Loading dialog whose content is a layout inflated into TranslucentDialog's centered content
 * frame; the message text can be changed and the content box's background removed.
 */
package com.renlaro.app.businessbase.ui.dialog;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;


public class LoadingDialog extends TranslucentDialog {

    private TextView messageText;
    private View contentLayout2;

    public LoadingDialog(Context context) {
        super(context);
        // Must precede the lookups, because findViewById searches only the inflated content.
        setContentView(R.layout.dialog_common_loading);
        messageText = findViewById(R.id.tv_content);
        contentLayout2 = findViewById(R.id.ll_content);
    }

    public void setMessage(CharSequence text) {
        messageText.setText(text);
    }

    public void removeBackground() {
        contentLayout2.setBackground(null);
    }
}
