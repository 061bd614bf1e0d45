package com.renlaro.app.libraries.channel;

/**
 * Turns the channel code packed into the APK into the channel id the app reports; the packer
 * writes the id itself as the code.
 */
public final class ChannelCodeConverter {

    private ChannelCodeConverter() {
    }

    public static String toChannelId(String channelCode) {
        return channelCode == null ? null : channelCode.trim();
    }
}
