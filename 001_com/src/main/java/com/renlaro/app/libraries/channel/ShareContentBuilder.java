package com.renlaro.app.libraries.channel;

/**
 * Keys of the social share SDK: the SDK's own key and channel, and each platform's app id and
 * secret.
 */
public interface ShareContentBuilder {

    BaseInfo getBaseInfo();

    PlatformInfo getLinkInfo();

    PlatformInfo getMiniProgramInfo();

    PlatformInfo getTextInfo();

    interface BaseInfo {

        String getAppKey();

        String getChannel();

        boolean isLogEnabled();

        boolean isEncryptEnabled();
    }

    interface PlatformInfo {

        String getAppId();

        String getAppKey();

        String getAppSecret();

        String getRedirectUrl();
    }
}
