/*
 * Runs the interceptor list one link at a time: proceed checks the index, builds the next link at
 * index + 1 holding the action passed in, and calls the interceptor at the current index with that
 * link, so the interceptor's chain.getAction returns the action given to proceed. Each link allows
 * only one proceed call. The caller's callback is wrapped so a null result action is turned into
 * an error report before being forwarded.
 */
package com.renlaro.app.libraries.base.navigation;

import android.support.annotation.Nullable;

import java.util.List;

class RealChain implements Navigation.Interceptor.Chain {

    /**
     * Counts proceed calls on this link; any call after the first is reported as an error.
     */
    private int callCount = 0;
    private int index = 0;
    private List<Navigation.Interceptor> interceptors;
    private Navigation.Action action;

    public RealChain(List<Navigation.Interceptor> interceptors, int index, Navigation.Action action) {
        this.interceptors = interceptors;
        this.index = index;
        this.action = action;
    }

    @Override
    public Navigation.Action getAction() {
        return this.action;
    }

    @Override
    public boolean proceed(Navigation.Action action, @Nullable InterceptCallback callback) {
        // Example with [A, Default]: link 0 runs A with link 1, whose proceed runs Default with
        // link 2; if link 2 were asked to proceed, index 2 equals the size and it reports "index
        // is out of length" and returns false.
        if (index < 0 || index >= this.interceptors.size()) {
            if (callback != null) {
                callback.onError(RuntimeException.class.getName(), "index is out of length");
            }
            return false;
        }

        // Incremented before the check, so a second proceed on this link returns false without
        // running the interceptor again.
        callCount++;

        final Navigation.Interceptor.Chain next = new RealChain(this.interceptors, index + 1, action);
        if (callCount > 1) {
            if (callback != null) {
                callback.onError(RuntimeException.class.getName(), "If we already have a stream, confirm that this is the only call to chain.proceed()");
            }
            return false;
        }

        final Navigation.Interceptor interceptor = this.interceptors.get(index);
        // The interceptor's boolean is returned directly; results and errors reach the caller's
        // callback only when the interceptor uses the wrapper.
        return interceptor.intercept(next, new InterceptCallback() {
            @Override
            public void onResult(Navigation.Action action) {
                // A null result is reported with NullPointerException's class name instead of
                // being forwarded.
                if (action == null) {
                    if (callback != null) {
                        callback.onError(NullPointerException.class.getName(), String.format("interceptor %s returned null", next));
                    }
                } else if (callback != null) {
                    callback.onResult(action);
                }
            }

            @Override
            public void onError(String name, String msg) {
                if (callback != null) {
                    callback.onError(name, msg);
                }
            }
        });
    }
}
