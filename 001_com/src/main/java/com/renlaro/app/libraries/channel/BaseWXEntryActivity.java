package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The activity WeChat opens with its answer: the intent is handed on to the WeChat login page
 * through a local broadcast, and the activity closes.
 */
public class BaseWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forward(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        forward(intent);
    }

    private void forward(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("cn.gardero.accounts.inner.notification_on_activity_new_intent")
                        .putExtra("notification_bridge_intent", intent));
        finish();
    }
}
