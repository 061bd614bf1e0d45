package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * One implementation per mode in WindowManagerCompat. Implementations may change the params they
 * are given.
 */
interface WindowManagerProxy {
    /**
     * 获取WindowManager
     */
    WindowManager getWindowManager(Context context);

    /**
     * addView
     */
    void addView(View view, WindowManager.LayoutParams layoutParams);

    /**
     * updateViewLayout
     */
    void updateViewLayout(View view, WindowManager.LayoutParams layoutParams);

    /**
     * removeView
     */
    void removeView(View view);
}
