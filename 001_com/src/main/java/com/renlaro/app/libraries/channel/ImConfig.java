package com.renlaro.app.libraries.channel;

import android.content.Context;

import cn.gardero.netadapter.host.NGHost;
import cn.gardero.netadapter.host.NGEnv;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM 配置信息.
 */
public final class ImConfig {

    /** 应用上下文. */
    Context context;

    /** 调测开关. */
    boolean debugEnabled;

    /** 环境配置, 默认线上. */
    NGEnv env = NGEnv.ONLINE;

    /** 统计配置. */
    ConfigParams tracker = new ConfigParams();

    /** 域名配置, 可覆盖默认. */
    Map<NGHost, String> hostMap = new HashMap<>(3);

    /** Appkey. */
    String appKey;

    /** AppSecret. */
    String appSecret;

    /** 令牌. */
    String token;

    /** 令牌刷新器. */
    TokenRefresher tokenRefresher;

    /** 订阅主题. */
    List<String> topics;

    /** 连接状态监听器. */
    StringCipher connectListener;

    /** 异常通道提供者. */
    ExecutorProvider exceptionHandler;

    /** 需要重试的错误码. */
    Set<Integer> retryErrorCodes;

    /** 需要支持业务域名的白名单列表. */
    Set<String> allowedHosts;

    /** 连接超时, 秒. */
    int timeout;

    /** 日志回调 */
    ImLogCallback logCallback;

    /**
     * Defaults: DefaultExecutorProvider, retry codes {1, 2, 3} and a 20-second timeout.
     */
    private ImConfig() {
        exceptionHandler = new DefaultExecutorProvider();
        setRetryErrorCodes(new int[]{1, 2, 3});
        setTimeout(20);
    }

    /**
     * SDK 运行的上下文环境.
     *
     * @param context Android Context
     */
    public ImConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * 是否开启调测信息输出.
     * <p>
     * 注：超时时间设置为0.
     *
     * @param debug true:输出，false:不输出
     */
    public ImConfig setDebug(boolean debug) {
        // Turning debug on forces the timeout to 0. A later setTimeout call overrides that, and
        // turning debug off does not restore the old value.
        this.debugEnabled = debug;
        if (debug) {
            setTimeout(0);
        }
        return this;
    }

    /**
     * 域名环境.
     *
     * @param env NGEnv
     */
    public ImConfig setEnv(NGEnv env) {
        this.env = env;
        return this;
    }

    /**
     * ApiService 接口域名.
     *
     * @param host ApiService 接口域名
     */
    public ImConfig setApiHost(String host) {
        // A null host is ignored and the default host is kept.
        if (host != null) {
            hostMap.put(ServerHost.HOST_DISPATCHER, host);
        }
        return this;
    }

    /**
     * 聊天业务接口域名.
     *
     * @param host 聊天业务接口域名
     */
    public ImConfig setChatHost(String host) {
        if (host != null) {
            hostMap.put(ServerHost.HOST_IM_BIZ, host);
        }
        return this;
    }

    /**
     * 文件存储器接口域名.
     *
     * @param host 文件存储接口域名
     */
    public ImConfig setFileHost(String host) {
        if (host != null) {
            // The file host is stored under ServerHost.HOST_LOG.
            hostMap.put(ServerHost.HOST_LOG, host);
        }
        return this;
    }

    /**
     * 设置统计 Key.
     *
     * @param trackerKey 统计的 Key
     */
    public ImConfig setTrackerKey(String trackerKey) {
        tracker.setKey(trackerKey);
        return this;
    }

    /**
     * 设置统计 Secret.
     *
     * @param trackerSecret 统计的 Secret
     */
    public ImConfig setTrackerSecret(String trackerSecret) {
        tracker.setSecret(trackerSecret);
        return this;
    }

    /**
     * 设置统计的请求域名
     *
     * @param trackerHost 统计的请求域名
     */
    public ImConfig setTrackerHost(String trackerHost) {
        tracker.setHost(trackerHost);
        return this;
    }

    public ImConfig setTrackerPath(String trackerPath) {
        tracker.setPath(trackerPath);
        return this;
    }

    public ImConfig setTrackerTag(String trackerTag) {
        tracker.setTag(trackerTag);
        return this;
    }

    /**
     * 客户端标识 appkey.
     *
     * @param appKey 申请标识
     */
    public ImConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * 客户端密钥 appSecret.
     *
     * @param appSecret 申请标识
     */
    public ImConfig setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    /**
     * 客户端令牌 token.
     *
     * @param token 申请密钥
     */
    public ImConfig setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * 自定义订阅主题.
     *
     * @param topics 订阅主题
     */
    public ImConfig setTopics(List<String> topics) {
        this.topics = topics;
        return this;
    }

    /**
     * 连接状态监听器.
     *
     * @param listener 监听器
     */
    public ImConfig setConnectListener(StringCipher listener) {
        this.connectListener = listener;
        return this;
    }

    /**
     * 设置异常通道提供者.
     *
     * @param provider 提供者，默认使用 DefaultExecutorProvider.
     */
    public ImConfig setExceptionHandler(ExecutorProvider provider) {
        this.exceptionHandler = provider;
        return this;
    }

    /**
     * 需要重试的错误码.
     *
     * @param codes 错误码
     */
    public ImConfig setRetryErrorCodes(int[] codes) {
        // A null or empty array leaves the previous set unchanged. Duplicates collapse, and the
        // stored set is unmodifiable.
        if (codes != null && codes.length > 0) {
            Set<Integer> errors = new HashSet<>(codes.length);
            for (int code : codes) {
                errors.add(code);
            }
            this.retryErrorCodes = Collections.unmodifiableSet(errors);
        }
        return this;
    }

    /**
     * 连接保活超时.
     *
     * @param sec 时间秒数，负数按 0 处理
     */
    public ImConfig setTimeout(int sec) {
        // Negative values clamp to 0, for example -5 becomes 0.
        this.timeout = sec < 0 ? 0 : sec;
        return this;
    }

    /**
     * TokenRefresher 实现设置.
     *
     * @param refresher TokenRefresher 对象
     */
    public ImConfig setTokenRefresher(TokenRefresher refresher) {
        this.tokenRefresher = refresher;
        return this;
    }

    /**
     * 设置日志回调.
     *
     * @param callback 回调
     */
    public ImConfig setLogCallback(ImLogCallback callback) {
        this.logCallback = callback;
        return this;
    }

    /**
     * 生成 Builder.
     *
     * @return Builder
     */
    public static ImConfig builder() {
        // Each call returns a fresh config holding the constructor defaults.
        return new ImConfig();
    }

    /**
     * @param allowedHosts 支持自定义域名的 HOST 列表
     */
    public ImConfig setAllowedHosts(Set<String> allowedHosts) {
        this.allowedHosts = allowedHosts;
        return this;
    }
}
