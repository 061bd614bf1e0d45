package com.renlaro.app.room.view;

import android.content.Context;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.room.AppResources;

/**
 * Message dialog that only swaps in the room login layout.
 */
public class LoginDialog extends MessageDialog {

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return AppResources.layout.dialog_room_login;
    }
}
