package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The gateway's keys by their placeholder names (YOUR_RELEASE_KEY, ...): the build's setting
 * res/raw/key_config.json gives each name its value, as ttg_host_config gives the hosts. Nothing
 * is decoded here.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * The value the setting gives for this name, or null where it gives none.
     */
    public static String decode(String hidden) {
        JSONObject keys = JSON.parseObject(IoUtils.readRawResource(AppContext.getInstance().getApplication(),
            R.raw.key_config));
        return keys == null ? null : keys.getString(hidden);
    }
}
