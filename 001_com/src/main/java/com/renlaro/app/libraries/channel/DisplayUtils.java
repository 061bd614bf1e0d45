/*
 * Reads screen size, density, status bar height and system properties through a Context. Density
 * and dp width are cached in static fields after the first successful read. The reflective lookups
 * return 0 or null instead of throwing.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 封装屏幕展示信息.
 */
public final class DisplayUtils {

    /**
     * -1 marks "not read yet", because a real density is positive. The first Context passed
     * decides the value for the rest of the process.
     */
    private static float cachedDensity = -1;
    private static DisplayMetrics cachedMetrics;
    private static int cachedWidthDp;

    public static float getDensity(Context context) {
        if (cachedDensity < 0) {
            cachedDensity = context.getResources().getDisplayMetrics().density;
        }
        return cachedDensity;
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        try {
            // Reads the framework's private status_bar_height resource id by reflection. Any
            // failure, such as the class or field being unavailable, is logged and the method
            // falls through to 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            String heightStr = clazz.getField("status_bar_height").get(object).toString();
            int height = Integer.parseInt(heightStr);
            return context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Display getDefaultDisplay(Context context) {
        // A missing WindowManager becomes a null Display, which the size getters below turn into
        // 0.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return null;
        }
        //noinspection deprecation
        return manager.getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        Display display = getDefaultDisplay(context);
        if (display != null) {
            return display.getWidth();
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        Display display = getDefaultDisplay(context);
        if (display != null) {
            return display.getHeight();
        }
        return 0;
    }

    public static int getScreenWidthDp(Context context) {
        // A value of 0 means "not computed yet". Example: 1080 widthPixels at density 3.0 gives
        // 360. If density stays 0, nothing is cached and the next call reads the display again.
        if (cachedWidthDp == 0) {
            if (cachedMetrics != null && cachedMetrics.density != 0) {
                cachedWidthDp = (int) (cachedMetrics.widthPixels / cachedMetrics.density);
            } else {
                Display display = getDefaultDisplay(context);
                cachedMetrics = new DisplayMetrics();
                if (display != null) {
                    //noinspection deprecation
                    display.getMetrics(cachedMetrics);
                }
                if (cachedMetrics.density != 0) {
                    cachedWidthDp = (int) (cachedMetrics.widthPixels / cachedMetrics.density);
                }
            }
        }
        return cachedWidthDp;
    }

    public static String getSystemProperty(String key) {
        String systemPropertyValue = null;
        try {
            Class systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertyClass.getDeclaredMethod("get", String.class);
            // SystemProperties.get is static, so the class object passed as receiver is ignored.
            // Any reflective failure yields null.
            Object result = method.invoke(systemPropertyClass, key);
            systemPropertyValue = result == null ? null : result.toString();
        } catch (Exception e) {
            systemPropertyValue = null;
        }
        return systemPropertyValue;
    }
}
