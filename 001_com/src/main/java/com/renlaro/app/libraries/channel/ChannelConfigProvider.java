/*
 * On the first call, builds a ChannelConfig from the app name, version and device id and keeps it
 * in a static field. Later calls return that same object, whatever Context they pass.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

public class ChannelConfigProvider {

    private static ChannelConfig cachedConfig = null;

    @Deprecated
    public static ChannelConfig getConfig(Context context) {
        if (cachedConfig != null) {
            return cachedConfig;
        }

        ChannelConfig channelConfig = new ChannelConfig();
        channelConfig.setName(AppInfo.getName(context));
        channelConfig.setVersion(AppInfo.getVersion(context));
        channelConfig.setDeviceId(DeviceInfo.getDeviceId(context));

        cachedConfig = channelConfig;

        return cachedConfig;
    }
}
