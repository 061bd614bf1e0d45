package cn.gardero.accountsdk.library.network.common;

import cn.gardero.accountsdk.library.network.hijack.IDNSFetcher;

import com.renlaro.app.libraries.channel.AuthHandler;
import com.renlaro.app.libraries.channel.MockProvider;
import com.renlaro.app.libraries.channel.ParamInterceptor;

import java.util.List;
import java.util.Map;

/**
 * The network settings NetworkConfigurator applies and every ApiRequest reads.
 */
public class NetworkSettings {

    private static volatile AuthHandler futureProvider;
    private static volatile ParamInterceptor paramInterceptor;
    private static volatile IDNSFetcher dnsFetcher;
    private static volatile MockProvider mockProvider;
    private static volatile boolean enabled;
    private static volatile Map<String, List<String>> dnsMap;

    public static void setFutureProvider(AuthHandler provider) {
        futureProvider = provider;
    }

    public static void setParamInterceptor(ParamInterceptor interceptor) {
        paramInterceptor = interceptor;
    }

    public static void setDnsFetcher(IDNSFetcher fetcher) {
        dnsFetcher = fetcher;
    }

    public static void setMockProvider(MockProvider provider) {
        mockProvider = provider;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void setDnsMap(Map<String, List<String>> map) {
        dnsMap = map;
    }

    public static AuthHandler getFutureProvider() {
        return futureProvider;
    }

    public static ParamInterceptor getParamInterceptor() {
        return paramInterceptor;
    }

    public static IDNSFetcher getDnsFetcher() {
        return dnsFetcher;
    }

    public static MockProvider getMockProvider() {
        return mockProvider;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Map<String, List<String>> getDnsMap() {
        return dnsMap;
    }
}
