/*
 * Holds a RequestHandle only weakly, so a finished or unreferenced request can be garbage
 * collected; once the handle is gone, dispatch returns false and both status checks report true.
 */
package com.renlaro.app.libraries.channel;

import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * HttpRequest 任务对象模型
 * </pre>
 */
public class WeakCallbackHolder {

    private final WeakReference<RequestHandle> callbackRef;

    public WeakCallbackHolder(RequestHandle callback) {
        this.callbackRef = new WeakReference<RequestHandle>(callback);
    }

    public boolean dispatch() {
        final RequestHandle callback = callbackRef.get();
        if (callback != null) {
            // On the main thread the cancel runs on a new thread and true is returned before its
            // outcome is known; on other threads cancel's own result is returned.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override public void run() {
                        callback.cancel();
                    }
                }).start();
                return true;
            } else {
                return callback.cancel();
            }
        } else {
            return false;
        }
    }

    public boolean isPaused() {
        RequestHandle callback = callbackRef.get();
        return callback == null || callback.isDone();
    }

    public boolean isCancelled() {
        RequestHandle callback = callbackRef.get();
        return callback == null || callback.isCancelled();
    }

    public boolean clearIfDone() {
        boolean cleared = isCancelled() || isPaused();
        if (cleared) {
            // After clearing, the holder behaves as if the handle had been collected.
            callbackRef.clear();
        }
        return cleared;
    }
}
