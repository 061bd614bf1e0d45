/*
 * Holds the current configuration as a string map behind a singleton and converts entries into
 * typed values on request. get parses numbers and booleans from the string and hands other types
 * to getObject, which tries a JsonParser, then fastjson binding, then a default instance.
 * Successful results are kept as weak references per key, so repeated reads skip parsing while the
 * values are still reachable. Replacing or clearing the configuration empties that cache.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 保存配置列表的容器
 *
 */
public class ConfigHolder {

    public static final String NOTIFICATION_READY = "notification_ng_config_ready";

    private Map<String, String> configMap;
    /**
     * Values may be collected at any time; a cleared reference counts as a miss and the value is
     * parsed again.
     */
    private Map<String, WeakReference<Object>> weakCache = new ConcurrentHashMap<>();

    private static class InstanceHolder {

        /**
         * Created when getInstance first runs, relying on class initialization for thread safety.
         */
        private static ConfigHolder instance = new ConfigHolder();

    }

    public static ConfigHolder getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void setConfig(Map<String, String> config) {
        // The cached parsed values belong to the old map, so they are dropped before the new one
        // is installed.
        weakCache.clear();
        // The map is kept by reference, not copied, so later changes made by the caller show
        // through.
        configMap = config;
    }

    public synchronized void clear() {
        if (configMap != null) {
            // Empties the very map object that was passed to setConfig.
            configMap.clear();
        }
        weakCache.clear();
    }

    @Deprecated
    public Map<String, String> getConfigMap() {
        if (configMap == null) {
            return null;
        } else {
            // Returns a copy, so callers cannot change the held configuration through it.
            return new HashMap<>(configMap);
        }
    }

    public int size() {
        return configMap != null ? configMap.size() : 0;
    }

    /**
     * Picks the target type from the runtime class of defVal, so a long default arrives boxed as
     * Long and is parsed with Long.valueOf. Example: stored "45" with default 30L yields 45L and
     * caches it; stored "abc" throws NumberFormatException, which is logged, and 30L is returned.
     * An absent or empty value returns defVal without caching anything.
     */
    public <T> T get(String key, @NonNull T defVal) {

        // Reuses the object from an earlier successful read of this key while it is still
        // reachable.
        T ret = getCached(key);
        if (ret != null) {
            return ret;
        }

        String value = getString(key, (String) null);
        try {
            if (!TextUtils.isEmpty(value)) {
                Class clz = defVal.getClass();
                if (clz == String.class) {
                    ret = (T) value;
                } else if (clz == int.class || clz == Integer.class) {
                    ret = (T) Integer.valueOf(value);
                } else if (clz == short.class || clz == Short.class) {
                    ret = (T) Short.valueOf(value);
                } else if (clz == long.class || clz == Long.class) {
                    ret = (T) Long.valueOf(value);
                } else if (clz == float.class || clz == Float.class) {
                    ret = (T) Float.valueOf(value);
                } else if (clz == double.class || clz == Double.class) {
                    ret = (T) Double.valueOf(value);
                } else if (clz == boolean.class || clz == Boolean.class) {
                    ret = (T) Boolean.valueOf(value);
                } else {
                    // Any other type is treated as JSON and handed to getObject, which may return
                    // a default instance rather than null.
                    ret = (T) getObject(key, clz);
                }
            } else {
                return defVal;
            }
            if (ret == null) {
                return defVal;
            } else {
                cache(key, ret);
                return ret;
            }
        } catch (Throwable t) {
            LogUtils.warn("IM_SDK", t);
            // ret is non-null here only if parsing succeeded and a later step threw.
            if (ret != null) {
                cache(key, ret);
                return ret;
            }
        }

        return defVal;
    }

    @Nullable
    public <T> T getObject(String key, Class<T> clz, @Nullable T jsonParserInstance) {

        Object ret = getCached(key);
        if (ret != null) {
            return (T) ret;
        }

        String value = getString(key, (String) null);
        T parsed = null;

        // Only classes implementing JsonParser take this path, and a non-null parse result skips
        // binding.
        if (JsonParser.class.isAssignableFrom(clz)) {
            try {
                JsonParser parser = jsonParserInstance == null ? (JsonParser) clz.newInstance() : (JsonParser) jsonParserInstance;
                JSONObject json = JSON.parseObject(value);
                if (json != null) {
                    parsed = (T) parser.parse(json);
                }
            } catch (Throwable t) {
                LogUtils.warn("IM_SDK", t);
            }
        }

        if (parsed == null) {
            try {
                parsed = JSON.parseObject(value, clz);
            } catch (Throwable t) {
                LogUtils.warn("IM_SDK", t);
            }
        }

        if (parsed == null) {
            try {
                parsed = jsonParserInstance == null ? clz.newInstance() : jsonParserInstance;
            } catch (Throwable t) {
                LogUtils.warn("IM_SDK", t);
            }
        } else {
            cache(key, parsed);
        }

        return parsed;

    }

    @Nullable
    public <T> T getObject(String key, Class<T> clz) {

        return getObject(key, clz, (T) null);

    }

    public String getString(String key, String defVal) {
        // A key present with a null value returns null rather than defVal; defVal covers only a
        // missing key or no map at all.
        if (configMap != null && configMap.containsKey(key)) {
            return configMap.get(key);
        } else {
            return defVal;
        }
    }

    private <T> T getCached(String key) {
        WeakReference<Object> ref = weakCache.get(key);
        // A reference whose object was collected reads as a miss; the stale entry stays until it
        // is overwritten or cleared.
        return ref == null || ref.get() == null ? null : (T)ref.get();
    }

    private void cache(String key, Object data) {
        if (data != null) {
            weakCache.put(key, new WeakReference<>(data));
        }
    }

}
