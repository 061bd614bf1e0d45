package cn.gardero.accountsdk.base.util;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * The device's utdid, which the SDK's request envelope sends.
 */
public class ChannelUtils {

    public static String getChannel() {
        return DensityUtil.getUtdid();
    }
}
