// Stand-in for Taobao Agoo (push SDK, not served): the app's message service. An intent started at
// it is handed on by its "command" extra ("registered", "unregistered", "error", else a message).
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {

    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String command = intent == null ? null : intent.getStringExtra("command");
        if ("registered".equals(command)) {
            onRegistered(this, intent.getStringExtra("device_id"));
        } else if ("unregistered".equals(command)) {
            onUnregistered(this, intent.getStringExtra("device_id"));
        } else if ("error".equals(command)) {
            onError(this, intent.getStringExtra("error_id"));
        } else if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registerId);

    protected abstract void onUnregistered(Context context, String registerId);
}
