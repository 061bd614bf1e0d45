/*
 * Copies a ChannelSdkConfig into the static ChannelInfo fields and stores the application context
 * in SdkAppContext. The work goes through a single, lazily created instance. Only the first init
 * call with a non-null config does any work; later calls return at once.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.util.UUID;

/**
 * 用于SDK初始化时使用的{@link Initializer}对象.
 * 某些配置可以在初始化后修改，参见{@link ChannelInfo}。
 */
public class ChannelInitializer2 implements Initializer {

    private boolean initialized = false;

    private ChannelInitializer2() {

    }

    public static ChannelInitializer2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param config 初始化配置
     */
    @Override
    public void init(ChannelSdkConfig config) {
        // A null config is rejected before the initialized check, so this throws even after a
        // successful init.
        if (config == null) {
            throw new RuntimeException("config cannot be null");
        }

        if (initialized) {
            return;
        }
        // The flag is set before the copying. If a later step throws, for example on a config
        // whose context is null, later init calls still return early.
        initialized = true;

        ChannelInfo.setFallbackProvider(config.getFallbackProvider());
        // channel
        ChannelInfo.setChannelProvider(config.getChannelProvider());
        ChannelInfo.setDebugMode(config.isDebugMode());
        ChannelInfo.setAppKey(config.getAppSecret());
        ChannelInfo.setSubChannel(config.getChannelName());
        ChannelInfo.setChannelName(config.getChannelCode());
        ChannelInfo.setChannelCode(config.getSubChannel());
        if (TextUtils.isEmpty(config.getAppKey())) {
            ChannelInfo.setAppSecret(UUID.randomUUID().toString());
        }
        // context
        SdkAppContext.setAppContext(config.getContext().getApplicationContext());
    }

    public Initializer asInitializer() {
        return this;
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialisation creates it once.
     */
    private static class SingletonHolder {
        private static final ChannelInitializer2 INSTANCE = new ChannelInitializer2();
    }
}
