package com.renlaro.app.libraries.channel;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs (EMUI, MIUI, OPPO, VIVO or FLYME) and its version, read once
 * from the ROM's own system properties.
 */
public class RomInfo {

    private static boolean resolved;
    private static String romName;
    private static String romVersion;

    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        resolved = true;
        String[][] props = {
                {"EMUI", "ro.build.version.emui"},
                {"MIUI", "ro.miui.ui.version.name"},
                {"OPPO", "ro.build.version.opporom"},
                {"VIVO", "ro.vivo.os.version"},
        };
        for (String[] prop : props) {
            String value = systemProperty(prop[1]);
            if (!TextUtils.isEmpty(value)) {
                romName = prop[0];
                romVersion = value;
                return;
            }
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME")) {
            romName = "FLYME";
            romVersion = Build.DISPLAY;
        }
    }

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRomName() {
        resolve();
        return romName;
    }

    public static String getRomVersion() {
        resolve();
        return romVersion;
    }

    public static boolean isHuaweiRom() {
        return "EMUI".equals(getRomName());
    }

    /**
     * True for a ROM that is none of the ones named above.
     */
    public static boolean isOtherRom() {
        return getRomName() == null;
    }
}
