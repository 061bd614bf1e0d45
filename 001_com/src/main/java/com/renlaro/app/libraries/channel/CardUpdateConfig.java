/*
 * Holds the card poll interval, defaulting to 300 000 ms; parse copies cardUpdataTime from a JSON
 * object into updateIntervalMs, while getUpdateInterval reads cardUpdateTime from ConfigManager.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.base.config.JsonConverter;

public class CardUpdateConfig implements JsonConverter {

    private static final String CONFIG_NAME = "CardUpdataConfig";

    public long updateIntervalMs = 300 * 1000;

    public CardUpdateConfig() {
    }

    @Override
    public Object parse(JSONObject json) {
        return parseFrom(json);
    }

    public CardUpdateConfig parseFrom(JSONObject startup) {
        Long interval = startup.getLong("cardUpdataTime");
        // A missing key leaves the current value unchanged.
        if (interval != null) updateIntervalMs = interval;
        return this;
    }

    public static long getUpdateInterval() {
        return ConfigManager.getInstance().get("cardUpdateTime", 300 * 1000L);
    }
}
