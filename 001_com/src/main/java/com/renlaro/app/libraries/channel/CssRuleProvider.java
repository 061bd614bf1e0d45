package com.renlaro.app.libraries.channel;

import com.renlaro.app.libraries.base.config.ConfigManager;

import java.util.Map;

/**
 * Stylesheet replacements for web pages: a page resource whose url starts with a key is answered
 * with the stylesheet at the value's url. Read from the dynamic config; null when none is set.
 */
public class CssRuleProvider {

    public static final String CONFIG_KEY = "webview_css_rules";

    @SuppressWarnings("unchecked")
    public static Map<String, String> getRules() {
        return ConfigManager.getInstance().get(CONFIG_KEY, Map.class);
    }
}
