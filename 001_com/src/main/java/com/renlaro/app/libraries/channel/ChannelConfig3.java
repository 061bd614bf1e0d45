package com.renlaro.app.libraries.channel;

import cn.belrador.genericframework.basic.l;
import cn.belrador.genericframework.basic.n;
import cn.belrador.genericframework.basic.q;
import cn.belrador.genericframework.module.c;

/**
 * Builder-made holder for the framework service, loader, callback and module manager handed to the
 * channel library.
 */
public class ChannelConfig3 {
    private q basicService;
    private l basicLoader;
    private n basicCallback;
    private c moduleManager;
    /**
     * Static, so every instance shares it; each builder-made instance overwrites the value for the
     * whole process, and Logger4 reads it directly.
     */
    public static boolean logEnabled;
    public static boolean debugMode;

    /**
     * Leaves all services null and the static flags unchanged.
     */
    public ChannelConfig3() {
    }

    /**
     * Copies every builder field, including the two static flags, so the last config built decides
     * logging and debug mode globally.
     */
    public ChannelConfig3(ConfigBuilder builder) {
        logEnabled = builder.logEnabled;
        basicService = builder.basicService;
        basicLoader = builder.basicLoader;
        basicCallback = builder.basicCallback;
        moduleManager = builder.moduleManager;
        debugMode = builder.debugMode;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    public q getBasicService() {
        return basicService;
    }

    public l getBasicLoader() {
        return basicLoader;
    }

    public n getBasicCallback() {
        return basicCallback;
    }

    public c getModuleManager() {
        return moduleManager;
    }

    public static class ConfigBuilder {
        private q basicService;
        private l basicLoader;
        private n basicCallback;
        private c moduleManager;
        private boolean logEnabled;
        private boolean debugMode;

        public ConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public ConfigBuilder setBasicService(q basicService) {
            this.basicService = basicService;
            return this;
        }

        public ConfigBuilder setBasicLoader(l basicLoader) {
            this.basicLoader = basicLoader;
            return this;
        }

        public ConfigBuilder setBasicCallback(n basicCallback) {
            this.basicCallback = basicCallback;
            return this;
        }

        public ConfigBuilder setModuleManager(c moduleManager) {
            this.moduleManager = moduleManager;
            return this;
        }


        public ConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Unset references stay null and unset flags default to false.
         */
        public ChannelConfig3 build() {
            return new ChannelConfig3(this);
        }
    }
}
