/*
 * Receives notification broadcasts, ignoring a null intent or one without an action, and logs each
 * action with its extras. Only the cancel action whose name is checked below goes further: its
 * "stat_map" extra is passed to MessageStats.onMessageIgnored.
 */
package com.renlaro.app.agoo.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageStats;

import java.util.HashMap;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        LogFacade.infoObject("NotificationBroadcastReceiver >> %s , %s", action, intent.getExtras() == null ? "null" : intent.getExtras().toString());
        if ("com.renlaro.app.agoo.impl.NotificationBroadcastReceiver.ACTION_CANCEL_NOTIFICATION_BY_USER".equals(action)) {
            try {
                // The extra must deserialize to a HashMap; any other type throws
                // ClassCastException, which the catch below logs rather than letting it escape
                // onReceive, and a missing extra is null and sends no report.
                HashMap stats = (HashMap) intent.getSerializableExtra("stat_map");
                if (stats != null) {
                    MessageStats.onMessageIgnored(stats);
                }
            } catch (Throwable e) {
                LogFacade.errorObject(e);
            }
        }
    }
}
