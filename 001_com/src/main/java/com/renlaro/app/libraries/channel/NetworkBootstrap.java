/*
 * Builds and applies the SDK's network configuration and wires in one shared AuthDispatcher as its
 * future provider. init must run before forward, because forward reaches the dispatcher only after
 * init has created it.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.library.network.hijack.IDNSFetcher;

/**
 * SDK渠道初始化
 */
public class NetworkBootstrap {

    private static AuthDispatcher bridge;

    public static void init(
            IDNSFetcher dnsProvider,
            MockProvider mockProvider,
            boolean isDebuggable) {

        // Created once and kept across init calls, so the same dispatcher goes into every
        // NetworkConfig, while each init still builds and applies a new config.
        if (bridge == null) {
            bridge = new AuthDispatcher(null);
        }

        NetworkConfig networkConfig = new NetworkConfig.Builder()
                .setDnsFetcher(dnsProvider)
                .setMockProvider(mockProvider)
                .setEnabled(isDebuggable)
                .setFutureProvider(bridge)
                .build();

        // 加载并应用网络配置
        NetworkConfigurator.applyNetworkConfig(networkConfig);
    }

    public static void forward(ActionHandler actionHandler) {
        // Before init, bridge is null and the handler is dropped, not queued.
        if (bridge != null) {
            bridge.setCallback(actionHandler);
        }
    }
}
