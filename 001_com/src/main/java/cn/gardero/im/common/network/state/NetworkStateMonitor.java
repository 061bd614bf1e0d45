/*
 * Resolves the device's network into a NetworkState value, using the application context from
 * AppContextHolder, and attaches a description and a carrier name to it. ConnectivityManager and
 * TelephonyManager are looked up on first use and cached in static fields for later calls. The
 * static query methods do not depend on the singleton that init creates.
 */
package cn.gardero.im.common.network.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renlaro.app.libraries.channel.AppContextHolder;
import com.renlaro.app.libraries.channel.ImLog;

public class NetworkStateMonitor {

    public static final String ACTION_NETWORK_STATE_CHANGED = "network_state_changed";

    private static ConnectivityManager connectivityManager;

    private static TelephonyManager telephonyManager;

    private static NetworkStateMonitor instance;

    public static synchronized void init() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
    }

    private NetworkStateMonitor() {
    }

    public static NetworkState getNetworkState() {
        return resolveNetworkState(AppContextHolder.getInstance().getContext());
    }

    public static boolean isNetworkAvailable() {
        return resolveNetworkState(AppContextHolder.getInstance().getContext()) != NetworkState.UNAVAILABLE;
    }

    /**
     * setExtra and setOperator are called on the chosen static NetworkState object on every call,
     * so any earlier reference to that same state sees the new values.
     */
    private static NetworkState resolveNetworkState(Context context) {
        NetworkInfo networkInfo = null;
        NetworkState state = null;
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            networkInfo = info;
            // With no active network, the method falls back to the Wi-Fi info if it is available,
            // otherwise to the mobile info.
            if (networkInfo == null) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    networkInfo = wifiInfo;
                } else if (mobileInfo != null && mobileInfo.isAvailable()) {
                    networkInfo = mobileInfo;
                }
            }
            // A network that is only available, but neither connected, connecting nor roaming,
            // leaves state null.
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = NetworkState.WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes numbered up to CDMA's, except UMTS, are treated as 2G; a "wap" APN
                    // marks it as WAP.
                    if (networkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA
                            && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UMTS) {
                        // For example, a 2G subtype whose extra info contains "wap" gives
                        // NET_2G_WAP, and one without "wap" gives NET_2G.
                        if (isWapProxy(networkInfo.getExtraInfo())) {
                            state = NetworkState.NET_2G_WAP;
                        } else {
                            state = NetworkState.NET_2G;
                        }
                    } else {
                        state = NetworkState.NET_3G;
                        // If this lookup throws, the outer catch leaves the NET_3G already
                        // assigned.
                        if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()
                                == TelephonyManager.NETWORK_TYPE_LTE) {
                            state = NetworkState.NET_4G;
                        }
                    }
                } else {
                    // A connected transport that is neither Wi-Fi nor mobile is reported as WIFI.
                    state = NetworkState.WIFI;
                }
            }
        } catch (Exception e) {
            // After an exception, state keeps whatever was set before it; a null state then
            // becomes UNAVAILABLE.
            ImLog.warn("IM_SDK", e);
        }

        if (state == null) {
            state = NetworkState.UNAVAILABLE;
        }

        // When no networkInfo was found, UNAVAILABLE keeps whatever extra it already had.
        if (state == NetworkState.WIFI) {
            state.setExtra("wifi");
        } else if (networkInfo != null) {
            state.setExtra(describeNetworkInfo(networkInfo));
        }

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        String carrier = null;
        try {
            carrier = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            ImLog.warn("IM_SDK", e);
        }
        // A null or empty operator name, or a failed lookup, is stored as "unknown".
        if (carrier == null || carrier.length() == 0) {
            carrier = "unknown";
        }
        state.setOperator(carrier);

        return state;
    }

    /**
     * Uses the extra info, which is often the APN name, and falls back to the subtype name when
     * the extra info is null.
     */
    private static String describeNetworkInfo(NetworkInfo networkInfo) {
        String description = networkInfo.getExtraInfo();
        if (description == null) {
            description = networkInfo.getSubtypeName();
        }
        return description;
    }

    /**
     * Case-sensitive substring test; null extra info counts as not WAP.
     */
    private static boolean isWapProxy(String mExtraInfo) {
        return mExtraInfo != null && mExtraInfo.contains("wap");
    }
}
