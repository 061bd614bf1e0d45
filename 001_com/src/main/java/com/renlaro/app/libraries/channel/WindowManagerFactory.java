package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.WindowManager;

/**
 * Gives the window manager that the window proxies add their views to.
 */
final class WindowManagerFactory {

    private WindowManagerFactory() {
    }

    static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
