package com.renlaro.app.libraries.channel;

import android.view.View;
import android.view.WindowManager;

final class ToastCompatKt {

    /**
     * Computed once, when the class is loaded.
     */
    public static final boolean isColorOs8OrLater = checkRomVersion();

    private static boolean checkRomVersion() {
        try {
            String romVerison = RomChecker.isColorOsRom() ? RomChecker.getRomVersion() : "";
            if (romVerison != null && romVerison.length() > 0) {
                // Only the last character of the ROM version is read. For a version ending in "8"
                // the result is true; a non-digit throws and yields false.
                return Integer.valueOf(romVerison.substring(romVerison.length() - 1)) >= 8;
            }
        } catch (Throwable ignore) {
        }

        return false;
    }

    /**
     * Nothing in this class calls this method.
     */
    private static boolean addToast(View view, WindowManager.LayoutParams params) {
        return ToastViewHelper.addView(view, params);
    }
}
