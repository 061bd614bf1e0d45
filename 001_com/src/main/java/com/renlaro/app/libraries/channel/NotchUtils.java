/*
 * Detects a display notch and its height through vendor-specific probes, and switches a window
 * into immersive full-screen mode. hasNotch and getNotchHeight choose a probe from the AppSettings
 * predicates. On API 28 and above only the isHuawei path is used; below that, each predicate has
 * its own reflective, package-feature, system-property or resource check. Probes report false or
 * fall back to getStatusBarHeight instead of throwing, and that height is cached in a static field
 * shared by all callers.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class NotchUtils {
    public static final int NOTCH_FEATURE_FLAG = 0x00000008;

    /**
     * vivo 设备是否有刘海屏
     */
    public static final int VIVO_NOTCH_FEATURE = 0x00000020;

    public static final int FLAG_LARGE_LIMIT = 0x00010000;

    /**
     * -1 means the height has not been read yet. If the status_bar_height resource is missing, the
     * field stays -1, so the lookup repeats on each call and -1 is returned.
     */
    private static int statusBarHeightCache = -1;

    /**
     * Global switch read by setImmersiveMode. When true, only the two fullscreen flags are set and
     * the navigation flags are left out.
     */
    public static boolean immersiveHideNavigation;

    /**
     * 【刘海屏】 判断是否有刘海屏
     */
    public static boolean hasNotch(Context context) {

        // Predicates are checked in the order written, and the first match decides. On API 28+
        // only isHuawei is consulted and everything else gets false; below 28, an unmatched device
        // also gets false.
        AppSettings settings = AppSettings.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (settings.isHuawei()) {
                return hasHuaweiNotch(context);
            }
        } else {
            if (settings.isHuawei()) {
                return hasHuaweiNotch(context);
            } else if (settings.isMiui()) {
                return hasMiuiNotch(context);
            } else if (settings.isVivo()) {
                return hasVivoNotch(context);
            } else if (settings.isOppo()) {
                return hasOppoNotch(context);
            } else if (settings.isSamsung()) {
                return hasCutoutResource(context);
            } else if (settings.isSmartisan()) {
                return hasSmartisanNotch();
            }
        }

        return false;
    }

    /**
     * 【刘海屏】 获取刘海屏高度
     */
    public static int getNotchHeight(Context context) {

        // Branches like hasNotch, but unmatched cases fall back to the status bar height rather
        // than 0, so a non-zero result alone does not show that a notch exists.
        AppSettings settings = AppSettings.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (settings.isHuawei()) {
                // Element 1 of the array from getHuaweiNotchSize, which is 0 when the reflective
                // call fails.
                return getHuaweiNotchSize(context)[1];
            }
        } else {
            if (settings.isHuawei()) {
                return getHuaweiNotchSize(context)[1];
            } else if (settings.isMiui()) {
                return getNotchHeightFromResources(context);
            } else if (settings.isVivo()) {
                return getStatusBarHeight(context);
            } else if (settings.isOppo()) {
                return getStatusBarHeight(context);
            } else if (settings.isSamsung()) {
                return getStatusBarHeight(context);
            } else if (settings.isSmartisan()) {
                return getStatusBarHeight(context);
            }
        }

        return getStatusBarHeight(context);
    }

    /**
     * 【刘海屏】 华为刘海屏判断
     */
    public static boolean hasHuaweiNotch(Context context) {

        boolean ret = false;

        try {
            // HwNotchSizeUtil is loaded through the context's class loader. Where the class is
            // absent, ClassNotFoundException is logged and false is returned.
            ClassLoader cl = context.getClassLoader();

            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            ret = (boolean) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }

        return ret;
    }

    /**
     * 【刘海屏】 华为刘海屏高度
     */
    public static int[] getHuaweiNotchSize(Context context) {

        // The default {0, 0} is returned whenever loading or invoking getNotchSize throws.
        int[] ret = new int[] {0, 0};

        try {
            ClassLoader cl = context.getClassLoader();

            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method get = HwNotchSizeUtil.getMethod("getNotchSize");

            ret = (int[]) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }

        return ret;
    }

    /**
     * 【刘海屏】 OPPO刘海屏判断
     */
    private static boolean hasOppoNotch(Context context) {
        // Notch presence is declared as a package-manager system feature, so no reflection is
        // needed here.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 【刘海屏】 Vivo刘海屏判断
     */
    private static boolean hasVivoNotch(Context context) {

        boolean ret = false;

        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // VIVO_NOTCH_FEATURE is passed as the int argument of FtFeature.isFeatureSupport.
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH_FEATURE);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            // Returning from finally makes ret the result on every path, so any failure reports
            // false.
            return ret;
        }

    }

    /**
     * 【刘海屏】 MIUI刘海屏判断
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean hasMiuiNotch(Context context) {
        // SystemPropertyReader.getProperty returns "" when the property is absent or unreadable,
        // so only the exact value "1" counts as a notch.
        return "1".equals(SystemPropertyReader.getInstance().getProperty("ro.miui.notch"));
    }

    /**
     * 【刘海屏】 通过系统资源 notch_height 获取刘海屏高度，取不到时使用状态栏高度
     */
    private static int getNotchHeightFromResources(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, and that selects the
        // status bar fallback.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return getStatusBarHeight(context);
        }
    }

    /**
     * 【刘海屏】 系统资源 config_mainBuiltInDisplayCutout 非空时视为有刘海屏
     */
    private static boolean hasCutoutResource(Context context) {
        boolean notch = false;
        try {
            Resources res = context.getResources();
            // An absent resource leaves spec null, and an empty string also counts as no notch.
            // Any exception from the lookup is swallowed and gives false.
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            notch = !TextUtils.isEmpty(spec);
        } catch (Exception ignored) {}
        return notch;
    }

    /**
     * 【刘海屏】 判断锤子手机的刘海屏
     */
    private static boolean hasSmartisanNotch() {
        try {
            // Uses Class.forName rather than the context class loader. A missing class, a missing
            // method or a failed call all end in the catch and give false.
            Class clazz = Class.forName("smartisanos.api.DisplayUtilsSmt");
            Method method = clazz.getMethod("isFeatureSupport", new Class<?>[] {int.class});
            return (boolean) method.invoke(clazz, 1);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Any cached value other than -1 is returned directly, so later contexts reuse the first
        // reading.
        if (statusBarHeightCache != -1) {
            return statusBarHeightCache;
        }
        if (statusBarHeightCache <= 0) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeightCache = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeightCache;
    }

    /**
     * 状态栏隐藏
     */
    public static void setImmersiveMode(final Window window, boolean continuous) {

        WindowManager.LayoutParams attrs = window.getAttributes();
        // 全屏模式
        attrs.flags |= 0x400;
        window.setAttributes(attrs);

        // Below API 16 neither block runs and 0 is written, which clears any system UI flags set
        // earlier.
        int systemUIVisibility = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (immersiveHideNavigation) {
                // 只隐藏状态栏
                systemUIVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                // 隐藏导航栏和状态栏
                systemUIVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 沉浸式粘性模式
            systemUIVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // setSystemUiVisibility replaces the whole flag set rather than adding to it.
        window.getDecorView().setSystemUiVisibility(systemUIVisibility);

        // 持续模式下，系统栏重新显示后再次进入沉浸模式
        if (continuous) {
            // Registering here replaces any earlier listener on the decor view.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // 0 means no system UI flags are set, i.e. the bars are showing again.
                            if (visibility == 0) {
                                // Re-applies with continuous false so the call does not register a
                                // new listener. The listener set here stays in place and fires
                                // again the next time the bars show.
                                setImmersiveMode(window, false);
                            }
                        }
                    });
        }
    }
}
