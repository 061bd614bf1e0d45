package com.alibaba.motu.crashreporter;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the crash reporter (not served): once enabled, an uncaught exception is logged with
 * the app's extra crash info and then handed to the handler that was there before.
 */
public class MotuCrashReporter {
    private static final String TAG = "MotuCrashReporter";
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();
    private IUTCrashCaughtListener listener;
    private String userNick;
    private boolean enabled;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void enable(Context context, String appId, String appKey, String appVersion,
                                    String channel, String userNick, ReporterConfigure configure) {
        this.userNick = userNick;
        if (enabled) {
            return;
        }
        enabled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Map<String, Object> info = listener == null ? null : listener.onCrashCaught(thread, error);
                Log.e(TAG, "crash of " + MotuCrashReporter.this.userNick + " info=" + info, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        this.listener = listener;
    }

    public void registerLifeCallbacks(Context context) {
    }

    public void setUserNick(String nick) {
        this.userNick = nick;
    }
}
