/*
 * Holds the dependencies the host supplies for login: context, listeners, handler, page router,
 * executor, storage, info provider and an enabled flag. Builder writes straight into one
 * LoginManagerConfig it creates up front, and the outer class exposes only getters. After build()
 * the config can change only through a Builder that still references it.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 渠道配置
 */
public class LoginManagerConfig {

    private Context context;
    private CounterListener counter;
    private ReportListener reporter;
    private ChannelHandler handler;
    private LoginResultListener loginListener;
    private PageRouter helper;
    /**
     * Stays false unless setEnabled(true) is called on the Builder.
     */
    private boolean enabled = false;
    private ChannelTaskExecutor executor;
    private SettingsStore storage;
    private LoginInfoProvider provider;

    public static final class Builder {

        /**
         * The one instance every setter mutates. build() hands out this same object rather than a
         * copy, so setters called after build() change a config already in use, and calling
         * build() twice returns the same instance.
         */
        private LoginManagerConfig config;

        /**
         * The context is taken here, though setContext can later replace it, including with null.
         */
        public Builder(@NonNull Context context) {
            config = new LoginManagerConfig();
            config.context = context;
        }

        @NonNull
        public Builder setStorage(@NonNull SettingsStore storage) {
            config.storage = storage;
            return this;
        }

        @NonNull
        public Builder setExecutor(@NonNull ChannelTaskExecutor executor) {
            config.executor = executor;
            return this;
        }

        @NonNull
        public Builder setReporter(ReportListener reporter) {
            config.reporter = reporter;
            return this;
        }

        @NonNull
        public Builder setHelper(PageRouter helper) {
            config.helper = helper;
            return this;
        }

        @NonNull
        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        @NonNull
        public Builder setCounter(CounterListener counter) {
            config.counter = counter;
            return this;
        }

        @NonNull
        public Builder setHandler(ChannelHandler handler) {
            config.handler = handler;
            return this;
        }

        @NonNull
        public Builder setLoginListener(LoginResultListener loginListener) {
            config.loginListener = loginListener;
            return this;
        }

        @NonNull
        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        @NonNull
        public Builder setProvider(LoginInfoProvider provider) {
            config.provider = provider;
            return this;
        }

        /**
         * Returns the config as filled so far; any dependency not set stays null and enabled stays
         * false.
         */
        public LoginManagerConfig build() {
            return config;
        }
    }

    public SettingsStore getStorage() {
        return storage;
    }

    public ChannelTaskExecutor getExecutor() {
        return executor;
    }

    public ReportListener getReporter() {
        return reporter;
    }

    public CounterListener getCounter() {
        return counter;
    }

    public PageRouter getHelper() {
        return helper;
    }

    public Context getContext() {
        return context;
    }

    public LoginResultListener getLoginListener() {
        return loginListener;
    }

    public ChannelHandler getHandler() {
        return handler;
    }

    public LoginInfoProvider getProvider() {
        return provider;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
