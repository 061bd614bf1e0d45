/*
 * Pulls the message body out of a notification-click intent that carries a Xiaomi MiPushMessage,
 * and reports "xiaomi" as the message source.
 */
package com.renlaro.app.agoo.thirdpart;

import android.content.Intent;

import com.taobao.accs.utl.ALog;
import com.taobao.agoo.BaseNotifyClickActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class ThirdPartNotifyListener implements BaseNotifyClickActivity.INotifyListener {
    @Override
    public String parseMsgFromIntent(Intent intent) {
        String body = null;
        // If the extra is missing or has another type, this line throws; the exception is caught
        // and printed, body stays null, and null is returned.
        try {
            body = ((MiPushMessage)intent.getSerializableExtra("key_message")).getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ALog.i("accs.MiPushRegistar", "xiaomi parseMsgFromIntent: " + body);
        return body;
    }

    @Override
    public String toString() {
        return "INotifyListener: " + getMsgSource();
    }

    @Override
    public String getMsgSource() {
        return "xiaomi";
    }
}
