/*
 * Keeps one process-wide listener that reports and fans out messages. onMessage drops null
 * messages and those without data, reports receipt with the message's stat map, then calls every
 * registered listener in turn. Listeners live in a HashSet, so adding the same listener twice
 * registers it once, nulls are ignored, and call order is not fixed.
 */
package com.renlaro.app.agoo.impl;

import com.renlaro.app.agoo.AgooMessageListener;
import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.libraries.channel.MessageStats;

import java.util.HashSet;
import java.util.Set;

public class SystemMessageObserver implements AgooMessageListener {
    private static final String TAG = "SystemMessageObserver";

    public static SystemMessageObserver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Set<AgooMessageListener> listeners;

    private SystemMessageObserver() {
        listeners = new HashSet<>(2);
    }

    @Override
    public void onMessage(AgooMessage message) {
        if (message == null || message.getData() == null) {
            return;
        }
        // Stats are reported before dispatch, so a receipt is counted even when no listener is
        // registered.
        MessageStats.reportMsgReceive(message.buildStatMap());
        dispatchMessage(message);
    }

    private void dispatchMessage(AgooMessage message) {
        if (listeners.isEmpty()) {
            return;
        }
        for (AgooMessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    public void addListener(AgooMessageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AgooMessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization ensures only one is made.
     */
    private static class SingletonHolder {
        private static final SystemMessageObserver INSTANCE = new SystemMessageObserver();
    }
}
