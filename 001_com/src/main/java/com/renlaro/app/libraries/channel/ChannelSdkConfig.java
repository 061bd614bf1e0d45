/*
 * Carries the settings passed to Initializer.init. The constructor is private, so the settings are
 * assembled with the nested Builder. The Builder writes directly into one ChannelSdkConfig created
 * in its constructor, and build returns that same object, so setters called after build still
 * change the returned config. Unset fields keep their defaults: null providers, appKey and
 * appSecret, empty strings for the three channel names, and debug off.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

/**
 * 渠道SDK的配置文件.
 */
public class ChannelSdkConfig {
    private ChannelProvider channelProvider;
    private FallbackProvider fallbackProvider;
    private boolean debugMode = false;
    private String appKey;
    private String appSecret;
    private String channelName = "";
    private String channelCode = "";
    private String subChannel = "";
    private Context context;
    private ChannelSdkConfig() {
    }

    /**
     * Returns "" instead of null when no provider was set; otherwise asks the provider on each
     * call.
     */
    public String getChannel() {
        if (channelProvider == null) {
            return "";
        }
        return channelProvider.getChannel();
    }

    public ChannelProvider getChannelProvider() {
        return channelProvider;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public Context getContext() {
        return context;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getSubChannel() {
        return subChannel;
    }


    public String getAppKey() {
        return appKey;
    }

    public FallbackProvider getFallbackProvider() {
        return fallbackProvider;
    }

    public static class Builder {
        private ChannelSdkConfig config;

        /**
         * Stores the context as given. ChannelInitializer2 later calls getApplicationContext on
         * it, so it must not be null by then.
         */
        public Builder(Context context) {
            config = new ChannelSdkConfig();
            config.context = context;
        }

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setChannelProvider(ChannelProvider provider) {
            config.channelProvider = provider;
            return this;
        }

        public Builder setDebugMode(boolean isDebugMode) {
            config.debugMode = isDebugMode;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }


        public Builder setFallbackProvider(FallbackProvider fallbackProvider) {
            config.fallbackProvider = fallbackProvider;
            return this;
        }

        public Builder setChannelName(String channelName) {
            config.channelName = channelName;
            return this;
        }

        public Builder setChannelCode(String channelCode) {
            config.channelCode = channelCode;
            return this;
        }

        public Builder setSubChannel(String subChannel) {
            config.subChannel = subChannel;
            return this;
        }

        /**
         * Returns the instance being built rather than a copy, so one Builder always hands out the
         * same object.
         */
        public ChannelSdkConfig build() {
            return config;
        }
    }
}
