package com.renlaro.app.libraries.channel;

import android.content.DialogInterface;
import android.view.View;

import com.renlaro.app.cloudgame.GameStatTracker;

/**
 * 悬浮窗权限弹窗：确认去打开权限，取消则直接开始游戏
 */
public class FloatPermissionDialog extends BaseChannelDialog {

    public FloatPermissionDialog(final CloudGameRuntime host) {
        setContentText(getContext().getString(R.string.cg_float_permission_tips));
        setShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportFloatDialogShow(host);
            }
        });
    }

    public void setOnDialogCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }
}
