/*
 * Identifies the phone maker by comparing Build.MANUFACTURER against fixed literal names. Each
 * check calls equals on the literal, so a null manufacturer yields false instead of throwing; most
 * checks are case-sensitive, so the reported string must match the spelling exactly.
 */
package com.renlaro.app.libraries.channel;

import android.os.Build;

/**
 * 根据 Build.MANUFACTURER 判断手机厂商
 */
public class ManufacturerChecker {

    public static boolean isHuawei() {
        // Exact match: a device reporting the same name with different capitalization returns
        // false.
        return "HUAWEI".equals(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equals(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        // Case-insensitive, unlike most checks here, so any capitalization of this name matches.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isLenovo() {
        return "LENOVO".equals(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "Meizu".equals(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        // Also case-insensitive, so the literal's own capitalization does not matter.
        return "Oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSmartisan() {
        return "smartisan".equals(Build.MANUFACTURER);
    }

    public static boolean isGionee() {
        return "GIONEE".equals(Build.MANUFACTURER);
    }

    public static boolean isOnePlus() {
        return "OnePlus".equals(Build.MANUFACTURER);
    }

    public static boolean isMotorola() {
        return "motorola".equals(Build.MANUFACTURER);
    }

    public static boolean isYuLong() {
        return "YuLong".equals(Build.MANUFACTURER);
    }

    public static boolean isLetv() {
        return "Letv".equals(Build.MANUFACTURER);
    }

    public static boolean isDoov() {
        return "DOOV".equals(Build.MANUFACTURER);
    }

    public static boolean isCmdc() {
        return "CMDC".equals(Build.MANUFACTURER);
    }

}
