package com.renlaro.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the current network type for the client info of a request.
 */
public class NetworkTypeDetector {
    private static volatile NetworkTypeDetector instance;
    private final Context context;

    private NetworkTypeDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkTypeDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkTypeDetector.class) {
                if (instance == null) {
                    instance = new NetworkTypeDetector(context);
                }
            }
        }
        return instance;
    }

    public String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (SecurityException e) {
            return "unknown";
        }
    }
}
