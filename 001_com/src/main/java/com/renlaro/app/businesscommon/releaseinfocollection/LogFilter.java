/*
 * Decides whether a log line is dropped. Null text is always dropped, and any other line is
 * dropped when it contains a keyword from the config's filterKeys, which is read from
 * ConfigManager on each call.
 */
package com.renlaro.app.businesscommon.releaseinfocollection;

import com.renlaro.app.libraries.base.config.ConfigManager;

public class LogFilter {

    /**
     * 是否应该过滤掉日志
     */
    public static boolean shouldFilter(final String logStr) {
        if (logStr == null) {
            return true;
        }

        RuntimeInfoCollectConfig config = ConfigManager.getInstance()
                .get(RuntimeInfoCollectConfig.CONFIG_KEY, RuntimeInfoCollectConfig.class);
        // Without a config or a keyword list, nothing is filtered.
        if (config != null && config.filterKeys != null) {
            for (String keyWord : config.filterKeys) {
                if (logStr.contains(keyWord)) {
                    return true;
                }
            }
        }

        return false;
    }
}
