/*
 * Wraps a ConnectivityReceiver. Listeners are forwarded to the receiver, start registers it for
 * connectivity broadcasts on the given context, and stop unregisters it and drops its listeners.
 * The registered flag makes repeated start calls do nothing.
 */
package cn.gardero.im.channel.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renlaro.app.libraries.channel.ImLog;

/**
 * 网络状态监听器
 */
public class ConnectivityMonitor {
    public static final String TAG = "Connectivity";

    private ConnectivityReceiver receiver = new ConnectivityReceiver();

    private Context context;

    private boolean registered;

    public ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public void addListener(NetworkListener listener) {
        receiver.addListener(listener);
    }

    public void removeListener(NetworkListener listener) {
        receiver.removeListener(listener);
    }

    public void start() {
        if (registered) {
            return;
        }

        try {
            // 注册监听网络状态变化
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            // Set only after registerReceiver succeeds, so if registration fails the flag stays
            // false and a later start tries again.
            registered = true;
        } catch (Exception e) {
            ImLog.warn(TAG, e);
        }
    }

    public void stop() {
        // stop does not check registered. If unregisterReceiver throws, the exception is logged,
        // and both clearing the listeners and resetting the flag are skipped.
        try {
            // 注销网络监听
            context.unregisterReceiver(receiver);
            receiver.clearListeners();
            registered = false;
        } catch (Exception e) {
            ImLog.warn(TAG, e);
        }
    }
}
