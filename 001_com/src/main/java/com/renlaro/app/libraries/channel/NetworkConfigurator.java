/*
 * Applies network settings globally. applyNetworkConfig copies a NetworkConfig into the static
 * NetworkSettings that every ApiRequest reads, then prepares the RSA sub key on the network
 * thread. applyDnsConfig pre-resolves each distinct route host and replaces the DNS map that
 * ApiRequest uses to choose a retry IP.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.library.network.common.UpdateSubKeyFailException;
import cn.gardero.accountsdk.library.network.common.NetworkSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkConfigurator {

    public static void applyNetworkConfig(NetworkConfig config) {
        NetworkSettings.setFutureProvider(config.getFutureProvider());
        NetworkSettings.setParamInterceptor(config.getParamInterceptor());
        NetworkSettings.setDnsFetcher(config.getDnsFetcher());
        NetworkSettings.setMockProvider(config.getMockProvider());
        NetworkSettings.setEnabled(config.isEnabled());

        // Runs asynchronously, so requests may start before the sub key is ready. A failure is
        // only printed.
        cn.gardero.accountsdk.base.taskpool.TaskPool.execute(TaskMode.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    RsaKeyUpdater.getInstance().prepareSubKey();
                } catch (UpdateSubKeyFailException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 当配置信息更新后，需要重新解析一次新的域名
     */
    public static void applyDnsConfig(RouteConfig routeConfig) {
        // Logged before the checks below, so it appears even when nothing is resolved.
        LogUtils.info("BG-NETWORK", "获取到新的配置，要预解析route里的域名的ip");
        // Without routes or a DNS fetcher, the existing DNS map is left unchanged.
        if (routeConfig == null || NetworkSettings.getDnsFetcher() == null || routeConfig.getRoutes() == null) {
            return;
        }
        Set<String> hostSet = new HashSet<>();
        // The set removes duplicate hosts, so each host is resolved only once. Routes whose URL
        // has no host are skipped.
        for (RouteConfig.Route r : routeConfig.getRoutes()) {
            String host = cn.gardero.accountsdk.base.util.UrlUtils.getHost(r.getUrl());
            if (!TextUtils.isEmpty(host)) {
                hostSet.add(host);
            }
        }
        Map<String, List<String>> dnsMap = new HashMap<>();
        for (String host : hostSet) {
            // preResolve runs on the calling thread for each host in turn. A null result is stored
            // as is, and resolveIp then treats that host as having no IP.
            dnsMap.put(host, NetworkSettings.getDnsFetcher().preResolve(host));
        }
        // Replaces the whole map, so hosts missing from the new routes lose their IPs.
        NetworkSettings.setDnsMap(dnsMap);

    }
}
