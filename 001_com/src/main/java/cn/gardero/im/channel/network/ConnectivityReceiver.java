/*
 * Holds a synchronized set of NetworkListeners and, on each connectivity broadcast, turns the
 * current connection type from NetworkUtils into one callback per listener. While a dispatch is
 * running, add and remove requests are posted to the main looper instead of being applied at once.
 * Each callback is wrapped in its own try, so a listener that throws does not stop the others from
 * being notified.
 */
package cn.gardero.im.channel.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renlaro.app.libraries.channel.ImLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 网络状态变化广播接收器
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * A HashSet, so adding the same listener twice keeps only one entry and it is notified once.
     */
    private final Set<NetworkListener> listeners = Collections.synchronizedSet(new HashSet<NetworkListener>());
    private boolean dispatching = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void addListener(final NetworkListener listener) {
        // Null listeners are ignored both on the immediate path and on the deferred path.
        if (!dispatching) {
            if (listener != null) {
                listeners.add(listener);
            }
        } else {
            // 分发过程中不直接修改集合, 延后到主线程执行
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listeners.add(listener);
                    }
                }
            });
        }
    }

    public void removeListener(final NetworkListener listener) {
        if (!dispatching) {
            if (listener != null) {
                listeners.remove(listener);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listeners.remove(listener);
                    }
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = NetworkUtils.getConnectionType(context);
        notifyListeners(context, type);
    }

    private void notifyListeners(Context context, int type) {
        dispatching = true;
        // Iterates over an array snapshot, so changes to the set made during callbacks cannot
        // disturb this loop.
        for (NetworkListener listener : listeners.toArray(new NetworkListener[0])) {
            // getConnectionType returns only these three constants, so every listener receives
            // exactly one callback per broadcast.
            switch (type) {
                case NetworkUtils.TYPE_WIFI:
                    try {
                        listener.onWifiConnected(context);
                    } catch (Exception e) {
                        ImLog.warn(ConnectivityMonitor.TAG, e);
                    }
                    break;
                case NetworkUtils.TYPE_MOBILE:
                    try {
                        listener.onMobileConnected(context);
                    } catch (Exception e) {
                        ImLog.warn(ConnectivityMonitor.TAG, e);
                    }
                    break;
                case NetworkUtils.TYPE_NONE:
                    try {
                        listener.onDisconnected(context);
                    } catch (Exception e) {
                        ImLog.warn(ConnectivityMonitor.TAG, e);
                    }
                    break;
            }
        }
        dispatching = false;
    }

    /**
     * Clears the set immediately, even during a dispatch; additions that were already posted to
     * the handler still apply afterwards.
     */
    public void clearListeners() {
        listeners.clear();
    }
}
