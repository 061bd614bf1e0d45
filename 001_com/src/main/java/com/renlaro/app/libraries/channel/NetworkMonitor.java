/*
 * Turns system connectivity broadcasts into in-app notifications. Once registerNetworkReceiver
 * runs, each broadcast makes the receiver read the current network state and post its name, under
 * ParamKeys.netState, with the networkStateChangedAction action.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.common.network.state.NetworkState;
import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;

public class NetworkMonitor {

    /**
     * Read when the monitor is built, so AppContext must already hold the application at that
     * point.
     */
    private Application application = AppContext.getInstance().getApplication();

    private BroadcastReceiver networkReceiver;

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkState state = NetworkStateHelper.getNetworkState();

            Bundle bundle = new BundleBuilder().putString(ParamKeys.netState, state.getName()).getBundle();

            FrameworkNotification notification = FrameworkNotification.create(BroadcastActions.networkStateChangedAction, bundle);
            Framework.getInstance().getNavigator().postNotification(notification);
        }
    }

    public void registerNetworkReceiver() {
        // Each call builds and registers a new receiver; the field keeps only the latest one.
        networkReceiver = new NetworkChangeReceiver();
        application.registerReceiver(networkReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
