/*
 * Turns network events into async tech log entries named restful_request, restful_response and
 * restful_exception, with host in k1 and api in k2, and skips every event whose host equals the
 * log channel's default host, so traffic to that host is not reported. AppDelegate hands it to
 * NetworkInitializer in the main process.
 */
package com.renlaro.app;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.app.libraries.channel.ThrowableUtils;
import com.renlaro.app.stat.BizLogBuilder;

public class RestfulStatListener implements NetworkInitializer.NetworkEventListener {

    @Override
    public void onInfo(String host, String api, String session) {
        if (shouldReport(host)) {
            BizLogBuilder.createTech("restful_request")
                .putValue("k1", host)
                .putValue("k2", api)
                .putValue("session_id", session)
                .commitAsync();
        }
    }

    @Override
    public void onRequestFinished(boolean cache, String host, String api, String session, long cost, int state, String msg, String extra) {
        if (shouldReport(host)) {
            // In the response entry, state goes to code, extra to k3, cost to duration and the
            // cache flag to k4.
            BizLogBuilder.createTech("restful_response")
                .putValue("k1", host)
                .putValue("k2", api)
                .putValue("session_id", session)
                .putValue("code", state)
                .putValue("message", msg)
                .putValue("k3", extra)
                .putValue("duration", cost)
                .putValue("k4", cache)
                .commitAsync();
        }
    }

    private boolean shouldReport(String host) {
        return !ChannelHost.LOG.getDefaultHost().equals(host);
    }

    @Override
    public void onError(String host, String api, String session, Throwable throwable) {
        if (shouldReport(host)) {
            // The message field holds only the root-cause description from ThrowableUtils, not the
            // whole throwable.
            BizLogBuilder.createTech("restful_exception")
                .putValue("k1", host)
                .putValue("k2", api)
                .putValue("message", ThrowableUtils.getRootCauseDescription(throwable))
                .putValue("session_id", session)
                .commitAsync();
        }
    }

}
