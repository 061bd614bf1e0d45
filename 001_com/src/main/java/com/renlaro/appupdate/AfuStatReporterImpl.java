/*
 * Forwards statistics maps from the update library into the app's technical log as "afu_action"
 * events.
 */
package com.renlaro.appupdate;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.StatReporter;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.Map;

@Keep
public class AfuStatReporterImpl implements StatReporter {

    @Override
    public void report(Map<String, String> parameters) {
        // A null or empty map produces no log; otherwise every entry is sent in a single async
        // commit.
        if (parameters != null && parameters.size() > 0) {
            BizLogBuilder.createTech("afu_action").addMap(parameters).commitAsync();
        }
    }

}
