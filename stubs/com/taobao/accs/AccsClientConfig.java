// Stand-in for Taobao ACCS (push connection SDK, not served): client settings, kept as given.
package com.taobao.accs;

public class AccsClientConfig {

    String appKey;
    String tag;

    public static class Builder {
        private final AccsClientConfig config = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int env) {
            return this;
        }

        public Builder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public Builder setInappHost(String host) {
            return this;
        }

        public Builder setInappPubKey(int index) {
            return this;
        }

        public Builder setChannelHost(String host) {
            return this;
        }

        public Builder setChannelPubKey(int index) {
            return this;
        }

        public AccsClientConfig build() {
            return config;
        }
    }
}
