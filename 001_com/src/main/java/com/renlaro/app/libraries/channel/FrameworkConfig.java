/*
 * Holds the framework's four service objects plus two process-wide flags, built through
 * ConfigBuilder. The builder's setters record values, and build passes the builder to the
 * constructor, which copies them across. The service objects belong to each instance, but
 * logEnabled and debugMode are static. Constructing any config from a builder therefore resets
 * both flags for the whole process.
 */
package com.renlaro.app.libraries.channel;

import cn.belrador.genericframework.basic.CallbackSource;
import cn.belrador.genericframework.basic.ExceptionListener;
import cn.belrador.genericframework.basic.SecurityHelper;
import cn.belrador.genericframework.basic.ControllerRegistry;

public class FrameworkConfig {
    private SecurityHelper basicService;
    private CallbackSource basicLoader;
    private ExceptionListener basicCallback;
    private ControllerRegistry moduleManager;
    /**
     * Static, so every instance shares it; each builder-made instance overwrites the value for the
     * whole process, and FrameworkLogger reads it directly.
     */
    public static boolean logEnabled;
    /**
     * Also static; written only by the builder constructor and never read inside this class.
     */
    public static boolean debugMode;

    /**
     * Leaves all four services null and does not touch either static flag.
     */
    public FrameworkConfig() {
    }

    public FrameworkConfig(ConfigBuilder builder) {
        // Builder flags default to false, so building without setLogEnabled(true) switches logging
        // off process-wide.
        logEnabled = builder.logEnabled;
        basicService = builder.basicService;
        basicLoader = builder.basicLoader;
        basicCallback = builder.basicCallback;
        moduleManager = builder.moduleManager;
        debugMode = builder.debugMode;
    }

    /**
     * Reads the shared static, so it reflects whichever config was built last, not necessarily
     * this one.
     */
    public boolean getLogEnabled() {
        return logEnabled;
    }

    public SecurityHelper getBasicService() {
        return basicService;
    }

    public CallbackSource getBasicLoader() {
        return basicLoader;
    }

    public ExceptionListener getBasicCallback() {
        return basicCallback;
    }

    public ControllerRegistry getModuleManager() {
        return moduleManager;
    }

    /**
     * Unset builder fields stay null or false and are copied across as they are; build performs no
     * checks.
     */
    public static class ConfigBuilder {
        private SecurityHelper basicService;
        private CallbackSource basicLoader;
        private ExceptionListener basicCallback;
        private ControllerRegistry moduleManager;
        private boolean logEnabled;
        private boolean debugMode;

        public ConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public ConfigBuilder setBasicService(SecurityHelper basicService) {
            this.basicService = basicService;
            return this;
        }

        public ConfigBuilder setBasicLoader(CallbackSource basicLoader) {
            this.basicLoader = basicLoader;
            return this;
        }

        public ConfigBuilder setBasicCallback(ExceptionListener basicCallback) {
            this.basicCallback = basicCallback;
            return this;
        }

        public ConfigBuilder setModuleManager(ControllerRegistry moduleManager) {
            this.moduleManager = moduleManager;
            return this;
        }


        public ConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Each call creates a new config and overwrites both static flags.
         */
        public FrameworkConfig build() {
            return new FrameworkConfig(this);
        }
    }
}
