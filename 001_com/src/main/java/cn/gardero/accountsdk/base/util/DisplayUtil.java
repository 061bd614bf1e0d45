package cn.gardero.accountsdk.base.util;

import android.content.res.Resources;

/**
 * Converts dp to pixels on the device's display.
 */
public class DisplayUtil {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
