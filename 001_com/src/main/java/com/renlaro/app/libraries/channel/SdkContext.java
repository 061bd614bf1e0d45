/*
 * Holds the SDK's shared state: settings, injected services, the current user, host and channel
 * lists, and preference access. Package-private setters fill it and public getters read it.
 * updateUserId and clearUserId report user changes to the registered KeyValueListeners. emitError
 * logs, records a stat and forwards the error to the app callback, and isReady gates connecting on
 * a user id and a valid token.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.common.stat.StatMapProvider;
import cn.gardero.netadapter.host.NGEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SDK 共享变量
 */
public class SdkContext {

    /**
     * Tag for the warning logged by emitError.
     */
    public static final String TAG   = "Context";
    /**
     * Base name of every preferences file this class opens.
     */
    private static final String PREFIX = "cn.gardero.im";

    // -------------------------------------------------------------------------------------------
    // 用户不想关心的变量

    /** 应用上下文 */
    private Context context;
    /** 环境 */
    private NGEnv   env;
    /** 应用标识 */
    private String  appKey;
    /** 渠道号 */
    private String  channel;
    /** 应用版本 */
    private String  version;
    /** 是否启用调试模式 */
    private boolean debugMode;
    /** 协议版本 */
    private String  protocolVersion = "1";
    /** 配置文件 */
    private ConfigParams configParams;

    /** 标记变更的监听 */
    private List<KeyValueListener> listeners = new ArrayList<>();

    private String deviceId;
    private ConfigManager configManager;
    /** 设备参数，随请求的 client 信息发出 */
    private final DeviceParams deviceParams = new DeviceParams();

    /**
     * The same DeviceParams object is returned on every call, so changes made through it are seen
     * by all readers.
     */
    public DeviceParams getDeviceParams() {
        return deviceParams;
    }

    /** 文件上传的空间、根路径、自定义目录与文件名前缀 */
    private String ossBucket;
    private String ossBasePath;
    private List<String> ossDir;
    private String namespace = "";

    public String getOssBucket() {
        return ossBucket;
    }

    public String getOssBasePath() {
        return ossBasePath;
    }

    public List<String> getOssDir() {
        return ossDir;
    }

    public String getNamespace() {
        return namespace;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** App-level stat params added to every IM stat log; none unless the app sets a provider. */
    private StatMapProvider statInfoProvider = new StatMapProvider() {
        // Returns a new empty map on each call, so callers may add to it without affecting later
        // calls.
        @Override
        public Map<String, String> buildStatMap() {
            return new HashMap<>();
        }
    };

    void setStatInfoProvider(StatMapProvider statInfoProvider) {
        this.statInfoProvider = statInfoProvider;
    }

    public StatMapProvider getStatInfoProvider() {
        return statInfoProvider;
    }

    /** Whether the local databases stay unencrypted (no SQLCipher file, no field cipher). */
    private boolean encryptionDisabled;

    /** Password of the SQLCipher databases. */
    private String databasePassword;

    public boolean isEncryptionDisabled() {
        return encryptionDisabled;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /** Settings loaded by {@link ConfigManager} (defaults, then the remote config). */
    public ConfigManager getConfigStore() {
        return configManager;
    }

    /** 设置应用上下文 */
    void setContext(Context context) {
        this.context = context;
    }

    // -------------------------------------------------------------------------------------------
    // 模块共享的内部实现

    /** 字符串加密解密器 */
    private StringCipher cipher;
    /** token 管理器 */
    private TokenManager tokenManager;
    /** 内部辅助对象 */
    private SdkHelper  helper;

    /** 全局错误回调 */
    private ImClientLogCallback logCallback;

    /**
     * 字符串加密解密
     */
    public void setCipher(StringCipher cipher) {
        // Public, unlike the other service setters here, so code outside the package can replace
        // the cipher returned by getCipher.
        this.cipher = cipher;
    }

    /** 注入Token管理器 */
    void setTokenManager(TokenManager helper) {
        this.tokenManager = helper;
    }

    /** 注入内部辅助对象 */
    void setHelper(SdkHelper helper) {
        this.helper = helper;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    void setEnv(NGEnv env) {
        this.env = env;
    }

    void setConfigParams(ConfigParams configParams) {
        this.configParams = configParams;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    /**
     * Replaces the default "1" returned by getProtocolVersion.
     */
    void setProtocolVersion(String version) {
        this.protocolVersion = version;
    }

    void setLogCallback(ImClientLogCallback callback) {
        this.logCallback = callback;
    }

    private String userId;

    /** 设置当前用户标识，变化时通知监听并返回 true */
    public synchronized boolean updateUserId(String userId) {
        // TextUtils.equals treats two nulls as equal, so setting the same id, or null again, sends
        // nothing and returns false.
        if (!TextUtils.equals(userId, this.userId)) {
            String old = this.userId;
            setUserId(userId);

            // Listeners receive the new id as key and the previous id as value; e.g. a change from
            // "u1" to "u2" sends ("u2", "u1").
            notifyKeyValue(this.userId, old);
            return true;
        }
        return false;
    }

    /**
     * Stores the id without comparing it or notifying listeners; updateUserId is the path that
     * lets listeners see the change.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void clearUserId() {
        // Only a non-null id triggers the notice, which carries null as key and the old id as
        // value; unlike updateUserId, this is not synchronized.
        if (userId != null) {
            String old = this.userId;
            this.userId = null;
            notifyKeyValue(this.userId, old);
        }
    }

    /** 应用上下文 */
    public Context getContext() {
        return context;
    }

    /** 是否启用调试模式 */
    public boolean isDebugMode() {
        return debugMode;
    }

    /** 获取协议版本 */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /** 当前用户 ID */
    public String getUserId() {
        return userId;
    }

    /** 当前环境 */
    public NGEnv getEnv() {
        return env;
    }

    /** 配置参数 */
    public ConfigParams getConfigParams() {
        return configParams;
    }

    /** 应用标识 */
    public String getAppKey() {
        return appKey;
    }

    /** 应用渠道 */
    public String getChannel() {
        return channel;
    }

    /** 应用版本 */
    public String getVersion() {
        return version;
    }

    /** 获取服务器列表 */
    public List<String> getHosts() {
        return hosts;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list are seen through
     * getHosts.
     */
    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    // -------------------------------------------------------------------------------------------
    // 共享变量

    /** 服务器集合 */
    private List<String> hosts;
    /** 链接工厂 */
    ExecutorProvider channelFactory;
    /** 支持的通道 */
    Set<Integer> channelIds;
    /** 自动重试上限 */
    int retryLimit;
    /** 设备标记 */
    private Set<String> tags;

    /** 获取解密器 */
    public StringCipher getCipher() {
        return cipher;
    }

    /** 链接工厂 */
    public ExecutorProvider getChannelFactory() {
        return channelFactory;
    }

    void setChannelFactory(ExecutorProvider channelFactory) {
        this.channelFactory = channelFactory;
    }

    public Set<Integer> getChannelIds() {
        return channelIds;
    }

    void setChannelIds(Set<Integer> channelIds) {
        this.channelIds = channelIds;
    }

    public Set<String> getTags() {
        return tags;
    }

    void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    // -------------------------------------------------------------------------------------------
    // 模块共享的方法

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    public SdkHelper getHelper() {
        return helper;
    }

    // -------------------------------------------------------------------------------------------
    // 持久化操作相关

    /** 获取内置持久化存储器 */
    public SharedPreferences getPrefs() {
        return getPrefs(null);
    }

    /** 通过后缀获取持久化存储器 */
    public SharedPreferences getPrefs(String postfix) {
        // E.g. postfix "x" opens "cn.gardero.im.x". A null postfix opens "cn.gardero.im".
        String key = postfix != null ? PREFIX + "." + postfix : PREFIX;
        // Requires setContext first, since a null context makes this call throw
        // NullPointerException.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /** 添加任意 2 组参数的变化监听 */
    public void addListener(KeyValueListener dynamicVariableListener) {
        if (dynamicVariableListener != null) {
            // Duplicates are kept, so a listener added twice is called twice and removeListener
            // drops only one copy.
            listeners.add(dynamicVariableListener);
        }
    }

    /** 移除任意 2 组参数的变化监听 */
    public void removeListener(KeyValueListener dynamicVariableListener) {
        if (dynamicVariableListener != null) {
            // Removal uses equals, and a listener that is not present is ignored.
            listeners.remove(dynamicVariableListener);
        }
    }

    /** 发送变量改变 */
    public void notifyKeyValue(String key, String value) {
        // The list is a plain ArrayList, so adding or removing listeners from inside onKeyValue,
        // or from another thread during this loop, can throw ConcurrentModificationException.
        for (KeyValueListener listener : listeners) {
            listener.onKeyValue(key, value);
        }
    }

    // -------------------------------------------------------------------------------------------
    // 日志相关

    /** 回调错误信息，用以错误归类统计 */
    public void emitError(final int code, final String message) {
        emitError(code, message, null);
    }

    /** 回调错误信息，用以错误归类统计 */
    public void emitError(final int code, final String message, @Nullable final Throwable e) {
        ImLog.warn(TAG, "emit global error: [%d] %s", code, message);
        // Only the code goes into the global_error stat; the message reaches the warning log and
        // the callback.
        BizLogBuilder.forStat("global_error").put(ParamKeys.CODE, code).commit();
        // Read once into a final local, so the posted task calls the callback present at emit time
        // even if setLogCallback changes it before the task runs.
        final ImClientLogCallback callback = logCallback;
        if (callback != null) {
            // The callback is handed to ThreadUtils.post rather than invoked directly here.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLog(code, message, e);
                }
            });
        }
    }

    // -------------------------------------------------------------------------------------------

    /** 只有用户id和TOKEN都准备好之后在进行连接 */
    public boolean isReady() {
        // A null or empty user id fails first, so the token manager is not consulted.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // Past the user id check, tokenManager must be set, otherwise this throws
        // NullPointerException.
        if (!tokenManager.hasValidToken()) {
            return false;
        }
        return true;
    }
}
