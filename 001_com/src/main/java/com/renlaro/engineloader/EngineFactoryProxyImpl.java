/*
 * Loads the engine factory dynamically, keeps it once loaded and hands out players that wrap the
 * engines it creates. load starts DynamicLoader only when no load is in progress. It queues
 * callbacks under the lock until onEngineLoaded or onEngineLoadFailed drains them on
 * AppTaskExecutor. getEngine goes through load, then asks the factory for an engine via its
 * reflective invoke(String, Map) and wraps the result in CloudGameEngineProxy. EngineFactoryConfig
 * tells DynamicLoader which library and class to load and what to pass to its constructor.
 */
package com.renlaro.engineloader;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.DynamicLoader;
import com.renlaro.app.libraries.channel.EngineFactoryProxy;
import com.renlaro.app.libraries.channel.LoaderConfig;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ParamsBuilder;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ThrowableUtils;
import com.renlaro.app.libraries.channel.VersionInfo;
import com.renlaro.app.stat.BizLogBuilder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EngineFactoryProxyImpl implements EngineFactoryProxy {

    private static final String engineName = "engine_loader";
    private final Context context;
    /**
     * Zero-length array used only as a monitor; it guards engineFactory, loading and
     * pendingCallbacks together.
     */
    private final byte[] lock = new byte[0];
    /**
     * Used as a set: the keys are the waiting callbacks and the values are always null. A callback
     * passed twice during one load is therefore notified once.
     */
    private final HashMap<VoidResultCallback, Void> pendingCallbacks = new HashMap<>();
    private volatile Object engineFactory;
    private volatile boolean loading;
    /**
     * Static, so the invoke Method found on the first object is reused by every instance and for
     * every engine object passed to invokeEngine.
     */
    private static Method cachedInvokeMethod;
    private long loadStartTime;
    /**
     * Stored so that a value set before loading finishes is applied to the factory in
     * onEngineLoaded; 0 until set.
     */
    private int maxLogLines;

    public EngineFactoryProxyImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setMaxLogLines(int maxLogLines) {
        this.maxLogLines = maxLogLines;
        // Before the factory is loaded, this call only logs the null-engine failure; the stored
        // value is applied later.
        invokeEngineSafely(engineFactory, "setMaxLogLines", new ParamsBuilder().put("value", maxLogLines).getParams());
    }

    @Override
    public void dumpAndClearLog(List<Pair<Long, String>> list) {
        invokeEngineSafely(engineFactory, "dumpAndClearLog", new ParamsBuilder().put("value", list).getParams());
    }

    @Override
    public void load(final VoidResultCallback callback) {
        // When already loaded, the callback succeeds at once on the main thread, or through
        // AppTaskExecutor when called from another thread, and no loader runs.
        if (isLoaded()) {
            if (callback != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onSuccess();
                } else {
                    AppTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
            return;
        }

        // The callback is registered before the loading check so that callers arriving during a
        // load are queued for the same result. Only the caller that sets loading to true goes on
        // to start DynamicLoader.
        synchronized (lock) {
            if (callback != null) {
                pendingCallbacks.put(callback, null);
            }

            if (loading) {
                return;
            }
            loading = true;
        }
        // Start time for the duration reported in the success event.
        loadStartTime = SystemClock.uptimeMillis();
        BizLogBuilder.map("load_engine_start").commitAsync();

        EngineFactoryConfig loadParams = new EngineFactoryConfig();
        DynamicLoader.setLogEnabled(false);
        DynamicLoader.loadExistingVersion(context, loadParams, new DynamicLoader.LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(VersionInfo versionInfo, Object factory) {
                onEngineLoaded(versionInfo, factory);
            }

            @Override
            public void onFailure(Throwable throwable) {
                onEngineLoadFailed(0, ThrowableUtils.getRootCauseDescription(throwable));
            }
        });
    }

    /**
     * The new factory is set up (debug off, stored log limit) before it is published, all under
     * the lock. isLoaded therefore turns true only after setup, and no callback can be queued
     * between the snapshot and the clear.
     */
    private void onEngineLoaded(final VersionInfo versionInfo, Object engine) {
        final Set<VoidResultCallback> callbacks;
        synchronized (lock) {
            invokeEngineSafely(engine, "openDebug", new ParamsBuilder().put("enable", false).getParams());
            invokeEngineSafely(engine, "setMaxLogLines", new ParamsBuilder().put("value", maxLogLines).getParams());
            engineFactory = engine;
            loading = false;
            callbacks = new HashSet<>(pendingCallbacks.keySet());
            pendingCallbacks.clear();
        }
        // getVersionName reads engineFactory, so this line must come after the assignment above.
        LogFacade.debugObject("EngineFactoryProxyImpl load engine version " + getVersionName());

        // Callbacks run after the lock is released, so a callback that calls load or isLoaded
        // again finds the factory already set.
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (VoidResultCallback cb : callbacks) {
                    if (cb != null) {
                        cb.onSuccess();
                    }
                }
            }
        });
        BizLogBuilder.map("load_engine_success")
                .putValue("k1", versionInfo.versionName)
                .putValue("duration", SystemClock.uptimeMillis() - loadStartTime)
                .commitAsync();
    }

    /**
     * load passes 0 as the code and the root cause description as the message. Clearing loading
     * lets the next load call try again.
     */
    private void onEngineLoadFailed(final int code, final String message) {
        final Set<VoidResultCallback> callbacks;

        synchronized (lock) {
            loading = false;
            callbacks = new HashSet<>(pendingCallbacks.keySet());
            pendingCallbacks.clear();
        }

        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (VoidResultCallback cb : callbacks) {
                    if (cb != null) {
                        cb.onError(code, message);
                    }
                }
            }
        });
        BizLogBuilder.map("load_engine_fail")
                .putValue("code", code)
                .putValue("message", message)
                .commitAsync();
    }

    @Override
    public boolean isLoaded() {
        synchronized (lock) {
            return engineFactory != null;
        }
    }

    @Override
    public void getEngine(final String supplierId, final Map<String, Object> params, final ServiceResultCallback<CloudGamePlayer> resultCallback) {
        // Loads the factory first if needed, then asks it for an engine for supplierId through its
        // invoke entry point.
        load(new VoidResultCallback() {
            @Override
            public void onSuccess() {
                // A caller's params map is changed in place: "supplier_id" is added or
                // overwritten.
                Map<String, Object> realParams = params;
                if (realParams == null) {
                    realParams = new HashMap<>();
                }
                realParams.put("supplier_id", supplierId);
                Object object = null;
                try {
                    object = invokeEngine(engineFactory, "getEngine", realParams);
                } catch (Throwable throwable) {
                    LogFacade.warnObject(throwable);
                    Throwable cause = ThrowableUtils.getRootCause(throwable);
                    onError(0, cause == null ? "invoke error" : cause.getMessage());
                }

                // After a thrown invoke, object is still null, so onError runs a second time
                // here and resultCallback.onError fires twice.
                if (object == null) {
                    onError(0, "Engine Object is null");
                } else {
                    // A non-null result is wrapped so its reflective invoke can be reached through
                    // the CloudGamePlayer interface.
                    resultCallback.onSuccess(new CloudGameEngineProxy(object));
                }
            }

            @Override
            public void onError(int code, String message) {
                resultCallback.onError(code, message);
            }
        });
    }

    @Override
    public String getVersionName() {
        try {
            Object object = invokeEngine(engineFactory, "getVersionName", null);
            return object == null ? "" : object.toString();
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Logs and swallows any failure and returns null; used for calls whose result is ignored,
     * including before loading when engine is null.
     */
    private static Object invokeEngineSafely(Object engine, String methodName, Map<String, Object> params) {
        try {
            return invokeEngine(engine, methodName, params);
        } catch (Throwable throwable) {
            LogFacade.warnObject(throwable);
            return null;
        }
    }

    // Calls the loaded factory's invoke(String, Map) entry point by reflection.
    private static Object invokeEngine(Object engine, String methodName, Map<String, Object> params) throws Throwable {
        if (engine == null) {
            throw new IllegalArgumentException("engine factory object is null");
        }
        if (cachedInvokeMethod == null) {
            cachedInvokeMethod = engine.getClass().getMethod("invoke", new Class[]{String.class, Map.class});
        }
        return cachedInvokeMethod.invoke(engine, methodName, params);
    }

    /**
     * Load parameters for DynamicLoader: the library layout from EngineLibraryConfig, the tag
     * "engine_loader", the minimum version from EngineBuildConfig, and the class
     * com.renlaro.engine.EngineFactory, built with a (Context, Map) constructor.
     */
    public static class EngineFactoryConfig implements DynamicLoader.LoadParams {

        @Override
        public LoaderConfig getVersionConfig() {
            return new EngineLibraryConfig();
        }

        @Override
        public Class[] getConstructorTypes() {
            return new Class[]{Context.class, Map.class};
        }

        @Override
        public Object[] getConstructorArgs(Context context, VersionInfo versionInfo) {
            // The map sets release_env to the opposite of the SDK channel's sandbox flag and
            // passes that channel's default host as server_url.
            return new Object[]{context, new ParamsBuilder().put("release_env", !ChannelHost.YUNLONG_SDK.isSandbox())
                    .put("server_url", ChannelHost.YUNLONG_SDK.getDefaultHost()).getParams()};
        }

        @Override
        public String getTag() {
            return engineName;
        }

        @Override
        public String getMiniVersion() {
            return EngineBuildConfig.versionName;
        }

        @Override
        public String getTargetClassName() {
            return "com.renlaro.engine.EngineFactory";
        }

        @Override
        public boolean shouldUseProxyContext() {
            return false;
        }
    }

}
