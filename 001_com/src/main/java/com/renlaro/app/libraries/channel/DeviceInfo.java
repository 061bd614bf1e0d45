/*
 * Reads device, display and network facts from Android system services and keeps several of them
 * in static fields filled lazily on first use, so later calls return the first value seen. Methods
 * without a Context parameter take it from AppContextHolder. Each cache has its own 'not yet set'
 * marker (-1 for the densities, 0 for widthDp and diagonalInches, an empty or null string for the
 * identifiers), and a lookup that yields that marker leaves the cache unset, so it is queried
 * again on the next call. The fields are plain statics with no locking.
 */
package com.renlaro.app.libraries.channel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息工具
 */
public final class DeviceInfo {

    /**
     * Shared by getWidthDp and getDiagonalInches; whichever runs first fills it from the default
     * display's metrics, which then serve both.
     */
    private static DisplayMetrics metrics;

    private static int widthDp;
    private static double diagonalInches;

    private static String subscriberId;
    /**
     * Identifier caches start empty, and each getter retries its lookup while its cache is still
     * empty.
     */
    private static String deviceId = "";
    private static String androidId = "";
    private static String wlanMac = "";

    private static String appName;

    /**
     * Negative means not yet read; getDensity fills it once, while screenDensity is a separate
     * cache filled by getScreenDensity.
     */
    private static float density = -1;

    private static float screenDensity = -1;

    private static int cachedHeight;

    private static Boolean screenOnCache;

    public static float getDensity() {
        // Read once from the application's resources, e.g. 2.75 on a 440 dpi screen, then served
        // from the field even if the configuration later changes.
        if (density < 0) {
            density = AppContextHolder.getInstance().getContext().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * Mutable pair of longs, both starting at 0.
     */
    public static class LongPair {
        public long first = 0;
        public long second = 0;
    }

    public static boolean hasNavigationBar() {
        Context context = AppContextHolder.getInstance().getContext();
        // From API 17 the real display height, which includes system decorations, is compared with
        // the app-usable height; e.g. 2340 real against 2214 usable gives true. Only the vertical
        // dimension is compared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);
            }
            return realSize.y != size.y;
        } else {
            // Before API 17 an on-screen bar is assumed when the device has neither a permanent
            // menu key nor a hardware back key.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统的Display
     */
    public static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Null when the window service is unavailable; getDisplayWidth, getDisplayHeight and the
        // real-size getters return 0 for it.
        if (windowManager == null) {
            return null;
        }
        return windowManager.getDefaultDisplay();
    }

    /**
     * 获取显示屏的宽度
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayWidth(Context context) {
        // Any failure, not only a missing display, yields 0.
        try {
            Display display = getDisplay(context);
            return display != null ? display.getWidth() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Uses the app-wide context from AppContextHolder; the size is the app-usable area, not the
     * full panel.
     */
    public static int getScreenWidth() {
        return getDisplayWidth(AppContextHolder.getInstance().getContext());
    }

    /**
     * 获取显示屏的高度
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayHeight(Context context) {
        Display display = getDisplay(context);
        return display != null ? display.getHeight() : 0;
    }

    /**
     * 获取显示屏的宽度
     */
    public static int getRealWidth(Context context) {
        Display display = getDisplay(context);
        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics counts system decorations such as the navigation bar; before API 17
            // only the app-usable width is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
                return metrics.widthPixels;
            }
            return display.getWidth();
        }
        return 0;
    }

    /**
     * 获取显示屏的高度
     */
    public static int getRealHeight(Context context) {
        Display display = getDisplay(context);
        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Same API 17 split as getRealWidth, yielding heightPixels instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
                return metrics.heightPixels;
            }
            return display.getHeight();
        }
        return 0;
    }

    public static int getScreenHeight() {
        return getDisplayHeight(AppContextHolder.getInstance().getContext());
    }

    /**
     * 获取以Dip为单位的屏幕宽度, 适合手机
     */
    public static int getWidthDp(Context context) {
        // Zero marks the value as not computed, so a failed lookup is retried on the next call.
        // Example: 1080 px at density 2.75 gives 392.7, truncated to 392.
        if (widthDp == 0) {
            if (metrics != null && metrics.density != 0) {
                widthDp = (int) (metrics.widthPixels / metrics.density);
            } else {
                Display display = getDisplay(context);
                // With no display the new metrics keep density 0, widthDp stays 0, and the next
                // call takes this branch again because density is still 0.
                metrics = new DisplayMetrics();
                if (display != null) {
                    display.getMetrics(metrics);
                }
                if (metrics.density != 0) {
                    widthDp = (int) (metrics.widthPixels / metrics.density);
                }
            }
        }
        return widthDp;
    }

    /**
     * 获取屏幕对角线的inches, 适合平板
     */
    public static double getDiagonalInches(Context context) {
        // Pixels divided by dpi give inches per side, combined by Pythagoras: 1080 px at 400 xdpi
        // is 2.7 in, 2340 px at 400 ydpi is 5.85 in, and the square root of 7.29 + 34.22 is about
        // 6.44.
        if (diagonalInches == 0) {
            // Reuses metrics when getWidthDp has already filled them.
            if (metrics != null) {
                diagonalInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2)
                        + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            } else {
                Display display = getDisplay(context);
                metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                diagonalInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2)
                        + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            }
        }
        return diagonalInches;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // False also when the PowerManager service is unavailable.
            return powerManager.isScreenOn();
        }
        return false;
    }

    /**
     * 获取Mac地址
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static String getWifiMacAddress(Context context) {
        // 先读取网卡 wlan0 的地址
        String result = getMacAddress("wlan0");
        if (TextUtils.isEmpty(result)) {
            // 读取不到时改读 eth0
            return getMacAddress("eth0");
        }
        return result;
    }

    private static String getMacAddress(String interfaceName) {
        // The first interface whose name matches, case-insensitively, decides the result; an empty
        // name matches the first interface listed. No match or any exception gives an empty
        // string.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!TextUtils.isEmpty(interfaceName)) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) {
                        continue;
                    }
                }

                byte[] mac = intf.getHardwareAddress();
                // A matched interface without a hardware address ends the search with an empty
                // string rather than trying further interfaces.
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++) {
                    // Bytes are masked to 0..255 and written as lowercase hex, padded to two
                    // digits when below 16: bytes 0x02, 0x1A, 0xFF give "02:1a:ff" once the
                    // trailing colon is dropped.
                    int tmp = mac[idx] & 0xff;
                    if (tmp / 16 == 0) {
                        buf.append(0);
                    }
                    buf.append(Integer.toHexString(tmp)).append(":");
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
            ImLog.warn("IM_SDK", ex);
        }
        return "";
    }

    /**
     * 获取设备deviceId
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Retried on every call while empty; any failure, such as a missing phone permission, is
        // swallowed.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Throwable e) {
            }
        }

        // A null from the telephony service becomes an empty string, so callers never get null.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * 获取app名称
     */
    public static String getAppName(Context context) {
        // The fallback "app" is cached too, so a failed lookup is not retried.
        if (TextUtils.isEmpty(appName)) {
            try {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                PackageManager packageManager = context.getPackageManager();
                CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
                if (charSequence == null) {
                    appName = "app";
                } else {
                    appName = charSequence.toString();
                }
            } catch (Throwable t) {
                appName = "app";
            }
        }

        return appName;
    }

    /**
     * 获取subscriber_id
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context) {
        // Same caching and error rules as getDeviceId: retried while empty, never returns null.
        if (TextUtils.isEmpty(subscriberId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriberId = telephonyManager.getSubscriberId();
            } catch (Throwable e) {
            }
        }

        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = "";
        }

        return subscriberId;
    }

    public static String getHardware() {
        // On devices reporting "qcom" hardware the board name is returned instead.
        if ("qcom".equals(Build.HARDWARE)) {
            return Build.BOARD;
        }
        return Build.HARDWARE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getWlanMac(Context context) {
        // Only a non-empty address is cached, so a failed lookup is repeated on the next call.
        if (!TextUtils.isEmpty(wlanMac)) {
            return wlanMac;
        }
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (nis != null) {
                List<NetworkInterface> interfaces = Collections.list(nis);
                for (NetworkInterface network : interfaces) {
                    // Unlike getMacAddress this looks only at wlan0, skips entries with no address
                    // and keeps searching, and formats in uppercase.
                    if ("wlan0".equalsIgnoreCase(network.getName())) {
                        byte[] data = network.getHardwareAddress();
                        if (data == null || data.length == 0) {
                            continue;
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte b : data) {
                            // %02X on a Byte prints negative values as unsigned, so 0xAB gives
                            // "AB"; bytes 0x02, 0xAB yield "02:AB" after the last colon is
                            // removed.
                            buf.append(String.format("%02X:", b));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        wlanMac = buf.toString();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return wlanMac;
    }

    /*获取手机分辨率
    *
     */
    public static String getResolution(Context context) {
        // Kept when the window service or display lookup fails; otherwise the app-usable size
        // becomes width x height, e.g. "1080x2214".
        String result = "0x0";
        try {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            result = display.getWidth() + "x" + display.getHeight();
        } catch (Exception e) {
        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest for positive values: 10 dp at density
        // 2.75 is 27.5, giving 28.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * getScreenDensity(context);
    }

    public static int pxToDp(Context context, int px) {
        // Reads the density fresh on each call instead of using the screenDensity cache.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int pxToDpFloat(Context context, float px) {
        // Rounds to the nearest int: 100 px at density 2.75 is 36.4, giving 36.
        return (int) (px / getScreenDensity(context) + 0.5f);
    }

    public static float getScreenDensity(Context context) {
        // Filled from the first caller's context and kept apart from the density field used by
        // getDensity.
        if (screenDensity == -1) {
            screenDensity = context.getResources().getDisplayMetrics().density;
        }
        return screenDensity;
    }

    public static String getAndroidId() {
        // Retried while empty; an exception is ignored and leaves the cache as it was.
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.System.getString(AppContextHolder.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignore) {
            }
        }

        return androidId;
    }

    public static String getPlatformName() {
        return "android";
    }
}
