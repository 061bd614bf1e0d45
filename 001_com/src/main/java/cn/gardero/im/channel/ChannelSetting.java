/*
 * Holds the configuration an IM channel is built from: the context, the driver and factory
 * objects, the endpoint connector, feature flags, and timing limits for heartbeats, retries,
 * backoff and timeouts. Instances come only from the nested builder. Its setters write straight
 * into one ChannelSetting and silently keep the previous value when an argument is out of range.
 * build then derives a connector from any separately set scheme, host and port, and restores the
 * default backoff pair when the minimum exceeds the maximum.
 */
package cn.gardero.im.channel;

import android.content.Context;

import com.renlaro.app.libraries.channel.AnalyticsSink;
import com.renlaro.app.libraries.channel.ChannelDriver;
import com.renlaro.app.libraries.channel.ChannelFactory;
import com.renlaro.app.libraries.channel.ConnectionStatus;

public class ChannelSetting {

    public static final int DEFAULT_UNSET = -1;

    /**
     * 时间范围为10分钟
     */
    public static final long MAX_DURATION = (long) 60000 * 10;

    /**
     * 心跳间隔
     */
    public static final long DEFAULT_HEARTBEAT_INTERVAL = 5000;

    /**
     * 每次连接，重试的次数。默认无限制
     */
    public static final int DEFAULT_RETRY_COUNT = -1;

    /**
     * 最大重试的次数
     */
    public static final int DEFAULT_MAX_RETRIES = 2;

    /**
     * Default connect timeout in milliseconds; with the default two retries,
     * getMaxTotalConnectTime gives 10000 × 3 = 30000.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 10000;

    /**
     * 超时时间
     */
    public static final long DEFAULT_LOGIN_TIMEOUT = 30000;

    /**
     * The builder accepts a backoff factor from 1 up to, but not including, 10.
     */
    public static final float DEFAULT_BACKOFF_FACTOR = 2;

    /**
     * Must not exceed maxBackoff, or build resets both values to these defaults.
     */
    public static final long DEFAULT_MIN_BACKOFF = 3000;

    /**
     * 最大退避时间
     */
    public static final long DEFAULT_MAX_BACKOFF = 48000;

    /**
     * 链接闲置超时时间
     */
    public static final long DEFAULT_IDLE_TIMEOUT = 30000;

    /**
     * 挂起超时
     */
    public static final long DEFAULT_SUSPEND_TIMEOUT = 60000;

    private Context context;

    private ChannelDriver driver;

    private ChannelFactory channelFactory;

    private AnalyticsSink analyticsSink;

    private ConnectionStatus connectorSource;

    /**
     * 连接地址
     */
    private ChannelConnector connector;

    /**
     * All four flags start false and change only through the builder.
     */
    private boolean autoReconnect = false;

    private boolean autoLogin = false;

    private boolean autoResume = false;

    private boolean debug = false;

    /**
     * 心跳间隔
     */
    private long heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

    /**
     * 每次连接，重试的次数。默认无限制
     */
    private int retryCount = DEFAULT_RETRY_COUNT;

    private float backoffFactor = DEFAULT_BACKOFF_FACTOR;

    private long minBackoff = DEFAULT_MIN_BACKOFF;

    /**
     * 最大退避时间
     */
    private long maxBackoff = DEFAULT_MAX_BACKOFF;

    /**
     * 最大重试的次数
     */
    private int maxRetries = DEFAULT_MAX_RETRIES;

    /**
     * 连接超时
     */
    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    /**
     * 登录超时
     */
    private long loginTimeout = DEFAULT_LOGIN_TIMEOUT;

    /**
     * 链接闲置超时时间
     */
    private long idleTimeout = DEFAULT_IDLE_TIMEOUT;

    /**
     * Like the other durations, the builder accepts only values from 0 to MAX_DURATION.
     */
    private long suspendTimeout = DEFAULT_SUSPEND_TIMEOUT;

    /**
     * Private, so settings are created only through builder().
     */
    private ChannelSetting() { }

    public Context getContext() {
        return context;
    }

    public ChannelFactory getChannelFactory() {
        return channelFactory;
    }

    public AnalyticsSink getAnalyticsSink() {
        return analyticsSink;
    }

    public ConnectionStatus getConnectorSource() {
        return connectorSource;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public ChannelDriver getDriver() {
        return driver;
    }

    public ChannelConnector getConnector() {
        return connector;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isDebug() {
        return debug;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * An upper bound from timeouts alone: connectTimeout times the number of attempts, which is
     * maxRetries + 1. For example, 10000 ms and 2 retries give 30000 ms, and a maxRetries of -1
     * gives Long.MAX_VALUE. The builder caps both inputs at 600000 ms and 99 retries, so the
     * product cannot overflow a long.
     */
    public long getMaxTotalConnectTime() {
        if (maxRetries >= 0) {
            return connectTimeout * (maxRetries + 1);
        }
        return Long.MAX_VALUE;
    }

    public long getLoginTimeout() {
        return loginTimeout;
    }

    public float getBackoffFactor() {
        return backoffFactor;
    }

    public long getMinBackoff() {
        return minBackoff;
    }

    public long getMaxBackoff() {
        return maxBackoff;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public long getSuspendTimeout() {
        return suspendTimeout;
    }

    public static ChannelSettingBuilder builder() {
        return new ChannelSettingBuilder();
    }

    /**
     * Keeps a single ChannelSetting and changes it in every setter. build returns that same
     * instance, so setters called after build, or a second build, alter the setting already handed
     * out.
     */
    public static class ChannelSettingBuilder {
        private ChannelSetting setting;

        /**
         * Held here rather than in the setting, and turned into a connector only in build.
         */
        private String scheme;
        private String host;
        private int port;

        private ChannelSettingBuilder() {
            setting = new ChannelSetting();
        }

        public ChannelSettingBuilder setContext(Context context) {
            setting.context = context;
            return this;
        }

        public ChannelSettingBuilder setDriver(ChannelDriver driver) {
            setting.driver = driver;
            return this;
        }

        public ChannelSettingBuilder setChannelFactory(ChannelFactory channelFactory) {
            setting.channelFactory = channelFactory;
            return this;
        }

        public ChannelSettingBuilder setAnalyticsSink(AnalyticsSink analyticsSink) {
            setting.analyticsSink = analyticsSink;
            return this;
        }

        public ChannelSettingBuilder setConnectorSource(ConnectionStatus connectorSource) {
            setting.connectorSource = connectorSource;
            return this;
        }

        public ChannelSettingBuilder setAutoReconnect(boolean autoReconnect) {
            setting.autoReconnect = autoReconnect;
            return this;
        }

        public ChannelSettingBuilder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public ChannelSettingBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public ChannelSettingBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * If setHost and a positive setPort are also used, build replaces this connector, whatever
         * the call order.
         */
        public ChannelSettingBuilder setConnector(ChannelConnector connector) {
            setting.connector = connector;
            return this;
        }

        public ChannelSettingBuilder setAutoLogin(boolean autoLogin) {
            setting.autoLogin = autoLogin;
            return this;
        }

        /**
         * Accepts -1 to 99; any other value is ignored and the previous value stays.
         */
        public ChannelSettingBuilder setRetryCount(int retryCount) {
            if (isValidRetryCount(retryCount)) {
                setting.retryCount = retryCount;
            }
            return this;
        }

        /**
         * Like the other duration setters, this accepts 0 to 600000 ms (MAX_DURATION); for
         * example, 900000 is ignored and the previous value stays.
         */
        public ChannelSettingBuilder setConnectTimeout(long connectTimeout) {
            if (isValidDuration(connectTimeout)) {
                setting.connectTimeout = connectTimeout;
            }
            return this;
        }

        public ChannelSettingBuilder setAutoResume(boolean autoResume) {
            setting.autoResume = autoResume;
            return this;
        }

        public ChannelSettingBuilder setMaxRetries(int maxRetries) {
            if (isValidRetryCount(maxRetries)) {
                setting.maxRetries = maxRetries;
            }
            return this;
        }

        public ChannelSettingBuilder setLoginTimeout(long loginTimeout) {
            if (isValidDuration(loginTimeout)) {
                setting.loginTimeout = loginTimeout;
            }
            return this;
        }

        public ChannelSettingBuilder setDebug(boolean debug) {
            setting.debug = debug;
            return this;
        }

        public ChannelSettingBuilder setHeartbeatInterval(long heartbeatInterval) {
            if (isValidDuration(heartbeatInterval)) {
                setting.heartbeatInterval = heartbeatInterval;
            }
            return this;
        }

        public ChannelSettingBuilder setMinBackoff(long minBackoff) {
            if (isValidDuration(minBackoff)) {
                setting.minBackoff = minBackoff;
            }
            return this;
        }

        public ChannelSettingBuilder setMaxBackoff(long maxBackoff) {
            if (isValidDuration(maxBackoff)) {
                setting.maxBackoff = maxBackoff;
            }
            return this;
        }

        public ChannelSettingBuilder setIdleTimeout(long idleTimeout) {
            if (isValidDuration(idleTimeout)) {
                setting.idleTimeout = idleTimeout;
            }
            return this;
        }

        public ChannelSettingBuilder setSuspendTimeout(long suspendTimeout) {
            if (isValidDuration(suspendTimeout)) {
                setting.suspendTimeout = suspendTimeout;
            }
            return this;
        }

        /**
         * Accepts 1 <= v < 10; for example, 0.5 or 10 is ignored and the factor stays at its
         * default of 2. NaN fails both comparisons and is ignored too.
         */
        public ChannelSettingBuilder setBackoffFactor(float v) {
            if (1 <= v && v < 10) {
                setting.backoffFactor = v;
            }
            return this;
        }

        /**
         * Host and port override setConnector only when host is non-null and port is positive. The
         * scheme is taken as set, so it stays null if setScheme was never called.
         */
        public ChannelSetting build() {
            if (host != null && port > 0) {
                setting.connector = new ChannelConnector("default", scheme, host, port);
            }
            // Both bounds are reset together: with setMinBackoff(5000) and setMaxBackoff(4000),
            // 5000 > 4000, so both custom values are replaced by 3000 and 48000.
            if (setting.minBackoff > setting.maxBackoff) {
                setting.minBackoff = DEFAULT_MIN_BACKOFF;
                setting.maxBackoff = DEFAULT_MAX_BACKOFF;
            }
            return setting;
        }

        /**
         * -1 is the only negative value accepted; getMaxTotalConnectTime treats a negative
         * maxRetries as unbounded.
         */
        private boolean isValidRetryCount(int count) {
            return -1 <= count && count < 100;
        }

        /**
         * Zero is accepted, so a timeout or interval can be set to 0.
         */
        private boolean isValidDuration(long duration) {
            return 0 <= duration && duration <= ChannelSetting.MAX_DURATION;
        }
    }
}
