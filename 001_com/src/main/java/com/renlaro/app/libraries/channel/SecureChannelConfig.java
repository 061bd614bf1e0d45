package com.renlaro.app.libraries.channel;

import android.content.Context;

/**
 * Settings of one secure channel: its id, the bundled RSA public key with its version, and the
 * url that hands out a new key.
 */
public class SecureChannelConfig {

    private final Context context;
    private final int channelId;
    private final int keyVersion;
    private final String publicKey;
    private final String serverUrl;

    private SecureChannelConfig(Builder builder) {
        this.context = builder.context;
        this.channelId = builder.channelId;
        this.keyVersion = builder.keyVersion;
        this.publicKey = builder.publicKey;
        this.serverUrl = builder.serverUrl;
    }

    public Context getContext() {
        return context;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {
        private final Context context;
        private int channelId;
        private int keyVersion;
        private String publicKey;
        private String serverUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(int appId) {
            this.channelId = appId;
            return this;
        }

        public Builder setBizId(int bizId) {
            this.channelId = bizId;
            return this;
        }

        public Builder setVersion(int version) {
            this.keyVersion = version;
            return this;
        }

        public Builder setMode(int mode) {
            this.keyVersion = mode;
            return this;
        }

        public Builder setSecret(String secret) {
            this.publicKey = secret;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setKeyUrl(String keyUrl) {
            this.serverUrl = keyUrl;
            return this;
        }

        public SecureChannelConfig build() {
            return new SecureChannelConfig(this);
        }
    }
}
