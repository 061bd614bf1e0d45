/*
 * Classifies the current connection as a NetworkState value: WIFI, a 2G, 3G or 4G mobile state, or
 * UNAVAILABLE. Both public queries call resolveNetworkState with the context from AppContext. That
 * method picks a NetworkInfo and maps its type and subtype to a state, then writes an extra
 * description and the carrier name onto the returned state. The ConnectivityManager and
 * TelephonyManager are fetched once and kept in static fields shared by all callers.
 */
package com.renlaro.app.businessbase.adapter.net.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.gardero.im.common.network.state.NetworkState;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;

public class NetworkStateHelper {

    public static final String NETWORK_STATE_CHANGED = "network_state_changed";
    private static NetworkStateHelper instance;
    private static ConnectivityManager connectivityManager;
    private static TelephonyManager telephonyManager;

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new NetworkStateHelper();
        }
    }

    public static NetworkState getNetworkState() {
        return resolveNetworkState(AppContext.getInstance().getContext());
    }

    public static boolean isNetworkAvailable() {
        final NetworkState state = resolveNetworkState(
            AppContext.getInstance().getContext());
        // Any state other than UNAVAILABLE counts as available, including 2G WAP.
        return state != NetworkState.UNAVAILABLE;
    }

    private static NetworkState resolveNetworkState(Context context) {
        NetworkState state = null;
        NetworkInfo netInfo = null;
        try {
            if (connectivityManager == null) {
                connectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            netInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, falls back to Wi-Fi and then mobile, whichever reports
            // itself available, so a network that is not active can still be classified.
            if (netInfo == null) {
                final NetworkInfo wifiInfo =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                final NetworkInfo mobileInfo =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    netInfo = wifiInfo;
                } else if (mobileInfo != null && mobileInfo.isAvailable()) {
                    netInfo = mobileInfo;
                }
            }
            // A network that is not connected, connecting or roaming resolves to UNAVAILABLE
            // further down.
            if (netInfo == null || !(netInfo.isConnectedOrConnecting() || netInfo.isRoaming())) {
                state = null;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                state = NetworkState.WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes numbered at or below CDMA, other than UMTS, are treated as 2G;
                // the rest start as 3G and become 4G only when the telephony type is LTE.
                if (netInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA
                    && netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UMTS) {
                    if (isWapProxy(netInfo.getExtraInfo())) {
                        state = NetworkState.NET_2G_WAP;
                    } else {
                        state = NetworkState.NET_2G;
                    }
                } else {
                    state = NetworkState.NET_3G;
                    if (((TelephonyManager)context.getSystemService(
                        Context.TELEPHONY_SERVICE)).getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                        state = NetworkState.NET_4G;
                    }
                }
            } else {
                // Connection types other than Wi-Fi and mobile are reported as WIFI.
                state = NetworkState.WIFI;
            }
        } catch (Exception e) {
            // An exception before a state is chosen leaves state null, which becomes UNAVAILABLE
            // below.
            LogFacade.warnObject(e);
        }
        if (state == null) {
            state = NetworkState.UNAVAILABLE;
        }

        // Extra and operator are written onto the returned constant itself, so they reflect the
        // most recent call. Wi-Fi gets the fixed extra "wifi". Other states get the network's
        // extra info, or its subtype name when that is missing. UNAVAILABLE with no NetworkInfo
        // keeps whatever extra it already had.
        if (state == NetworkState.WIFI) {
            state.setExtra("wifi");
        } else if (netInfo != null) {
            state.setExtra(describeNetwork(netInfo));
        }

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        String operatorName = null;
        try {
            operatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        // A null or empty carrier name is recorded as "unknown".
        if (operatorName != null && operatorName.length() != 0) {
            state.setOperator(operatorName);
        } else {
            state.setOperator("unknown");
        }

        return state;
    }

    private NetworkStateHelper() {
    }

    private static String describeNetwork(NetworkInfo info) {
        final String extraInfo = info.getExtraInfo();
        return extraInfo == null ? info.getSubtypeName() : extraInfo;
    }

    /**
     * Matches "wap" anywhere in the extra info, case-sensitively; for example an APN named "cmwap"
     * matches. Null gives false.
     */
    private static boolean isWapProxy(String extraInfo) {
        if (extraInfo != null && extraInfo.contains("wap")) {
            return true;
        }
        return false;
    }

}
