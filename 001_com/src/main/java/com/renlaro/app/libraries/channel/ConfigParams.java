package com.renlaro.app.libraries.channel;

/**
 * Settings of the IM tracker (the log upload endpoint): key, secret, host, path and tag, set
 * through {@link ImConfig} and kept in {@link SdkContext}.
 */
public class ConfigParams {

    private String key;
    private String secret;
    private String host;
    private String path;
    private String tag;

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
