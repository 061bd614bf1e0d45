/*
 * Holds per-channel show flags for the share items, filled from JSON and read through static
 * checks. Each isXShown call asks ConfigManager for the instance under CONFIG_KEY and answers true
 * when it gets null, so every channel shows until a config says otherwise.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.base.config.JsonConverter;

public class ShareItemShowConfig implements JsonConverter {

    private static final String CONFIG_KEY = "shareItemShowConfig";

    /**
     * All flags default to true and are package-private, so classes in this package can read or
     * set them directly.
     */
    boolean qqEnabled = true;

    boolean qzoneEnabled = true;

    boolean weixinEnabled = true;

    boolean weixinCircleEnabled = true;

    boolean weiboEnabled = true;

    boolean imEnabled = true;

    boolean copyLinkEnabled = true;

    /**
     * Fills this same instance in place and returns it rather than a new object.
     */
    @Override
    public Object parse(JSONObject json) {
        return setConfig(json);
    }

    /**
     * The JSON keys here differ from the channel keys, for example "weixinCircle" and "weibo". The
     * fields keep their current value, true by default, when a key is missing.
     */
    public ShareItemShowConfig setConfig(JSONObject config) {
        // Each flag is overwritten only when its key holds a value; for {"qq": false} only
        // qqEnabled turns false and the rest keep their values.
        qqEnabled = readBoolean(config, "qq", qqEnabled);
        qzoneEnabled = readBoolean(config, "qzone", qzoneEnabled);
        weixinCircleEnabled = readBoolean(config, "weixinCircle", weixinCircleEnabled);
        weixinEnabled = readBoolean(config, "weixin", weixinEnabled);
        weiboEnabled = readBoolean(config, "weibo", weiboEnabled);
        imEnabled = readBoolean(config, "im", imEnabled);
        copyLinkEnabled = readBoolean(config, "copyLink", copyLinkEnabled);
        return this;
    }

    private static boolean readBoolean(JSONObject config, String key, boolean defaultValue) {
        // fastjson's getBoolean gives null for a missing key, which selects the default; a null
        // config object throws NullPointerException here.
        Boolean value = config.getBoolean(key);
        return value != null ? value : defaultValue;
    }

    /**
     * The seven isXShown checks below differ only in the flag they return.
     */
    public static boolean isQqShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.qqEnabled : true;
    }

    public static boolean isQzoneShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.qzoneEnabled : true;
    }

    public static boolean isWeixinShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.weixinEnabled : true;
    }

    public static boolean isWeixinCircleShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.weixinCircleEnabled : true;
    }

    public static boolean isWeiboShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.weiboEnabled : true;
    }

    public static boolean isImShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.imEnabled : true;
    }

    public static boolean isCopyLinkShown() {
        ShareItemShowConfig config = ConfigManager.getInstance().get(CONFIG_KEY, ShareItemShowConfig.class);
        return config != null ? config.copyLinkEnabled : true;
    }
}
