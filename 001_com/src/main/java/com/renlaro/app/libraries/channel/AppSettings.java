package com.renlaro.app.libraries.channel;

import android.os.Build;
import android.text.TextUtils;

public class AppSettings {

    private static AppSettings instance;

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
        // Case-sensitive substring match on the manufacturer.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI");
    }

    public final boolean isMiui() {
        // MIUI, vivo and Smartisan are each detected by their system property being non-empty.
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
        // Matched case-insensitively against the build display id.
        boolean contains = displayName.contains("flyme") || displayName.toLowerCase().contains("flyme");
        return contains;
    }

    private String getSystemProperty(String key) {
        return SystemPropertyReader.getInstance().getProperty(key);
    }
}
