/*
 * Calls a public method invoke(String, Map) on a wrapped object through reflection, passing a
 * method name and a parameter map; subclasses use call when they want failures thrown and
 * callNoThrow when they want a logged null instead.
 */
package com.jalvevia.videoplayer.api.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class BaseInvoker {

    private final Object mInvoker;
    private Method mInvokeMethod;

    public BaseInvoker(Object invoker) {
        mInvoker = invoker;
    }

    protected Object callNoThrow(String method, Map<String, Object> params) {
        try {
            return call(method, params);
        } catch (Throwable t) {
            Log.w("BaseInvoker", "", t);
            return null;
        }
    }

    protected Object call(String method, Map<String, Object> params) throws Throwable {
        if (mInvoker == null) {
            throw new IllegalArgumentException("Invoke object is null");
        }
        // The Method is looked up once on the runtime class and then cached; getMethod finds only
        // a public invoke, inherited ones included.
        if (mInvokeMethod == null) {
            Class<?> cls = mInvoker.getClass();
            mInvokeMethod = cls.getMethod("invoke", String.class, Map.class);
        }
        return mInvokeMethod.invoke(mInvoker, method, params);
    }

}
