/*
 * Contract that each bridge handler implements. handleSync returns a value that the dispatcher
 * serializes as the call's result; handleAsync reports through BridgeCallback. BridgeDispatcher
 * reads the BridgeMethods annotation at runtime to learn which method names a class serves.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface BridgeHandler {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface BridgeMethods {
        String[] methods() default {};
    }

    interface BridgeCallback {
        /**
         * A handler sets this key to true in its JSONObject data so the dispatcher forwards that
         * object to the page as is, instead of wrapping it.
         */
        String KEY_USE_ORIGIN_DATA = "useOriginDataDirectly";

        void onResult(boolean succ, String message, Object data);
    }

    void handleAsync(@NonNull BridgeContainer container, String method, JSONObject args, BridgeCallback callback);

    Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args);
}
