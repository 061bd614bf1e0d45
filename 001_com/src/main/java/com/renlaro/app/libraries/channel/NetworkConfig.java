/*
 * Immutable set of network hooks: a parameter interceptor, a response post-handler, a DNS fetcher,
 * a mock provider and an enabled flag. The private constructor means only the Builder can create
 * one. Its values matter only after NetworkConfigurator copies them into the global
 * NetworkSettings.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.library.network.hijack.IDNSFetcher;

public class NetworkConfig {
    private ParamInterceptor paramInterceptor;
    private AuthHandler futureProvider;
    private IDNSFetcher dnsFetcher;
    private MockProvider mockProvider;
    /**
     * Defaults to false unless the Builder sets it.
     */
    private boolean enabled = false;

    private NetworkConfig() {

    }

    public ParamInterceptor getParamInterceptor() {
        return paramInterceptor;
    }

    public AuthHandler getFutureProvider() {
        return futureProvider;
    }

    public IDNSFetcher getDnsFetcher() {
        return dnsFetcher;
    }

    public MockProvider getMockProvider() {
        return mockProvider;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setters return this for chaining. Fields left unset stay null, or false for enabled, and are
     * copied as they are.
     */
    public static final class Builder {
        private ParamInterceptor paramInterceptor;
        private AuthHandler futureProvider;
        private IDNSFetcher dnsFetcher;
        private MockProvider mockProvider;
        private boolean enabled;

        public Builder setDnsFetcher(IDNSFetcher dnsFetcher) {
            this.dnsFetcher = dnsFetcher;
            return this;
        }

        public Builder setParamInterceptor(ParamInterceptor paramInterceptor) {
            this.paramInterceptor = paramInterceptor;
            return this;
        }

        public Builder setFutureProvider(AuthHandler futureProvider) {
            this.futureProvider = futureProvider;
            return this;
        }

        /**
         * Copies the builder's current values into a new config. Later builder calls do not change
         * configs already built.
         */
        public NetworkConfig build() {
            NetworkConfig networkConfig = new NetworkConfig();
            networkConfig.paramInterceptor = this.paramInterceptor;
            networkConfig.futureProvider = this.futureProvider;
            networkConfig.dnsFetcher = this.dnsFetcher;
            networkConfig.mockProvider = this.mockProvider;
            networkConfig.enabled = this.enabled;
            return networkConfig;
        }

        public Builder setMockProvider(MockProvider mockProvider) {
            this.mockProvider = mockProvider;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
