/*
 * Forwards each event to BizLogBuilder as a stat named by the event, with module "channel"; the
 * category is dropped and flush does nothing.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.common.stat.BizLogBuilder;

import java.util.HashMap;

public class BizLogSink implements AnalyticsSink {

    @Override
    public void send(String category, String eventName, HashMap<String, String> params) {
        BizLogBuilder.forStat(eventName).put("module", "channel").putMap(params).commit();
    }

    @Override
    public void flush() {
        // do nothing
    }
}
