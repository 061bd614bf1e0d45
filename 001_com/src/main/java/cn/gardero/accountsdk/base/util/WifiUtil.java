package cn.gardero.accountsdk.base.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renlaro.app.libraries.channel.SdkAppContext;

/**
 * The connected Wi-Fi's name and access point, "" when there is none.
 */
public class WifiUtil {

    public static String getSsid() {
        WifiInfo info = connectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static String getBssid() {
        WifiInfo info = connectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    private static WifiInfo connectionInfo() {
        try {
            WifiManager manager = (WifiManager) SdkAppContext.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return manager == null ? null : manager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
