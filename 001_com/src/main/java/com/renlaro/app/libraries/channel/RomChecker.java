package com.renlaro.app.libraries.channel;

/**
 * ROM checks of the window and toast code, answered from RomInfo.
 */
public final class RomChecker {

    private RomChecker() {
    }

    public static boolean isMiuiOs() {
        return "MIUI".equals(RomInfo.getRomName());
    }

    public static boolean isColorOsRom() {
        return "OPPO".equals(RomInfo.getRomName());
    }

    /**
     * Version of the detected ROM, e.g. "V3.0" on ColorOS; empty on other ROMs.
     */
    public static String getRomVersion() {
        String version = RomInfo.getRomVersion();
        return version == null ? "" : version;
    }

    public static boolean isFlymeOs4() {
        return isFlyme(4);
    }

    public static boolean isFlymeOs5() {
        return isFlyme(5);
    }

    private static boolean isFlyme(int major) {
        String display = "FLYME".equals(RomInfo.getRomName()) ? getRomVersion().toLowerCase() : "";
        return display.contains("flyme os " + major) || display.contains("flyme " + major);
    }
}
