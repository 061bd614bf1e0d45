package cn.gardero.accountsdk.base.util;

import android.content.Context;
import android.provider.Settings;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * Device fields of the SDK's request envelope, read from the app context.
 */
public class DeviceUtil {

    public static String getImei() {
        return DensityUtil.getImei(SdkAppContext.getAppContext());
    }

    public static String getImsi() {
        return DensityUtil.getImsi(SdkAppContext.getAppContext());
    }

    public static String getMac() {
        return DensityUtil.getMacAddress(SdkAppContext.getAppContext());
    }

    public static String getOsId() {
        Context context = SdkAppContext.getAppContext();
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * First install time of the app, 0 when it can't be read.
     */
    public static long getInstallTime() {
        Context context = SdkAppContext.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
