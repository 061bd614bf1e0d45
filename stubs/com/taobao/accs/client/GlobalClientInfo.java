// Stand-in for Taobao ACCS (push connection SDK, not served): keeps the data listener of each
// service; whoever plays the push server delivers through getListener(serviceId).onData(...).
package com.taobao.accs.client;

import android.content.Context;

import com.taobao.accs.base.AccsDataListener;

import java.util.concurrent.ConcurrentHashMap;

public class GlobalClientInfo {

    private static final GlobalClientInfo INSTANCE = new GlobalClientInfo();

    private final ConcurrentHashMap<String, AccsDataListener> listeners = new ConcurrentHashMap<>();

    public static GlobalClientInfo getInstance(Context context) {
        return INSTANCE;
    }

    public void registerListener(String serviceId, AccsDataListener listener) {
        listeners.put(serviceId, listener);
    }

    public AccsDataListener getListener(String serviceId) {
        return listeners.get(serviceId);
    }
}
