/*
 * Manages configuration for one context: load installs the persisted copy into the shared
 * ConfigHolder, or the given defaults when none is stored, and fetchIfExpired or fetchRemote
 * refresh it from the server. A successful fetch replaces the holder's map, persists it through
 * ConfigRepository and records the time in the context's preferences, which drives the 30-minute
 * freshness check. reset clears memory, the persisted copy and the timestamp, so the next
 * fetchIfExpired goes to the server. The typed getters forward to ConfigHolder.get, whose parser
 * is chosen by the boxed type of each default.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.common.stat.BizLogBuilder;

import java.util.Collections;
import java.util.Map;

/**
 * SDK配置管理类：加载本地缓存的配置，缓存失效时拉取远程配置
 */
public class ConfigManager {

    public static final String TAG = "ConfigManager";
    /**
     * 1800 * 1000 ms is 30 minutes between remote fetches.
     */
    private static final long CACHE_VALID_MS = 1800 * 1000;
    private static final String KEY_UPDATE_TS = "config_update_ts";
    private ConfigHolder configHolder;
    private ConfigRepository configRepository;
    /**
     * Guards replacement of the holder's map by load and by fetch results; the getters hold it
     * only while fetching the holder reference.
     */
    private final Object lock = new Object();

    private SdkContext sdkContext;

    public ConfigManager(SdkContext sdkContext) {
        configHolder = ConfigHolder.getInstance();
        configRepository = new ConfigRepository();
        this.sdkContext = sdkContext;
    }

    /**
     * 加载缓存的远端配置到内存
     */
    public void load(Map<String, String> defaults) {
        // Read from storage before taking the lock, so decoding does not block other users of the
        // lock.
        Map<String, String> cached = configRepository.loadCache(sdkContext);
        synchronized (lock) {
            // An empty store counts as no cache, so first runs and resets fall back to the
            // defaults.
            if (cached != null && cached.size() > 0) {
                LogUtils.debug(TAG, "load config cache, size: %d", cached.size());
                configHolder.setConfig(cached);
            } else {
                LogUtils.warn(TAG, "no config cache found, use default config!");
                configHolder.setConfig(defaults);
            }

        }
    }

    /**
     * 重置配置
     */
    public void reset() {
        configHolder.clear();
        configRepository.saveCache(sdkContext, Collections.<String, String> emptyMap());
        // A zero timestamp makes the age check in fetchIfExpired always exceed the window.
        saveLastUpdateTime(0);
    }

    public void fetchIfExpired(DataResultCallback<Void> callback) {
        // Example: fetched at T, a call at T + 29 min keeps the cache and reports success at once;
        // at T + 30 min or later, or with an empty holder, it fetches. A clock set back gives a
        // negative age, which keeps the cache.
        long lastUpdate = getLastUpdateTime();
        // 本地配置缓存不存在 or 缓存失效
        if (configHolder.size() == 0 || ((System.currentTimeMillis() - lastUpdate) >= CACHE_VALID_MS)) {
            fetchRemote(callback);
        } else {
            LogUtils.debug(TAG, "config cache is available.");
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    public void fetchRemote(final DataResultCallback<Void> callback) {
        LogUtils.debug(TAG, "request remote config now...");
        final long startTime = System.currentTimeMillis();
        BizLogBuilder.forStat("update_config").commit();
        configRepository.fetchRemoteConfig(new DataResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null or empty result is routed to failure, so the current config and stored
                // timestamp stay as they were.
                if (map != null && map.size() > 0) {
                    synchronized (lock) {
                        configHolder.setConfig(map);
                    }
                    // Persisted after the in-memory swap and before the timestamp, so the
                    // freshness window starts only once a non-empty map has been saved.
                    configRepository.saveCache(sdkContext, map);
                    long now = System.currentTimeMillis();
                    saveLastUpdateTime(now);
                    long costTime = now - startTime;
                    LogUtils.debug(TAG, "Config updated success. size: %d, costTime: %d", map.size(), costTime);
                    BizLogBuilder.forStat("update_config_success").put("cost_time", costTime).commit();
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    // 加载远程配置失败
                    onFailure("500", "load remote config fail");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.warn(TAG, "Config updated fail: [%s] %s", code, message);
                BizLogBuilder.forStat("update_config_fail").put("code", code).put("message", message).commit();
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    private long getLastUpdateTime() {
        return sdkContext.getPrefs().getLong(KEY_UPDATE_TS, 0);
    }

    private void saveLastUpdateTime(long timeMillis) {
        sdkContext.getPrefs().edit().putLong(KEY_UPDATE_TS, timeMillis).apply();
    }

    public ConfigHolder getConfigHolder() {
        synchronized (lock) {
            return configHolder;
        }
    }

    public String getString(String key, String defaultValue) {
        return getConfigHolder().getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        // The long default is boxed to Long, which selects Long.valueOf in ConfigHolder.get; a
        // value that fails to parse yields defaultValue.
        return getConfigHolder().get(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getConfigHolder().get(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return getConfigHolder().get(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getConfigHolder().get(key, defaultValue);
    }

}
