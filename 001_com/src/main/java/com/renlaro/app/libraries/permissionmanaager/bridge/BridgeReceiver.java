/*
 * Broadcast receiver that links the bridge screen back to the dispatcher. send broadcasts the
 * fixed action, and a registered instance forwards any matching broadcast to its listener,
 * ignoring the intent's contents.
 */
package com.renlaro.app.libraries.permissionmanaager.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class BridgeReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.yanzhenjie.permission.bridge";

    public static void send(Context context) {
        Intent intent = new Intent(ACTION);
        context.sendBroadcast(intent);
    }

    private final Context context;
    private final ReceiverListener request;

    public BridgeReceiver(Context context, ReceiverListener request) {
        this.context = context;
        this.request = request;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ACTION);
        // Registers on the context given at construction; unregister removes this same instance
        // from that context.
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        request.onReceived();
    }

    public interface ReceiverListener {

        void onReceived();
    }
}
