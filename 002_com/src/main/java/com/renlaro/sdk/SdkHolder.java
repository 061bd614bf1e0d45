/*
 * Keeps process-wide static references to a GameController, a Context and a main-looper Handler;
 * getEngine returns null until setEngine runs, and nothing here clears these references.
 */
package com.renlaro.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class SdkHolder {

    private static GameController engine;

    private static Context context;

    private static Handler handler;

    public static GameController getEngine() {
        return engine;
    }

    public static void setContext(Context context) {
        SdkHolder.context = context;
    }

    public static void setEngine(GameController engine) {
        SdkHolder.engine = engine;
    }

    public static Handler getHandler() {
        // Created on first request using the same double-checked lock as GameSdk.init, so callers
        // share one Handler that posts to the main thread.
        if (handler == null) {
            synchronized (SdkHolder.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
