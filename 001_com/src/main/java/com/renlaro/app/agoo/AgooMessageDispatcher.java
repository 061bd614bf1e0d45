/*
 * Routes parsed AgooMessages to listeners by data type. addListener creates a type's list on first
 * use and skips a listener already in it. dispatch looks up the message's type and calls each
 * listener in registration order, on the caller's thread. Messages with no type, no data or no
 * registered listeners are dropped without notice.
 */
package com.renlaro.app.agoo;

import android.text.TextUtils;

import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.libraries.base.ipc.ProcessRole;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 阿里云推送消息分发器
 */
public class AgooMessageDispatcher {

    /**
     * Together these constants form the broadcast contract between AgooIntentService and
     * AgooMessageReceiver: one action, a command extra and the id extras.
     */
    public static final String ACTION = "com.renlaro.app.agoopush";

    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_REGISTERED = "registered";
    public static final String COMMAND_UNREGISTERED = "unregistered";
    public static final String COMMAND_MESSAGE = "message";
    public static final String COMMAND_ERROR = "error";

    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_ERROR_ID = "error_id";

    private static AgooMessageDispatcher instance;

    /**
     * Shared through the singleton. A type's list is never removed once created; it only grows.
     */
    private final HashMap<String, ArrayList<AgooMessageListener>> listenersByType = new HashMap<>();

    public static AgooMessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (AgooMessageDispatcher.class) {
                if (instance == null) {
                    instance = new AgooMessageDispatcher();
                }
            }
        }
        return instance;
    }

    private AgooMessageDispatcher() {

    }

    public void dispatch(AgooMessage agooMessage) {
        // These checks run before the log line, so dropped messages leave no log entry.
        if (agooMessage == null || TextUtils.isEmpty(agooMessage.getDataType())) {
            return;
        }
        if (!agooMessage.hasData()) {
            return;
        }
        AgooLog.info(String.format("process: %s agooMessage: %s", ProcessRole.getInstance().getProcessName(), agooMessage.getMessageBody()));
        ArrayList<AgooMessageListener> listeners = listenersByType.get(agooMessage.getDataType());
        if (listeners == null) {
            return;
        }

        // Listeners are called synchronously in list order. An exception from one propagates and
        // skips the rest.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onMessage(agooMessage);
        }
    }

    public void addListener(String[] types, AgooMessageListener listener) {
        if (types == null || listener == null) {
            return;
        }

        // Example: types {"SYSTEM","BIZ_CMD"} with listener L gives SYSTEM→[L] and BIZ_CMD→[L].
        // Adding L again for "SYSTEM" changes nothing.
        for (int i = 0; i < types.length; i++) {
            if (listenersByType.containsKey(types[i])) {
                ArrayList<AgooMessageListener> listeners = listenersByType.get(types[i]);
                if (listeners != null && !listeners.contains(listener)) {
                    listeners.add(listener);
                }
            } else {
                ArrayList<AgooMessageListener> listeners = new ArrayList<>();
                listeners.add(listener);
                listenersByType.put(types[i], listeners);
            }
        }
    }
}
