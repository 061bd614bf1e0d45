/*
 * Holds one JSON config object and reads typed values from it by key, parsing the key's text into
 * the type of a default value or into a requested class. Parsed results go into a map of weak
 * references, so repeated reads reuse the same object while something still holds it and parse
 * again once it is collected. setConfig swaps the object, clears that map so no value built from
 * the old config is served, and then posts a change notification. The class-based get tries a
 * JsonConverter first, then plain JSON binding, then a fallback instance.
 */
package com.renlaro.app.libraries.base.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.LogFacade;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description : 读取配置，解析结果以弱引用缓存
 */
public class ConfigManager {

    /**
     * Posted through the framework navigator on every setConfig with no data attached, so
     * listeners must read the values they need again.
     */
    public static final String CONFIG_CHANGED_ACTION = "NOTIFY_TT_CONFIG_CHANGED";

    private JSONObject config;
    /**
     * Maps a key to its last parsed value; once the garbage collector clears a referent, getCached
     * misses and the value is parsed again from the config.
     */
    private Map<String, WeakReference<Object>> cache = new ConcurrentHashMap<>();

    private static class InstanceHolder {

        /**
         * Built when InstanceHolder is first loaded, which happens on the first getInstance call.
         */
        private static ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void setConfig(JSONObject config) {
        // Cleared before the swap so that no get call can return an object parsed from the
        // replaced config.
        cache.clear();
        this.config = config;
        Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData(CONFIG_CHANGED_ACTION));
    }

    /**
     * The parser is chosen from the runtime class of defaultValue, so the default must be non-null
     * and a boxed default hits the wrapper checks. Example: with config {"timeout":"45"},
     * get("timeout", 30) returns Integer 45 and caches it; with "abc", the NumberFormatException
     * is logged and 30 is returned without caching.
     */
    public <T> T get(String key, @NonNull T defaultValue) {
        T value = getCached(key);

        if (value != null) {
            return value;
        }

        String valueString = getString(key, null);

        try {
            // A missing key, a null config or empty text leaves value null, so the default is
            // returned below.
            if (!TextUtils.isEmpty(valueString)) {
                Class type = defaultValue.getClass();
                if (type == String.class) {
                    value = (T) valueString;
                } else if (type == int.class || type == Integer.class) {
                    value = (T) Integer.valueOf(valueString);
                } else if (type == short.class || type == Short.class) {
                    value = (T) Short.valueOf(valueString);
                } else if (type == long.class || type == Long.class) {
                    value = (T) Long.valueOf(valueString);
                } else if (type == float.class || type == Float.class) {
                    value = (T) Float.valueOf(valueString);
                } else if (type == double.class || type == Double.class) {
                    value = (T) Double.valueOf(valueString);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = (T) Boolean.valueOf(valueString);
                } else {
                    // Any other type goes through the class-based get, which binds the text as
                    // JSON.
                    value = get(key, (Class<T>) type);
                }
            }
            if (value == null) {
                return defaultValue;
            }

        } catch (Throwable e) {
            LogFacade.errorObject(e);
            return defaultValue;
        } finally {
            // 只缓存解析成功的值，默认值不缓存
            cacheValue(key, value);
        }

        return value;
    }

    /**
     * Tries three sources in order, each failure logged and swallowed: a JsonConverter parse, then
     * fastjson binding into clazz, then defaultValue or a new instance of clazz. Only a value from
     * the first two sources is cached.
     */
    @Nullable
    public <T> T get(String key, Class<T> clazz, T defaultValue) {
        T value = getCached(key);

        if (value != null) {
            return value;
        }

        String valueString = getString(key, null);

        // When clazz implements JsonConverter, a non-null defaultValue acts as the parser;
        // otherwise a new instance is made, which needs an accessible no-argument constructor.
        if (JsonConverter.class.isAssignableFrom(clazz)) {
            try {
                JsonConverter<T> converter;
                if (defaultValue == null) {
                    converter = (JsonConverter) clazz.newInstance();
                } else {
                    converter = (JsonConverter) defaultValue;
                }
                JSONObject json = JSON.parseObject(valueString);
                if (json != null) {
                    value = converter.parse(json);
                }
            } catch (Throwable e) {
                LogFacade.errorObject(e);
            }
        }

        if (value == null) {
            try {
                value = JSON.parseObject(valueString, clazz);
            } catch (Throwable e) {
                LogFacade.errorObject(e);
            }
        }

        // This fallback is not cached, so the next call tries to parse again.
        if (value == null) {
            try {
                if (defaultValue == null) {
                    value = clazz.newInstance();
                } else {
                    value = defaultValue;
                }
            } catch (Throwable e) {
                LogFacade.errorObject(e);
            }
        } else {
            cacheValue(key, value);
        }

        return value;
    }

    @Nullable
    public <T> T get(String key, Class<T> clazz) {
        return get(key, clazz, null);
    }

    /**
     * Before the first setConfig, config is null and the default comes back; fastjson's getString
     * turns a non-string value into its text, which the JSON parsers above then read.
     */
    private String getString(String key, String defaultValue) {
        if (config != null && config.containsKey(key)) {
            return config.getString(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns null when there is no entry or its referent has already been collected.
     */
    private <T> T getCached(String key) {
        WeakReference<Object> wr = cache.get(key);
        if (wr != null && wr.get() != null) {
            return (T) wr.get();
        } else {
            return null;
        }
    }

    private void cacheValue(String key, Object value) {
        if (value != null) {
            cache.put(key, new WeakReference<>(value));
        }
    }

}
