/*
 * Runs a self-check on the first call and, if it fails, shows an uncancelable dialog whose two
 * buttons both close the activity and kill the process. Only success is cached in the static
 * sVerified flag. After a failure the flag stays false, so every later call repeats the check and
 * can show the dialog again.
 */
package com.renlaro.app.businessbase.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.StringCodec;

public class OfficialVersionChecker {

    private static boolean sVerified = false;

    public static boolean checkOfficialVersion(final Activity activity) {

        if (!sVerified) {

            // The check passes when this class's hash code, as a string, survives a StringCodec
            // encode-then-decode round trip unchanged.
            String classHash = String.valueOf(OfficialVersionChecker.class.hashCode());

            // 用自身hashCode做一次编解码往返校验
            if (TextUtils.equals(classHash, StringCodec.decode(StringCodec.encode(classHash)))) {
                sVerified = true;
            } else {
                sVerified = false;
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setCancelable(false);
                dialog.setContent("该应用非官方版本，请重新下载安装官方应用包");
                dialog.setConfirmText("退出应用");
                dialog.setCancelText("退出应用");
                View.OnClickListener exitListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                        // killProcess ends the whole app process, not only this activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };
                dialog.setCancelListener(exitListener);
                dialog.setConfirmListener(exitListener);
                dialog.show();
            }

        }

        return sVerified;
    }
}
