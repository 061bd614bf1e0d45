package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

/**
 * Which vendor ROM the device runs, read from the ROM's system properties.
 */
public final class RomChecker {

    private RomChecker() {
    }

    public static boolean isMiuiOs() {
        return AppSettings.getInstance().isMiui();
    }

    public static boolean isColorOsRom() {
        return !TextUtils.isEmpty(getRomVersion());
    }

    /**
     * The ColorOS version, e.g. "V3.0"; empty on other ROMs.
     */
    public static String getRomVersion() {
        String version = DensityUtil.getSystemProperty("ro.build.version.opporom");
        return version == null ? "" : version;
    }

    public static boolean isFlymeOs4() {
        return flymeDisplayId().contains("flyme os 4") || flymeDisplayId().contains("flyme 4");
    }

    public static boolean isFlymeOs5() {
        return flymeDisplayId().contains("flyme os 5") || flymeDisplayId().contains("flyme 5");
    }

    private static String flymeDisplayId() {
        String id = AppSettings.getInstance().isFlyme() ? DensityUtil.getSystemProperty("ro.build.display.id") : null;
        return id == null ? "" : id.toLowerCase();
    }
}
