/*
 * Receives an interceptor chain's outcome: the resulting action, or an error name and message.
 */
package com.renlaro.app.libraries.base.navigation;

public interface InterceptCallback {
    void onResult(Navigation.Action action);
    void onError(String name, String msg);
}
