/*
 * Static helpers that inspect the ConnectivityManager's active network. getConnectionType reduces
 * it to TYPE_NONE, TYPE_WIFI or TYPE_MOBILE, which ConnectivityReceiver switches on. isWifi and
 * isNetworkConnected give yes-or-no answers, and getNetworkTypeName produces a text label. A
 * missing manager or a missing active network counts as no connection, except where a helper
 * catches an exception and returns its own fallback.
 */
package cn.gardero.im.channel.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renlaro.app.libraries.channel.ImLog;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * These values are the case labels in ConnectivityReceiver's switch, so they must stay
     * distinct.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final String TAG = "utils";

    /**
     * 是否WiFi网络
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or a null active network makes the method return false.
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络状态
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        if (activeNetwork != null) {
            // An active network that is not connected gives TYPE_NONE. A connected network of any
            // other transport, neither Wi-Fi nor mobile, also gives TYPE_NONE.
            if (activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return TYPE_MOBILE;
                } else {
                    return TYPE_NONE;
                }
            } else {
                return TYPE_NONE;
            }
        }

        return TYPE_NONE;
    }

    public static String getNetworkTypeName(Context context) {
        String type = "UNKNOWN";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
            if (activeNetwork != null) {
                // Connection state is not checked here. A mobile network is labelled "3G" unless
                // telephony reports LTE, in which case it is "4G". Any non-mobile active network
                // is labelled "WIFI".
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = "3G";
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                        type = "4G";
                    }
                } else {
                    type = "WIFI";
                }
            } else {
                type = "UNAVAILABLE";
            }
        } catch (Exception e) {
            ImLog.error(TAG, "Exception on get connectivity type, do you have permission?");
            ImLog.error(TAG, e);
            // Any exception, such as a missing permission, gives "UNKNOWN" instead of propagating.
            type = "UNKNOWN";
        }
        return type;
    }

    /**
     * 判断手机是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (cm == null) {
                return false;
            }
            NetworkInfo networkINfo = cm.getActiveNetworkInfo();
            if (networkINfo != null && networkINfo.isConnected()) {
                result = true;
            }
        } catch (SecurityException e) {
            ImLog.error(TAG, "Please add ACCESS_NETWORK_STATE permission in your manifest");
            ImLog.error(TAG, e);
            // When the permission is missing, the method reports connected. Other exceptions leave
            // result false.
            result = true;
        } catch (Exception e) {
            ImLog.error(TAG, e);
        }

        return result;
    }
}
