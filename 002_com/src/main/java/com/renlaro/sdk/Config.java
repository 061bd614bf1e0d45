/*
 * Holds four string settings (url, token, secret and name) that can only be built through the
 * nested Builder, because the Config constructor is private. Callers chain the Builder's setters
 * in any order and then call build, which copies whatever the Builder holds at that moment. Any
 * value left unset stays null.
 */
package com.renlaro.sdk;

public class Config {
    private String url;
    private String token;
    private String secret;
    private String name;

    private Config(Builder builder) {
        url = builder.url;
        token = builder.token;
        secret = builder.secret;
        name = builder.name;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns the same Builder so calls chain. Build can be called more than once, and
     * each call copies the fields as they stand.
     */
    public static final class Builder {
        private String url;
        private String token;
        private String secret;
        private String name;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }


        public Config build() {
            return new Config(this);
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
