/*
 * A lazily created singleton that answers two kinds of questions. The first is which vendor ROM is
 * running, decided from Build.MANUFACTURER or from system properties read through
 * SystemPropertyReader. The second is which system UI flags are set on the current top activity's
 * decor view, read through hasUiFlag. The mode methods are aliases: notch-adapt and cancel-reset
 * mode both mean the layout-fullscreen flag, and letterbox mode means the immersive-sticky flag.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.text.TextUtils;

public class AppSettings {

    private static AppSettings instance;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    public final boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        // contains is case-sensitive, so the manufacturer string must include the exact uppercase
        // text.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI");
    }

    public final boolean isMiui() {
        // Property-based checks treat any non-empty value as a match, whatever it says.
        String miui = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miui);
    }

    public final boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public final boolean isVivo() {
        String roVivoOsName = getSystemProperty("ro.vivo.os.name");
        return !TextUtils.isEmpty(roVivoOsName);
    }

    public final boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public final boolean isSmartisan() {
        String smartisan = getSystemProperty("ro.smartisan.version");
        return !TextUtils.isEmpty(smartisan);
    }

    public final boolean isFlyme() {
        String displayName = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }
        // The lowercased test lets any capitalization of the text match.
        return displayName.contains("flyme") || displayName.toLowerCase().contains("flyme");
    }

    /**
     * 当前页面铺满全屏，画面延伸到刘海区域
     */
    public boolean isFullScreenMode() {
        return hasUiFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public boolean isNotchAdaptMode() {
        return isFullScreenMode();
    }

    /**
     * 当前页面为沉浸式（隐藏导航栏），画面在屏幕中居中
     */
    public boolean isImmersive() {
        return hasUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean isLetterboxMode() {
        return isImmersive();
    }

    /**
     * 全屏时系统边缘手势会取消触摸，摇杆需要在取消时复位
     */
    public boolean isCancelResetMode() {
        return isFullScreenMode();
    }

    private static boolean hasUiFlag(int flag) {
        Activity activity = AppContext.getInstance().getTopActivity();
        // False when there is no top activity or window; otherwise true when the flag's bits are
        // set in the decor view's system UI visibility mask.
        return activity != null && activity.getWindow() != null
                && (activity.getWindow().getDecorView().getSystemUiVisibility() & flag) != 0;
    }

    private String getSystemProperty(String key) {
        return SystemPropertyReader.getInstance().getProperty(key);
    }
}
