/*
 * Holds process-wide static references shared by the SDK classes: the CloudGameApi that JniBridge
 * and BlackScreenChecker report to, a Context, and a main-thread Handler.
 */
package com.renlaro.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class CallbackHolder {
    private static Context context;

    private static CloudGameApi listener;

    private static Handler mainHandler;

    public static CloudGameApi getListener() {
        return listener;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setListener(CloudGameApi l) {
        listener = l;
    }
    
    /**
     * Created on first use with double-checked locking, so concurrent callers share one Handler
     * bound to the main looper.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (CallbackHolder.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mainHandler;
    }

}
