/*
 * Static helpers for screen metrics, soft-keyboard control, dp/px conversion and device
 * identifiers, many of them reading the application Context from
 * AppContext.getInstance().getApplication(). Several values are cached in static fields after the
 * first successful read: density, contextDensity, uuid, deviceId, subscriberId, androidId and the
 * HEVC decoder flag. Later calls return the stored value instead of querying the system again.
 * Many methods catch exceptions and fall back to 0, "0x0", an empty string or null rather than
 * throwing. Most of the short methods near the end forward unchanged to the main implementations
 * under alternate names.
 */
package com.renlaro.app.libraries.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renlaro.app.libraries.base.ipc.IPCProvider;
import com.ut.device.UTDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class DensityUtil {
    /**
     * -1 marks the value as not yet read; getDensity() fills it once from the application's
     * display metrics.
     */
    private static float density = -1;
    private static double doubleCache;
    private static int intCache;
    private static int intCache2;
    /**
     * Cache for getDeviceId; while it is empty, each call queries TelephonyManager again.
     */
    private static String deviceId = "";
    /**
     * Starts as null, which TextUtils.isEmpty treats as empty, so the first getSubscriberId call
     * always queries.
     */
    private static String subscriberId;
    /**
     * Fallback assigned to deviceId and subscriberId when the telephony query yields nothing.
     */
    private static String blank = "";
    /**
     * Null until isHevcSupported first runs; once set, the codec scan is skipped and the stored
     * answer is returned.
     */
    private static Boolean hevcSupported;
    private static String androidId = "";
    /**
     * Filled from the IPC content provider by getUuid.
     */
    private static String uuid;
    private static DisplayMetrics displayMetrics;

    /**
     * Queries the provider at IPCProvider.CONTENT_URI with method "method_get_uuid" and reads
     * "key_uuid" from the returned Bundle; an empty answer is not treated as cached, so the next
     * call queries again.
     */
    public static String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            Context ctx = AppContext.getInstance().getApplication();
            Bundle bundle = ctx.getContentResolver().call(IPCProvider.CONTENT_URI, "method_get_uuid", null, null);
            uuid = bundle.getString("key_uuid");
        }
        return uuid;
    }

    /**
     * Returns the utdid that UTDevice computes for the application context; getUtdid() is an
     * alias.
     */
    public static String getAppKey() {
        return UTDevice.getUtdid(AppContext.getInstance().getApplication());
    }

    /**
     * Hides the keyboard for whichever view has focus in the activity; returns false when the
     * activity is null or nothing is focused, because hideKeyboard(View) rejects a null view.
     */
    public static boolean hideKeyboard(Activity activity) {
        if (activity == null) {
            return false;
        }
        return hideKeyboard(activity.getCurrentFocus());
    }

    /**
     * Compares the decor view height with the bottom of the visible display frame, so any
     * difference counts as open: a decor height of 2340 with a visible bottom of 1500 gives 840
     * and returns true.
     */
    public static boolean isKeyboardOpen(Activity activity) {
        int contentViewTop = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int bottomOfVisibleDisplay = rect.bottom;
        return contentViewTop - bottomOfVisibleDisplay != 0;
    }

    /**
     * Asks InputMethodManager to hide input for the view's window token and returns the manager's
     * own result.
     */
    public static boolean hideKeyboard(View v) {
        if (v == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Variant that takes a raw window token; any exception from the system service also yields
     * false.
     */
    public static boolean hideKeyboard(Context context, IBinder windowToken) {
        if (context == null) {
            return false;
        }
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests focus first so the view can receive input, then toggles the keyboard, and finally
     * asks InputMethodManager to show input for it; the return value is the result of
     * showSoftInput.
     */
    public static boolean showKeyboard(View v) {
        if (v == null) {
            return false;
        }
        v.requestFocus();
        DensityUtil.toggleKeyboard(v.getContext());
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(v, 0);
    }

    /**
     * The context argument is not used; this behaves exactly like showKeyboard(View).
     */
    public static boolean showKeyboard(Context context, View v) {
        return DensityUtil.showKeyboard(v);
    }

    /**
     * Toggles soft input with no show flags and HIDE_IMPLICIT_ONLY as the hide flags; a null
     * context does nothing, and exceptions are swallowed.
     */
    public static void toggleKeyboard(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the display density from the application resources once and then returns the cached
     * value; getDensity(Context) keeps its own separate cache in contextDensity.
     */
    public static float getDensity() {
        if (density < 0) {
            Context ctx = AppContext.getInstance().getApplication();
            density = ctx.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimension id by reflection, parsing the
        // field value's text as an int, and resolves it to pixels through the application
        // resources. Any failure, such as a missing class or field, is logged and gives 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            Context ctx = AppContext.getInstance().getApplication();
            return ctx.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            LogFacade.warnObject(e);
            return 0;
        }
    }

    /**
     * 检测底部导航栏是否显示了
     *
     * @return 导航可见则返回true
     */
    public static boolean hasNavigationBar() {

        Context context = AppContext.getInstance().getApplication();
        boolean hasNavigationBar = false;

        // On API 17 and above, the real display height is compared with the usable height: a real
        // height of 2400 against a usable 2280 means something, taken to be the bar, occupies 120
        // pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);

            hasNavigationBar = realSize.y != size.y;

        } else {
            // Before API 17, a bar is assumed only when the device has neither a permanent menu
            // key nor a hardware back key.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    /**
     * 获取底部导航栏高度
     *
     * @return 导航高度
     */
    public static int getNavigationBarHeight() {
        // Returns 0 without any lookup when hasNavigationBar reports no bar. If the name is not
        // found, getIdentifier returns 0, getDimensionPixelSize throws, and the catch block leads
        // to a result of 0.
        if (hasNavigationBar()) {
            try {
                Context ctx = AppContext.getInstance().getApplication();
                Resources resources = ctx.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                //获取NavigationBar的高度
                return resources.getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }
        return 0;
    }

    /**
     * 返回默认显示设备
     *
     * @param context Context
     * @return Display
     */
    public static Display getDefaultDisplay(Context context) {

        // Null when the context returns no WindowManager; getDisplayWidth, getDisplayHeight,
        // getRealWidth and getRealHeight turn that into 0.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        return wm.getDefaultDisplay();
    }

    /**
     * 获得屏幕宽度 Pixels
     *
     * @param context Context
     * @return 宽度
     */
    public static int getDisplayWidth(Context context) {
        // The deprecated getWidth reports the usable area, excluding system decorations; any
        // Throwable leaves the width at 0.
        int width = 0;
        try {
            Display display = getDefaultDisplay(context);
            if (display != null) {
                width = display.getWidth();
            }
        } catch (Throwable e) {
        }

        return width;
    }

    /**
     * 屏幕的短边
     *
     * @return 短边像素数
     */
    public static int getShortSide() {
        // Taking the smaller of the usable width and height makes the result independent of
        // orientation: a 1080x2280 area gives 1080 whether held upright or sideways. Any failure,
        // including a null display, gives 0.
        try {
            Display display = getDefaultDisplay(AppContext.getInstance().getApplication());
            Point outSize = new Point();
            display.getSize(outSize);
            return Math.min(outSize.x, outSize.y);
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * 屏幕的长边
     *
     * @return 长边像素数
     */
    public static int getLongSide() {
        // Mirror of getShortSide using max, so a 1080x2280 area gives 2280.
        try {
            Display display = getDefaultDisplay(AppContext.getInstance().getApplication());
            Point outSize = new Point();
            display.getSize(outSize);
            return Math.max(outSize.x, outSize.y);
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * 获得屏幕宽度 Pixels
     *
     * @return 宽度
     */
    public static int getDisplayWidth() {
        // Convenience overload that uses the application context.
        Context ctx = AppContext.getInstance().getApplication();
        return getDisplayWidth(ctx);
    }

    /**
     * 获得屏幕高度 Pixels
     *
     * @param context Context
     * @return 高度
     */
    public static int getDisplayHeight(Context context) {
        // Unlike getDisplayWidth(Context), this has no try block, so exceptions from the context
        // or display reach the caller.
        int height = 0;

        Display display = getDefaultDisplay(context);
        if (display != null) {
            height = display.getHeight();
        }
        return height;
    }

    public static int getRealWidth(Context context) {
        // The real size includes system decorations such as the navigation bar, so it can exceed
        // getDisplayWidth; the result is 0 when there is no display.
        Display display = getDefaultDisplay(context);
        if (display != null) {
            Point point = new Point();
            display.getRealSize(point);
            return point.x;
        }
        return 0;
    }

    public static int getRealHeight(Context context) {
        Display display = getDefaultDisplay(context);
        if (display != null) {
            Point point = new Point();
            display.getRealSize(point);
            return point.y;
        }
        return 0;
    }

    /**
     * Convenience overloads that use the application context.
     */
    public static int getRealHeight() {
        return getRealHeight(AppContext.getInstance().getApplication());
    }

    public static int getRealWidth() {
        return getRealWidth(AppContext.getInstance().getApplication());
    }

    /**
     * Returns the display's rotation constant: 0, 1, 2 or 3 for 0, 90, 180 and 270 degrees from
     * the natural orientation.
     */
    public static int getRotation() {
        Display display = getDefaultDisplay(AppContext.getInstance().getApplication());
        return display.getRotation();
    }

    public static boolean isLandscape() {
        // Rotations 1 and 3, that is 90 and 270 degrees, count as landscape; the check uses
        // rotation only, not the current width and height.
        int rotation = getRotation();
        return rotation == 1 || rotation == 3;
    }

    /**
     * 获得屏幕高度 Pixels
     *
     * @return 高度
     */
    public static int getDisplayHeight() {
        Context ctx = AppContext.getInstance().getApplication();
        return getDisplayHeight(ctx);
    }

    /**
     * From API 23, reads the hardware address of interface wlan0 and falls back to eth0 when that
     * gives an empty string. Earlier versions ask WifiManager for the current connection info.
     * Exceptions are logged and produce an empty string.
     */
    public static String getMacAddress2(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String macAddress = "";
                macAddress = getMacByInterface("wlan0");
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = getMacByInterface("eth0");
                }
                return macAddress;
            } else {
                WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null && wifi.getConnectionInfo() != null) {
                    return wifi.getConnectionInfo().getMacAddress();
                }
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return "";
    }

    /**
     * Walks the interfaces and stops at the first one whose name matches, ignoring case, or at the
     * very first interface when name is empty. It formats that interface's bytes as lowercase hex
     * pairs joined by colons. A match without a hardware address, no match at all, or an exception
     * gives an empty string.
     */
    private static String getMacByInterface(String name) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!TextUtils.isEmpty(name) && !nif.getName().equalsIgnoreCase(name)) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns a negative byte such as -1 into 255 before
                    // formatting.
                    int ax = b & 0XFF;
                    // Values below 16 print as a single hex digit, so a leading 0 is added first:
                    // 10 becomes "0a", and bytes 0x0A, 0xFF end up as "0a:ff".
                    if (ax / 16 == 0) {
                        res1.append(0);
                    }
                    res1.append(Integer.toHexString(ax));
                    res1.append(":");
                }
                // Removes the trailing colon left by the loop; an empty byte array leaves nothing
                // to remove.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return "";
    }

    /**
     * Queries TelephonyManager only while the cache is empty; a missing service, a permission
     * failure or any other Throwable is swallowed. An empty or null result is replaced by blank
     * before it is returned.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable th) {
            //do nothing
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = blank;
        }
        return deviceId;
    }

    /**
     * Same caching and fallback as getDeviceId, using the subscriber id instead.
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context) {
        try {
            if (TextUtils.isEmpty(subscriberId)) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriberId = tm.getSubscriberId();
            }
        } catch (Throwable th) {
            //do nothing
        }
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = blank;
        }
        return subscriberId;
    }

    public static String getHardwareName() {
        // When HARDWARE is exactly "qcom", the board name is returned instead; any other value,
        // including other letter cases, is returned as it is.
        if ("qcom".equals(Build.HARDWARE)) {
            return Build.BOARD;
        } else {
            return Build.HARDWARE;
        }
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context Context
     * @return 屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        // Formats the usable width and height as width, "x", height, for example "1080x2280"; any
        // exception, including a missing window service, gives "0x0".
        try {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            return display.getWidth() + "x" + display.getHeight();
        } catch (Exception e) {
        }
        return "0x0";
    }

    /**
     * dp 转为 px 取整
     *
     * @param dp dp
     * @return px
     */
    public static int dpToPx(float dp) {
        // Uses the application context and, through getDensity(Context), shares the contextDensity
        // cache.
        return DensityUtil.dpToPx(AppContext.getInstance().getApplication(), dp);
    }

    /**
     * dp 转为 px 取整
     *
     * @param context Context
     * @param dpValue dp
     * @return px
     */
    public static int dpToPx(Context context, float dpValue) {
        float density = DensityUtil.getDensity(context);
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10dp at
        // density 2.75 is 27.5 + 0.5 = 28. For negative input the cast truncates toward zero, so
        // -10dp gives -27.
        return (int)(dpValue * density + 0.5f);
    }

    /**
     * Unrounded variant: 10dp at density 2.75 returns 27.5.
     */
    public static float dpToPxFloat(Context context, float dp) {
        float density = DensityUtil.getDensity(context);
        return dp * density;
    }

    /**
     * px 转为 dp 取整
     *
     * @param context Context
     * @param px      px
     * @return dp
     */
    public static int pxToDp(Context context, int px) {
        // Reads the density directly from this context's resources on every call instead of using
        // the contextDensity cache: 100px at density 3 is 33.33 + 0.5, cast to 33.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(px / scale + 0.5);
    }

    /**
     * px 转为 dp 四舍五入取整
     *
     * @param context Context
     * @param pxValue px
     * @return dp
     */
    public static int pxToDp(Context context, float pxValue) {
        // Uses the cached getDensity(Context): 100px at density 2.75 is 36.36 + 0.5 = 36.86, cast
        // to 36.
        float density = DensityUtil.getDensity(context);
        return (int)(pxValue / density + 0.5f);
    }

    /**
     * Most methods from here to getImsi are aliases that forward to the implementations above
     * without changing arguments or results.
     */
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int px2dip(Context context, float px) {
        return pxToDp(context, px);
    }

    public static int getScreenWidth() {
        return getDisplayWidth();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayWidth(context);
    }

    public static int getScreenHeight() {
        return getDisplayHeight();
    }

    public static int getScreenHeight(Context context) {
        return getDisplayHeight(context);
    }

    public static boolean hideSoftInput(View v) {
        return hideKeyboard(v);
    }

    public static boolean showSoftInput(View v) {
        return showKeyboard(v);
    }

    public static boolean showSoftInput(Context context, View v) {
        return showKeyboard(context, v);
    }

    public static String getMacAddress(Context context) {
        return getMacAddress2(context);
    }

    public static String getUtdid() {
        return getAppKey();
    }

    public static Point getScreenSize(Context context) {
        // Makes two separate display lookups, one for each side; a missing display gives 0 for
        // both.
        return new Point(getDisplayWidth(context), getDisplayHeight(context));
    }

    public static boolean hideSoftInput(Context context, IBinder windowToken) {
        return hideKeyboard(context, windowToken);
    }

    public static String getCpuInfo() {
        return getHardwareName();
    }

    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getImsi(Context context) {
        return getSubscriberId(context);
    }

    /**
     * Cache for getDensity(Context), kept apart from density; -1 means unset.
     */
    private static float contextDensity = -1;

    /**
     * 获取密度
     *
     * @param mContext Context
     * @return density
     */
    public static float getDensity(Context mContext) {
        // Only the first context passed in is consulted; later calls return that density whatever
        // context they pass.
        if (contextDensity == -1) {
            contextDensity = mContext.getResources().getDisplayMetrics().density;
        }
        return contextDensity;
    }

    /**
     * Calls the hidden static android.os.SystemProperties.get(String) by reflection, so the target
     * passed to invoke is ignored. Null is returned when the call returns null or any reflection
     * step fails, and such failures are logged as errors.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[] {String.class});
            Object value = getMethod.invoke(classType, key);
            if (value == null) {
                return null;
            }
            return value.toString();
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        return null;
    }

    public static boolean isHevcSupported() {
        if (hevcSupported == null) {
            // The cache is set to false before scanning, so an exception or an API level below 21
            // leaves false stored and the scan is never retried.
            hevcSupported = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Scans REGULAR_CODECS, skipping null entries and encoders, and stops at the
                    // first decoder whose supported types include video/hevc in any letter case,
                    // logging its name.
                    MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                    MediaCodecInfo[] codecInfos = list.getCodecInfos();
                    for (MediaCodecInfo codecInfo : codecInfos) {
                        if (codecInfo == null || codecInfo.isEncoder()) {
                            continue;
                        }
                        String[] types = codecInfo.getSupportedTypes();
                        if (types != null) {
                            for (String t : types) {
                                if (t != null && "video/hevc".equalsIgnoreCase(t)) {
                                    LogFacade.debugObject("selectCodec", "SelectCodec : " + codecInfo.getName());
                                    hevcSupported = true;
                                    return hevcSupported;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogFacade.warnObject(e);
                }
            }
            return hevcSupported;
        } else {
            return hevcSupported;
        }
    }

    public static String getAndroidId() {
        // Reads the ANDROID_ID key through Settings.System.getString and caches it; the lookup
        // repeats on every call while the result stays empty, and exceptions are swallowed.
        if (TextUtils.isEmpty(androidId)) {
            try {
                Context context = AppContext.getInstance().getApplication();
                androidId = Settings.System.getString(context.getContentResolver(),
                                                      Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
        }
        return androidId;
    }
}
