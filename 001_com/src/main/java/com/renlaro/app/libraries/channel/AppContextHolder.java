/*
 * Holds one process-wide Context, stored by setContext and read back by getContext. ProcessManager
 * reaches ActivityManager through it, so it must be set before that code runs. Until then
 * getContext returns null.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

public class AppContextHolder {

    private static AppContextHolder instance = null;

    private Context context;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    private AppContextHolder() {

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
