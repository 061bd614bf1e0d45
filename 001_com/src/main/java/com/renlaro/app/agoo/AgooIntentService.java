/*
 * Abstract base intent service that turns each Agoo callback into a broadcast with action
 * AgooMessageDispatcher.ACTION, limited to the app's own package. A command extra marks each
 * broadcast as message, error, registered or unregistered, and AgooMessageReceiver switches on it.
 * Error broadcasts add the error id, and registration broadcasts add the register id as device id.
 * Message broadcasts instead copy every extra of the incoming intent.
 */
package com.renlaro.app.agoo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taobao.agoo.TaobaoBaseIntentService;

public abstract class AgooIntentService extends TaobaoBaseIntentService {

    @Override
    public void onDestroy() {
        super.onDestroy();
        AgooLog.info("AgooIntentService onDestroy pid=" + android.os.Process.myPid() + ", this=" + this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AgooLog.info("AgooIntentService onCreate pid=" + android.os.Process.myPid() + ", this=" + this);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // A message with a missing or empty "body" extra is dropped and no broadcast is sent.
        String text = intent.getStringExtra("body");
        AgooLog.info("AgooIntentService onMessage pid " + android.os.Process.myPid());
        AgooLog.info("AgooIntentService onMessage intent extras: " + intent.getExtras());

        if (TextUtils.isEmpty(text)) {
            return;
        }

        Intent i = new Intent(AgooMessageDispatcher.ACTION);
        // All original extras are copied so the receiver can rebuild the message from the same
        // keys with AgooMessage.parseAgooMessage.
        i.putExtras(intent);
        i.putExtra(AgooMessageDispatcher.EXTRA_COMMAND, AgooMessageDispatcher.COMMAND_MESSAGE);
        // setPackage keeps the broadcast inside this app's package.
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    @Override
    protected void onError(Context context, String errorId) {
        AgooLog.warn("AgooIntentService onError [current-thread-name:" + Thread.currentThread().getName() +  "][" + errorId + "]");

        Intent i = new Intent(AgooMessageDispatcher.ACTION);
        i.putExtra(AgooMessageDispatcher.EXTRA_COMMAND, AgooMessageDispatcher.COMMAND_ERROR);
        i.putExtra(AgooMessageDispatcher.EXTRA_ERROR_ID, errorId);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    @Override
    protected void onRegistered(Context context, String registerId) {
        AgooLog.info("AgooIntentService onRegistered " + registerId);

        Intent i = new Intent(AgooMessageDispatcher.ACTION);
        i.putExtra(AgooMessageDispatcher.EXTRA_COMMAND, AgooMessageDispatcher.COMMAND_REGISTERED);
        // The register id travels under EXTRA_DEVICE_ID, which AgooMessageReceiver reads back for
        // its statistics report.
        i.putExtra(AgooMessageDispatcher.EXTRA_DEVICE_ID, registerId);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    @Override
    protected void onUnregistered(Context context, String registerId) {
        AgooLog.info("AgooIntentService onUnregistered " + registerId);

        Intent i = new Intent(AgooMessageDispatcher.ACTION);
        i.putExtra(AgooMessageDispatcher.EXTRA_COMMAND, AgooMessageDispatcher.COMMAND_UNREGISTERED);
        i.putExtra(AgooMessageDispatcher.EXTRA_DEVICE_ID, registerId);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }
}
