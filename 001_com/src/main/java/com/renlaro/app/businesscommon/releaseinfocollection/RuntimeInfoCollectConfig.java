/*
 * Configuration loaded from ConfigManager under CONFIG_KEY. maxLines comes from the JSON field of
 * that name, and filterKeys lists substrings whose log lines are dropped. Its default holds a
 * BizLog marker and four log API names.
 */
package com.renlaro.app.businesscommon.releaseinfocollection;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;
import java.util.List;

@Keep
public class RuntimeInfoCollectConfig {

    @JSONField(name = "maxLines")
    private int maxLines = 0;

    public List<String> filterKeys = Arrays.asList("BizLog", API_BIZ_OFFLINE, API_BIZ_REAL_TIME,
            API_TECH_OFFLINE, API_TECH_REAL_TIME);

    public static final String API_BIZ_OFFLINE = "log.addOffTimeLog";
    public static final String API_BIZ_REAL_TIME = "log.addRealTimeLog";
    public static final String API_TECH_OFFLINE = "log.addTechOffTimeLog";
    public static final String API_TECH_REAL_TIME = "log.addTechRealTimeLog";

    public static final String CONFIG_KEY = "runtime_info_config";

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Maximum lines allowed to collect on every log source.
     */
    public int getPerMaxLines() {
        // The total is split across three sources: 1000 gives 333 per source, and anything below 3
        // gives 0, which disables collection.
        return maxLines / 3;
    }

}
