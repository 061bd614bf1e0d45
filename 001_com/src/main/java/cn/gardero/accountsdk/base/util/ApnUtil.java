/*
 * Reports the device's current network as a type id and a short name such as wifi, 2g, 3g or 4g.
 * getNetworkType asks the connectivity service for the active connection, falling back to an
 * available wifi or mobile connection. It passes either the wifi id or the mobile subtype to
 * createNetworkType, which fills the shared id-to-name table on first use and looks the name up
 * there. Failures and disconnected states end in the unknown type rather than null.
 */
package cn.gardero.accountsdk.base.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.LogUtils;

/**
 * 获取网络状况。
 */
public class ApnUtil {

    private static final String TAG = "APNUtil";
    /**
     * Created empty here and filled lazily by createNetworkType, so the null check in
     * initNetworkTypeNames only matters if this field is cleared.
     */
    private static SparseArray<String> networkTypeNames = new SparseArray<>();

    /**
     * 初始化 networkTypeNames
     */
    private static void initNetworkTypeNames() {
        if (networkTypeNames == null) {
            networkTypeNames = new SparseArray<>();
        }

        // Wifi uses its own negative id so it cannot collide with the telephony subtype keys
        // below; unknown uses 0, the same value as TelephonyManager.NETWORK_TYPE_UNKNOWN.
        networkTypeNames.put(NetworkType.TYPE_ID_WIFI, NetworkType.NAME_WIFI);
        networkTypeNames.put(NetworkType.TYPE_ID_UNKNOWN, NetworkType.NAME_UNKNOWN);

        // Each mobile subtype is bucketed by generation; a subtype not listed here has no entry
        // and later reads as unknown.
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_GPRS, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EDGE, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UMTS, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_CDMA, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_0, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_A, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_1xRTT, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSDPA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSUPA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IDEN, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_B, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE, NetworkType.NAME_4G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EHRPD, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPAP, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_GSM, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_TD_SCDMA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IWLAN, NetworkType.NAME_4G);
    }

    public static class NetworkType {
        public static final int TYPE_ID_WIFI = -2;
        public static final int TYPE_ID_UNKNOWN = 0;

        public static final String NAME_UNKNOWN = "unknown";
        public static final String NAME_WIFI = "wifi";
        public static final String NAME_2G = "2g";
        public static final String NAME_3G = "3g";
        public static final String NAME_4G = "4g";

        private int type;
        private String name;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            // A null name, which createNetworkType stores for ids missing from the table, reads as
            // unknown while getType still returns the raw id.
            if (name == null) {
                return NAME_UNKNOWN;
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 获取网络类型的字符表示
     * <p/>
     * 未连接或获取失败时返回 unknown 类型。
     */
    public static NetworkType getNetworkType() {
        NetworkType networkType = null;
        try {
            ConnectivityManager connectivityManager = SdkAppContext.getConnectivityManager();

            /* 获取当前活动的网络连接信息 */
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // With no active network, wifi is preferred over mobile if either is reported
            // available; availability is not connection, so the check below still decides.
            if (networkInfo == null) {
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifi != null && wifi.isAvailable()) {
                    networkInfo = wifi;
                } else if (mobile != null && mobile.isAvailable()) {
                    networkInfo = mobile;
                }
            }

            // A roaming network counts even when it is not connected or connecting; otherwise
            // networkType stays null and becomes unknown at the end.
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = createNetworkType(NetworkType.TYPE_ID_WIFI);
                } else {
                    networkType = createNetworkType(networkInfo.getSubtype());
                }
            }
        } catch (Exception e) {
            // Any exception, including a null connectivity manager failing on the first call, is
            // logged and leaves the result unknown.
            LogUtils.error(TAG, "getNetworkType", "", e);
        }

        return (networkType == null) ? createNetworkType(NetworkType.TYPE_ID_UNKNOWN) : networkType;
    }

    /**
     * 调用该接口时保证 typeId 是我们需要的 typeId，
     *
     * @param typeId typeId
     * @return NetworkType
     */
    private static NetworkType createNetworkType(int typeId) {
        // The table starts empty, so the first call fills it and later calls reuse it.
        if (networkTypeNames == null || networkTypeNames.size() == 0) {
            initNetworkTypeNames();
        }

        NetworkType networkType = new NetworkType();
        networkType.setType(typeId);
        // SparseArray.get returns null for an id with no entry, for example NETWORK_TYPE_NR,
        // leaving getName to report unknown.
        networkType.setName(networkTypeNames.get(typeId));
        return networkType;
    }
}
