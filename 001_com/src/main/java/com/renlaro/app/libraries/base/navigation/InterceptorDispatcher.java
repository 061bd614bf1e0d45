/*
 * Keeps the process-wide list of navigation interceptors and runs each action through them in
 * registration order, with a DefaultInterceptor appended after them so that an action passed all
 * the way down is launched by Navigation.handleAction.
 */
package com.renlaro.app.libraries.base.navigation;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class InterceptorDispatcher {

    public static InterceptorDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copy-on-write, so interceptors can be added while a dispatch is copying or iterating the
     * list.
     */
    private List<Navigation.Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private Navigation.Interceptor defaultInterceptor = new DefaultInterceptor();

    void addInterceptor(Navigation.Interceptor interceptor) {
        if (interceptor != null) {
            this.interceptors.add(interceptor);
        }
    }

    /**
     * Returns whatever the first interceptor returns; a null action returns false without calling
     * the callback.
     */
    boolean dispatch(Navigation.Action action, @Nullable InterceptCallback callback) {
        if (action == null) {
            return false;
        }

        // Works on a snapshot so appending the default interceptor never changes the registry, and
        // interceptors added during this dispatch do not join the running chain.
        final List<Navigation.Interceptor> interceptors = new ArrayList<>(this.interceptors);
        interceptors.add(defaultInterceptor);
        // Starts at index 0; each RealChain link runs one interceptor and creates the link for the
        // next index.
        RealChain realChain = new RealChain(interceptors, 0, action);
        return realChain.proceed(action, callback);
    }

    private static class SingletonHolder {
        private static final InterceptorDispatcher INSTANCE = new InterceptorDispatcher();
    }
}
