/*
 * Acts as the process-wide entry point that the host reaches through invoke. Construction records
 * the context, the data-service URL and a release-environment flag, then registers the instance in
 * a static slot. TtgEngine reads that slot from its static initializer, so an EngineFactory must
 * be constructed before TtgEngine is first loaded. Later invoke calls create engines by supplier
 * id and forward log and debug settings to TtgEngine's static methods.
 */
package com.renlaro.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.util.Log;
import android.util.Pair;

import com.renlaro.engine.ttg.TtgEngine;
import com.renlaro.util.MapUtils;

import java.util.List;
import java.util.Map;

@Keep
public class EngineFactory implements Invoker {
    private static EngineFactory sInstance;

    private final Context mContext;
    private final String mServerUrl;
    private static final String SP_NAME = "ttg_engine_sp";
    private static final String SP_KEY_RELEASE_ENV = "key_release_env";

    public EngineFactory(final Context context, final Map<String, Object> params) {
        Log.d("EngineFactory", "EngineFactory new instance version=2.2.1.1 ext=" + params);
        mContext = context;
        mServerUrl = MapUtils.getString(params, "server_url");
        final boolean releaseEnv = MapUtils.getBoolean(params, "release_env");
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, and isReleaseEnv below does not read this stored value.
        sp.edit().putBoolean(SP_KEY_RELEASE_ENV, releaseEnv).apply();
        // Assigned last and overwritten by every new instance, so getInstance returns the most
        // recently constructed factory, or null before the first one.
        sInstance = this;
    }

    private boolean mDebug = false;
    private int mMaxLogSize;

    /**
     * Anything other than a List under "value", including a missing key, is ignored; the cast does
     * not check element types.
     */
    private void dumpAndClearLog(Map<String, Object> params) {
        final Object result = MapUtils.getObject(params, "value");
        if (result instanceof List) {
            TtgEngine.dumpLog((List<Pair<Long, String>>) result);
        }
    }

    /**
     * Returns a fresh TtgEngine for each "ttg" request, and null for any other or missing
     * supplier_id.
     */
    private Engine getEngine(Map<String, Object> params) {
        final String engineName = MapUtils.getString(params, "supplier_id");
        if ("ttg".equals(engineName)) {
            return new TtgEngine();
        }
        return null;
    }

    public static EngineFactory getInstance() {
        return sInstance;
    }

    private void openDebug(Map<String, Object> params) {
        mDebug = MapUtils.getBoolean(params, "enable");
        TtgEngine.setDebug(mDebug);
    }

    private void setMaxLogLines(Map<String, Object> params) {
        // The count is forwarded to TtgEngine.setLogLevel, which passes it on as the SDK's memory
        // log size.
        mMaxLogSize = MapUtils.getInt(params, "value");
        TtgEngine.setLogLevel(mMaxLogSize);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The host of the engine's data service, as the app's host setting gives it.
     */
    public String getServerUrl() {
        return mServerUrl;
    }

    /**
     * Always true; the release_env preference written by the constructor is not consulted here.
     */
    public boolean isReleaseEnv() {
        return true;
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        // Only getEngine and getVersionName produce a value; the three settings calls and any
        // unknown name return null.
        if ("getEngine".equals(method)) {
            return getEngine(params);
        } else if ("getVersionName".equals(method)) {
            return "2.2.1.1";
        } else if ("setMaxLogLines".equals(method)) {
            setMaxLogLines(params);
        } else if ("dumpAndClearLog".equals(method)) {
            dumpAndClearLog(params);
        } else if ("openDebug".equals(method)) {
            openDebug(params);
        }

        return null;
    }
}
