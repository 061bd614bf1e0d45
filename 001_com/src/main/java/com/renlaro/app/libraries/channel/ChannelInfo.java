/*
 * Holds the channel SDK's settings as static fields shared by the whole process.
 * ChannelInitializer2.init fills them through the package-private setters, and any code can read
 * them afterwards through the public getters. Reads made before init return the field defaults:
 * null for appKey, appSecret, subChannel and routeConfig, empty strings for channel name and code,
 * and false for debug mode.
 */
package com.renlaro.app.libraries.channel;

/**
 * 渠道SDK对一些渠道信息的配置.
 */
public class ChannelInfo {
    private static ChannelProvider channelProvider;
    private static String appKey;
    private static String appSecret;

    private static String subChannel;
    /**
     * The default returns "unknow" until init or setFallbackProvider replaces it. Replacing it
     * with null makes getFallbackChannel throw NullPointerException.
     */
    private static FallbackProvider fallbackProvider = new FallbackProvider() {
        @Override
        public String getFallbackChannel() {
            return "unknow";
        }
    };
    /**
     * Set only through the public setRouteConfig, so it stays null unless some caller supplies
     * one.
     */
    private static RouteConfig routeConfig = null;
    /**
     * 渠道
     */
    private static String channelName = "";
    /**
     * 渠道代码
     */
    private static String channelCode = "";
    /**
     * 是否为debug模式
     */
    private static boolean debugMode = false;

    /**
     * 是否开启debug模式
     *
     * @return true 开启，否则关闭
     */
    public static boolean isDebugEnabled() {
        // Returns the same value as isDebugMode.
        return isDebugMode();
    }

    /**
     * 了解是否为Debug模式
     *
     * @return Debug模式
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 设置Debug模式
     */
    static void setDebugMode(boolean debugMode) {
        ChannelInfo.debugMode = debugMode;
    }

    /**
     * 获取子渠道，参阅{@link #getChannelName()}
     *
     * @return 子渠道
     */
    public static String getSubChannel() {
        return subChannel;
    }

    /**
     * 设置子渠道
     *
     * @param subChannel 子渠道值
     */
    static void setSubChannel(String subChannel) {
        ChannelInfo.subChannel = subChannel;
    }

    /**
     * 获取AppSecret
     *
     * @return AppSecret
     */
    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * 设置AppSecret
     */
    static void setAppSecret(String appSecret) {
        ChannelInfo.appSecret = appSecret;
    }

    /**
     * 获取路由配置
     *
     * @return 路由配置
     */
    public static RouteConfig getRouteConfig() {
        return routeConfig;
    }

    /**
     * Set RouteConfig
     */
    public static void setRouteConfig(RouteConfig routeConfig) {
        ChannelInfo.routeConfig = routeConfig;
    }

    /**
     * 设置渠道名称.
     */
    static void setChannelName(String channelName) {
        ChannelInfo.channelName = channelName;
    }

    /**
     * 设置渠道代码
     */
    static void setChannelCode(String channelCode) {
        ChannelInfo.channelCode = channelCode;
    }

    /**
     * 设置渠道信息提供者
     *
     * @param provider 渠道提供者
     */
    static void setChannelProvider(final ChannelProvider provider) {
        // A null provider clears the stored one, and getChannelId then returns an empty string.
        if (provider == null) {
            ChannelInfo.channelProvider = null;
        } else {
            // Stores a delegating wrapper instead of the given object, so each getChannelId call
            // asks the caller's provider again.
            ChannelInfo.channelProvider = new ChannelProvider() {
                @Override
                public String getChannel() {
                    return provider.getChannel();
                }
            };
        }
    }

    /**
     * 获取当前渠道名称.
     */
    public static String getChannelName() {
        return channelName;
    }

    /**
     * 获取当前渠道.
     */
    public static String getChannelId() {
        // Returns "" rather than null when no provider is set.
        if (channelProvider == null) {
            return "";
        }
        return channelProvider.getChannel();
    }

    /**
     * 获取渠道代码
     */
    public static String getChannelCode() {
        return channelCode;
    }

    public static String getAppKey() {
        return appKey;
    }

    static void setAppKey(String appKey) {
        ChannelInfo.appKey = appKey;
    }


    public static void setFallbackProvider(FallbackProvider fallbackProvider) {
        ChannelInfo.fallbackProvider = fallbackProvider;
    }

    public static String getFallbackChannel() {
        return fallbackProvider.getFallbackChannel();
    }
}
