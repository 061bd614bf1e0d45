/*
 * Persists the configuration map in its own preferences store, each value encrypted through
 * AesCipher and Base64-encoded, and reads it back decoded. It also requests the configuration list
 * from the dispatcher host and passes the result on without the "isCache" entry. ConfigManager
 * calls loadCache at start-up, saveCache after each successful fetch or reset, and
 * fetchRemoteConfig to refresh.
 */
package com.renlaro.app.libraries.channel;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigRepository {

    private static final String CONFIG_STORE_NAME = "config";

    private static final String CONFIG_LIST_PATH = "/cs/app/config.list";

    public Map<String, String> loadCache(SdkContext sdkContext) {
        // Entries whose value is not a string or fails to decode are skipped, so the result may
        // hold fewer keys than the store; an empty store yields an empty map, not null.
        Set<? extends Map.Entry<String, ?>> set = sdkContext.getPrefs(CONFIG_STORE_NAME).getAll().entrySet();
        Map<String, String> cached = new HashMap<>();
        for (Map.Entry<String, ?> entry : set) {
            try {
                String value = decode((String) entry.getValue());
                cached.put(entry.getKey(), value);
            } catch (Exception e) {
                // ignore...
            }
        }
        return cached;
    }

    public void saveCache(SdkContext sdkContext, Map<String, String> config) {
        // A null map leaves the stored config untouched, while an empty map erases it.
        if (config == null) {
            return;
        }

        SharedPreferences store = sdkContext.getPrefs(CONFIG_STORE_NAME);
        SharedPreferences.Editor editor = store.edit();
        // Clearing first makes the store mirror exactly the given map, dropping keys the new
        // config no longer has.
        editor.clear();

        for (Map.Entry<String, String> entry : config.entrySet()) {
            try {
                String encodedValue = encode(entry.getValue());
                editor.putString(entry.getKey(), encodedValue);
            } catch (Exception e) {
                // ignore...
            }
        }
        editor.apply();
    }

    private String encode(String value) throws Exception {
        // Null and empty values pass through unchanged, and decode mirrors this.
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            // getBytes uses the platform default charset, the same one new String uses in decode.
            byte[] encrypted = AesCipher.encrypt(value.getBytes(), "REPLACE_WITH_KEY");
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.warn(ConfigManager.TAG, "Error on encode value");
            LogUtils.warn(ConfigManager.TAG, e);
            // Rethrown so saveCache or loadCache drops just this entry.
            throw e;
        }
    }

    private String decode(String encodedValue) throws Exception {
        if (encodedValue == null || encodedValue.isEmpty()) {
            return encodedValue;
        }
        try {
            byte[] encrypted = Base64.decode(encodedValue, Base64.NO_WRAP);
            byte[] decrypted = AesCipher.decrypt(encrypted, "REPLACE_WITH_KEY");
            return new String(decrypted);
        } catch (Exception e) {
            LogUtils.warn(ConfigManager.TAG, "Error on decode value");
            LogUtils.warn(ConfigManager.TAG, e);
            throw e;
        }
    }

    public void fetchRemoteConfig(final DataResultCallback<Map<String, String>> callback) {
        NetClient.getInstance().requestAsync(HttpClient.builder()
                .setHost(ServerHost.HOST_DISPATCHER).setPath(CONFIG_LIST_PATH), new DataResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Copied before removing "isCache", so the map from the network layer is left as
                // it was.
                HashMap<String, String> config = new HashMap<>(map);
                config.remove("isCache");
                callback.onSuccess(config);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
