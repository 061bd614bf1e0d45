/*
 * Reuses MessageDialog unchanged except that getLayoutId supplies the room login layout.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.room.R;
import android.content.Context;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;

public class LoginDialog extends MessageDialog {

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_room_login;
    }
}
