package cn.gardero.accountsdk.app.uikit.systembar;

import android.os.Build;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.DisplayUtils;

/**
 * Detects the device ROM from system properties and Build.MANUFACTURER. isMiui, isMiuiV9 and
 * isMiuiOverV5 share one lazily filled cache. miuiDetected stays null until the first isMiui call,
 * which also sets miuiOverV5 and miuiV9, so the other two run that probe first.
 */
public class RomUtils {

    private static final String TAG = "SystemTools";
    /**
     * Boxed so that null can mean not yet probed; once set, it is never reset.
     */
    private static Boolean miuiDetected;
    private static boolean miuiOverV5;
    private static boolean miuiV9;

    /**
     * 判断是否为MIUI系统
     */
    public static boolean isMiui() {
        if (miuiDetected == null) {
            String versionName = DisplayUtils.getSystemProperty("ro.miui.ui.version.name");
            if (TextUtils.isEmpty(versionName)) {
                miuiDetected = false;
            } else {
                String code = DisplayUtils.getSystemProperty("ro.miui.ui.version.code");
                if (!TextUtils.isEmpty(code)) {
                    int version = Integer.parseInt(code);
                    // A numeric version code of 4 or more sets miuiOverV5, e.g. code "4" gives
                    // true and "3" leaves it false; an empty code also leaves it false.
                    if (version >= 4) {
                        miuiOverV5 = true;
                    }
                }
                if ("V9".equals(versionName)) {
                    miuiV9 = true;
                }
                miuiDetected = true;
            }
        }
        return miuiDetected;
    }

    public static boolean isMiuiV9() {
        if (miuiDetected == null) {
            isMiui();
        }
        return miuiV9;
    }

    public static boolean isMiuiOverV5() {
        if (miuiDetected == null) {
            isMiui();
        }
        return miuiOverV5;
    }

    public static boolean isMeizu() {
        return "Meizu".equals(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        // Only this manufacturer check ignores case; the others require an exact match.
        return "Oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSmartisan() {
        return "smartisan".equals(Build.MANUFACTURER);
    }

    public static boolean isLetv() {
        return "Letv".equals(Build.MANUFACTURER);
    }

    public static boolean isLeMobile() {
        return "LeMobile".equals(Build.MANUFACTURER);
    }

    public static boolean isDoov() {
        return "DOOV".equals(Build.MANUFACTURER);
    }

}
