package com.renlaro.app.libraries.channel;

import java.util.Collections;
import java.util.Map;

/**
 * Config the IM SDK starts from when nothing is cached: none of its own. Every reader of
 * {@link ConfigManager} passes its own default, and the connector list ("host") comes from the
 * remote config.
 */
public final class DefaultConfig {

    public static final Map<String, String> DEFAULTS = Collections.emptyMap();

    private DefaultConfig() {
    }
}
