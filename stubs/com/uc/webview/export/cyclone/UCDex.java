// Stand-in for the UC webview core's dex hook (not served): no hook is installed, so the module
// loader takes its normal dex path.
package com.uc.webview.export.cyclone;

import android.content.Context;

public class UCDex {
    public static boolean openThreadHook(Context context) {
        return false;
    }

    public static void closeThreadHook() {
    }
}
