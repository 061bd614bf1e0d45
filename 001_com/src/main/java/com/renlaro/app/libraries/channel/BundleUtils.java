/*
 * Null-tolerant typed reads from a Bundle. Each getter accepts a null bundle and returns a
 * default. The primitive getters also convert a stored Number or String to the requested type
 * instead of using Bundle's strict typed getters. The two-argument forms delegate with a default
 * of null, 0, 0L, 0f or false. The Bundle, Parcelable and Serializable getters wrap the Bundle
 * call, log any Throwable and return null.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class BundleUtils {

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String def) {
        if (bundle != null) {
            // Any non-null value is turned into text, so a stored Integer 5 comes back as "5".
            Object object = bundle.get(key);
            if (object != null) {
                if (object instanceof String) {
                    return (String) object;
                } else {
                    return object.toString();
                }
            }
        }

        return def;
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int def) {
        if (bundle != null) {
            Object object = bundle.get(key);
            // Numbers are narrowed by intValue, so a Double 2.9 gives 2 and a Long 3000000000
            // wraps to -1294967296.
            if (object instanceof Number) {
                return ((Number) object).intValue();

            } else if (object instanceof String) {
                String string = (String) object;
                // Strings are parsed as decimal integers; an empty or unparsable string such as
                // "1.5" returns def.
                if (!TextUtils.isEmpty(string)) {
                    try {
                        return Integer.parseInt(string);
                    } catch (Exception e) {
                        // ignore, return default.
                    }
                }
            }
        }

        return def;
    }

    public static long getLong(Bundle bundle, String key) {
        return getLong(bundle, key, 0L);
    }

    public static long getLong(Bundle bundle, String key, long def) {
        if (bundle != null) {
            Object object = bundle.get(key);
            if (object instanceof Number) {
                // longValue truncates fractions, so a Double 2.9 gives 2.
                return ((Number) object).longValue();

            } else if (object instanceof String) {
                String string = (String) object;
                if (!TextUtils.isEmpty(string)) {
                    try {
                        return Long.parseLong(string);
                    } catch (Exception e) {
                        // ignore, return default.
                    }
                }
            }
        }

        return def;
    }

    public static float getFloat(Bundle bundle, String key) {
        return getFloat(bundle, key, 0f);
    }

    public static float getFloat(Bundle bundle, String key, float def) {
        if (bundle != null) {
            Object object = bundle.get(key);
            if (object instanceof Number) {
                return ((Number) object).floatValue();

            } else if (object instanceof String) {
                String string = (String) object;
                if (!TextUtils.isEmpty(string)) {
                    // Float.parseFloat also accepts forms such as "1e3" (1000.0); an empty or
                    // unparsable string returns def.
                    try {
                        return Float.parseFloat(string);
                    } catch (Exception e) {
                        // ignore, return default.
                    }
                }
            }
        }

        return def;
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        if (bundle != null) {
            Object object = bundle.get(key);
            if (object instanceof Boolean) {
                return (boolean) object;

            } else if (object instanceof String) {
                String string = (String) object;
                // Only "true" or "false" in any letter case are recognized; strings such as "1" or
                // "yes" and other types such as Integer return def.
                if ("true".equals(string.toLowerCase())) {
                    return true;
                } else if ("false".equals(string.toLowerCase())) {
                    return false;
                }
            }
        }

        return def;
    }

    public static Bundle getBundle(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                return bundle.getBundle(key);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        return null;
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                // Any Throwable from the lookup is logged and gives null, the same as a missing
                // key.
                return bundle.getParcelable(key);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        return null;
    }

    public static <T extends Parcelable> List<T> getParcelableList(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                return bundle.getParcelableArrayList(key);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getSerializable(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                // The cast is unchecked because of erasure, so a value of another Serializable
                // type is not caught here and fails later where the caller uses it as T.
                return (T) bundle.getSerializable(key);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        return null;
    }
}
