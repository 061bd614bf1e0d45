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
                // The major version, the first run of digits, is read, e.g. 11 for "V11.1"; a
                // version without a digit throws and yields false.
                int start = 0;
                while (start < romVerison.length() && !Character.isDigit(romVerison.charAt(start))) {
                    start++;
                }
                int end = start;
                while (end < romVerison.length() && Character.isDigit(romVerison.charAt(end))) {
                    end++;
                }
                return Integer.valueOf(romVerison.substring(start, end)) >= 8;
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
