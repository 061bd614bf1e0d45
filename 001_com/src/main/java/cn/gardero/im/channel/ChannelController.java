/*
 * Channel API that ChannelModule exposes, adding access to the bound service's connector and
 * driver. DEBUG_CONNECTOR_URI_KEY names the preference that RemoteConnector reads debug URIs from
 * in debug mode.
 */
package cn.gardero.im.channel;

import com.renlaro.app.libraries.channel.ChannelDriver;
import com.renlaro.app.libraries.channel.ImChannel.ChannelCallback;

public interface ChannelController extends ImChannel {

    String DEBUG_CONNECTOR_URI_KEY = "debug_connector_uri";

    @Override
    void addHandler(ChannelStatusListener handler);

    @Override
    void addCallback(ChannelCallback callback);

    @Override
    void removeHandler(ChannelStatusListener handler);

    @Override
    ChannelStatus getStatus();

    ChannelConnector getChannelInfo();

    ChannelDriver getChannelDriver();
}
