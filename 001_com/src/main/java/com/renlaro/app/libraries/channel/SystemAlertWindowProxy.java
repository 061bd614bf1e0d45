package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Always adds and updates views with the Toast type, whatever type the caller set.
 */
final class SystemAlertWindowProxy implements WindowManagerProxy {

    private static WindowManager windowManager;

    @Override
    public final WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            // The manager comes from WindowManagerFactory.
            windowManager = WindowManagerFactory.getWindowManager(context.getApplicationContext());
        }
        return windowManager;
    }

    @Override
    public final void addView(View view, WindowManager.LayoutParams layoutParams) {
        try {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            getWindowManager(view.getContext()).addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        try {
            // The type is reapplied on every update, so a caller's type change never takes effect.
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            getWindowManager(view.getContext()).updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void removeView(View view) {
        try {
            getWindowManager(view.getContext()).removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
