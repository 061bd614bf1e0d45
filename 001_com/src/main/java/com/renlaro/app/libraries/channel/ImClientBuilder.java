/*
 * Collects SDK settings on a fresh SdkContext and a map of server hosts, then starts the SDK in
 * init. init sets logging, fixes a persistent device ID, prepares configuration (resetting it when
 * the environment changed since the last run), publishes preferences and the application context,
 * configures hosts, logs a summary and creates the modules. The setters only write to the context
 * or the host map, so their order matters only around setEnv, which replaces that map. Each
 * builder owns its own SdkContext.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.netadapter.host.NGHost;
import cn.gardero.netadapter.host.NGEnv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ImClientBuilder {

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_ACTIVATE_TIME = "activate_time";
    private static final String KEY_ACTIVATE_VERSION = "activate_version";
    private static final String KEY_LATEST_VERSION = "latest_version";
    private static final String KEY_LAST_ENV = "last_env";

    private SdkContext sdkContext = new SdkContext();
    private Map<NGHost, String> hostMap;

    public ImClientBuilder() {
    }

    private Map<NGHost, String> hosts() {
        if (hostMap == null) {
            hostMap = new HashMap<>();
        }
        return hostMap;
    }

    public ImClientBuilder setContext(Context context) {
        // Keeps the application context, so the SDK holds no reference to an Activity or Service
        // passed in.
        sdkContext.setContext(context.getApplicationContext());
        return this;
    }

    public ImClientBuilder setDebug(boolean v) {
        sdkContext.setDebugMode(v);
        return this;
    }

    public ImClientBuilder setStringCipher(StringCipher v) {
        sdkContext.setCipher(v);
        return this;
    }

    public ImClientBuilder setChannelFactory(ExecutorProvider v) {
        sdkContext.setChannelFactory(v);
        return this;
    }

    public ImClientBuilder setRetryErrorCodes(Set<Integer> v) {
        sdkContext.setChannelIds(v);
        return this;
    }

    public ImClientBuilder setAllowedHosts(Set<String> v) {
        sdkContext.setTags(v);
        return this;
    }

    public ImClientBuilder setTimeout(int v) {
        sdkContext.setRetryLimit(v);
        return this;
    }

    public ImClientBuilder setAppKey(String v) {
        sdkContext.setAppKey(v);
        return this;
    }

    public ImClientBuilder setAppSecret(String v) {
        sdkContext.setChannel(v);
        return this;
    }

    public ImClientBuilder setToken(String v) {
        sdkContext.setVersion(v);
        return this;
    }

    public ImClientBuilder setTokenProvider(TokenProvider tokenProvider) {
        // The TokenManager is built right away around this same context object, so settings
        // written by later setters still reach it.
        TokenManager tokenManager = new TokenManager(sdkContext, tokenProvider);
        sdkContext.setTokenManager(tokenManager);

        return this;
    }

    public ImClientBuilder setApiHost(String apiHost) {
        // Stored in the host map under ServerHost.HOST_DISPATCHER; a later setEnv discards it.
        hosts().put(ServerHost.HOST_DISPATCHER, apiHost);
        return this;
    }

    public ImClientBuilder setChatHost(String chatHost) {
        hosts().put(ServerHost.HOST_IM_BIZ, chatHost);
        return this;
    }

    public ImClientBuilder setFileHost(String fileHost) {
        hosts().put(ServerHost.HOST_LOG, fileHost);
        return this;
    }

    public ImClientBuilder setEnv(NGEnv v, Map<NGHost, String> hostMap) {
        sdkContext.setEnv(v);
        // Replaces the whole map, dropping hosts set earlier by setApiHost, setChatHost or
        // setFileHost; hosts set after this call go into the given map, or into a new one if it is
        // null.
        this.hostMap = hostMap;
        return this;
    }

    public ImClientBuilder setConfigParams(ConfigParams v) {
        sdkContext.setConfigParams(v);
        return this;
    }

    public ImClientBuilder setTopics(List<String> topics) {
        sdkContext.setHosts(topics);
        return this;
    }

    public ImClientBuilder setLogCallback(ImClientLogCallback v) {
        sdkContext.setLogCallback(v);
        return this;
    }

    /**
     * Device ID and configuration come first because they read the context's preferences, and
     * modules are created last so they find the config manager, application context and hosts
     * already in place. If neither a host setter nor setEnv was called, ChannelHostManager
     * receives a null map.
     */
    public void init() {
        ImLog.log(sdkContext, sdkContext.isDebugMode() ? 1 : 16);

        initDeviceId();
        initLastEnv();
        PreferenceStore.setProvider(sdkContext);

        // 初始化SDK上下文
        AppContextHolder.getInstance().setContext(sdkContext.getContext());
        ChannelHostManager.getInstance().init(sdkContext, hostMap);

        logSdkInfo();

        ModuleManager.init(sdkContext);
        ModuleManager.create();

        BizLogBuilder.forStat("initialize").commitAd();

    }

    private void logSdkInfo() {
        String sdkInitInfo = "IM SDK initialized. \n";
        sdkInitInfo += "-----------------------------\n";
        sdkInitInfo += String.format("  - version: %s, build: %s\n", "1.7.9.1", "13888867");
        sdkInitInfo += String.format("  - appId: %s, deviceId: %s\n", sdkContext.getAppKey(), sdkContext.getDeviceId());
        sdkInitInfo += String.format("  - env: %s (%s)\n", sdkContext.getEnv().name(), sdkContext.getEnv().getAlias());
        sdkInitInfo += String.format("    - %s: %s\n", ServerHost.HOST_DISPATCHER.getName(), ServerHost.HOST_DISPATCHER.getHost());
        sdkInitInfo += String.format("    - %s: %s\n", ServerHost.HOST_IM_BIZ.getName(), ServerHost.HOST_IM_BIZ.getHost());
        sdkInitInfo += String.format("    - %s: %s\n", ServerHost.HOST_LOG.getName(), ServerHost.HOST_LOG.getHost());
        sdkInitInfo += "  - quickstart doc: https://docs.example/quickstart\n";
        sdkInitInfo += "-----------------------------";
        LogUtils.info("common", sdkInitInfo);
    }

    /**
     * On first run, generates a random UUID and stores it with the activation time and SDK
     * version; later runs reuse the stored ID. The latest version is rewritten only when it is
     * missing or lower than the running version, so running an older SDK leaves the higher value
     * in place.
     */
    private void initDeviceId() {
        SharedPreferences pref = sdkContext.getPrefs();
        String deviceId = pref.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();

            pref.edit()
                    .putString(KEY_DEVICE_ID, deviceId)
                    .putLong(KEY_ACTIVATE_TIME, System.currentTimeMillis())
                    .putString(KEY_ACTIVATE_VERSION, "1.7.9.1")
                    .putString(KEY_LATEST_VERSION, "1.7.9.1")
                    .apply();

        } else {
            String latestVersion = pref.getString(KEY_LATEST_VERSION, null);
            boolean needUpdate = true;
            if (latestVersion != null) {
                needUpdate = (VersionUtils.compareVersionNames("1.7.9.1", latestVersion) > 0);
            }

            if (needUpdate) {
                pref.edit().putString(KEY_LATEST_VERSION, "1.7.9.1").apply();
            }
        }
        sdkContext.setDeviceId(deviceId);
    }

    private void initLastEnv() {
        // Built before the environment check because reset needs it to clear the stored config.
        ConfigManager config = new ConfigManager(sdkContext);
        String lastEnv = sdkContext.getPrefs().getString(KEY_LAST_ENV, null);

        // A change of environment since the last run wipes the stored config and its timestamp, so
        // config saved for the previous environment is not loaded; the first run has no stored
        // environment and resets nothing.
        if (lastEnv == null || !lastEnv.equals(sdkContext.getEnv().name())) {
            if (lastEnv != null) {
                config.reset();
            }
            sdkContext.getPrefs().edit().putString(KEY_LAST_ENV, sdkContext.getEnv().name()).apply();
        }

        // After a reset the store is empty, so load falls back to DefaultConfig.DEFAULTS.
        config.load(DefaultConfig.DEFAULTS);

        sdkContext.setConfigManager(config);
    }

}
