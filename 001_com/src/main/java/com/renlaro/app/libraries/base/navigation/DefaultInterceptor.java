/*
 * Ends every interceptor chain by handing the chain's current action to Navigation.handleAction,
 * without using the callback.
 */
package com.renlaro.app.libraries.base.navigation;

import android.support.annotation.Nullable;

class DefaultInterceptor implements Navigation.Interceptor {
    @Override
    public boolean intercept(Chain chain, @Nullable InterceptCallback callback) {
        return Navigation.handleAction(chain.getAction());
    }
}
