package com.renlaro.app.businessbase.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.businessbase.ResourceIds;

/**
 * Translucent dialog with a message line over a loading layout.
 */
public class LoadingDialog extends TranslucentDialog {

    private TextView messageText;
    private View contentLayout2;

    public LoadingDialog(Context context) {
        super(context);
        // The view is inflated into TranslucentDialog's content frame at construction, so the
        // setters work right away.
        setContentView(ResourceIds.LayoutIds.dialog_common_loading);
        messageText = findViewById(ResourceIds.ViewIds.tv_content);
        contentLayout2 = findViewById(ResourceIds.ViewIds.ll_content);
    }

    public void setMessage(CharSequence text) {
        messageText.setText(text);
    }

    /**
     * Removes the card background and leaves only the loading contents.
     */
    public void removeBackground() {
        contentLayout2.setBackground(null);
    }
}
