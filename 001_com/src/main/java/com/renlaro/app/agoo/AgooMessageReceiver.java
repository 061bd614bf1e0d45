/*
 * Handles the in-app broadcasts sent by AgooIntentService according to their command extra. A
 * "message" command is parsed into an AgooMessage and dispatched. Registered, unregistered and
 * error commands only log and report the device or error id to AgooStats. Intents with another
 * action, or with an unknown command, are ignored.
 */
package com.renlaro.app.agoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.libraries.channel.AgooStats;

public class AgooMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        if (!AgooMessageDispatcher.ACTION.equals(intent.getAction())) {
            return;
        }

        String command = intent.getStringExtra(AgooMessageDispatcher.EXTRA_COMMAND);
        AgooLog.info("agoo 返回   " + intent.getExtras());
        if (TextUtils.equals(command, AgooMessageDispatcher.COMMAND_MESSAGE)) {
            // parseAgooMessage may give null, which dispatch ignores.
            AgooMessage agooMessage = AgooMessage.parseAgooMessage(intent);
            AgooMessageDispatcher.getInstance().dispatch(agooMessage);
        } else if (TextUtils.equals(command, AgooMessageDispatcher.COMMAND_REGISTERED)) {
            // The id is the register id that AgooIntentService.onRegistered stored under
            // EXTRA_DEVICE_ID.
            String deviceId = intent.getStringExtra(AgooMessageDispatcher.EXTRA_DEVICE_ID);

            AgooLog.info("AgooMessageReceiver register success " + deviceId);
            AgooStats.reportServiceRegistered(deviceId);
        } else if (TextUtils.equals(command, AgooMessageDispatcher.COMMAND_UNREGISTERED)) {
            String deviceId = intent.getStringExtra(AgooMessageDispatcher.EXTRA_DEVICE_ID);

            AgooLog.info("AgooMessageReceiver register success " + deviceId);
            AgooStats.reportServiceUnregistered(deviceId);
        } else if (TextUtils.equals(command, AgooMessageDispatcher.COMMAND_ERROR)) {
            String errorId = intent.getStringExtra(AgooMessageDispatcher.EXTRA_ERROR_ID);

            AgooLog.info("AgooMessageReceiver register fail " + errorId + "\t" + intent);
            AgooStats.reportServiceError(errorId);
        }
    }
}
