/*
 * Holds per-alias settings for business metric logging: an enable flag, a local store cap, flush
 * and send intervals, and a list of LogConfig rules that decide, action by action, whether a
 * record may be uploaded. createInstance starts from alias-specific defaults and asks
 * ConfigManager for the config named after the alias, keeping the defaults as fallback.
 * getInstance caches that result per alias, while the static interval getters build a fresh one on
 * every call. isForbidden runs a record's ac_action through every rule of its alias and stops at
 * the first refusal.
 */
package com.renlaro.app.stat;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.base.config.JsonConverter;
import com.renlaro.app.libraries.base.ipc.ProcessRole;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务指标上报配置
 */
public class BizLogConfig implements JsonConverter {

    /**
     * Cache of instances filled by getInstance, keyed by alias.
     */
    private static final Map<String, BizLogConfig> INSTANCES = new ConcurrentHashMap<>();

    /**
     * 设置该参数只是为了区分哪个业务的《指标日志配置》
     */
    private String alias;

    /**
     * 该日志是否允许上报
     */
    private boolean enabled = true;

    /**
     * 最大的本地存储数目
     */
    private int maxLocalLogCount = 10000;

    /**
     * 刷新数据库间隔
     */
    private int logFlushInterval = 10000;

    /**
     * 高优先级发送间隔
     */
    private int highPrioritySendInterval = 30000;

    /**
     * 低优先级发送间隔
     */
    private int lowPrioritySendInterval = highPrioritySendInterval;

    /**
     * Rules checked in list order by isForbidden. It is filled with the built-in rules only for
     * the tech alias, and replaced wholesale by a logConfigs array in JSON.
     */
    private final List<LogConfig> logConfigs = new ArrayList<>();

    @Override
    public Object parse(JSONObject json) {
        // Delegates to parseFrom, so converting JSON overlays it onto this instance's current
        // values instead of building a new object.
        return parseFrom(json);
    }

    private void setAlias(String alias) {
        this.alias = alias;

        // Only the tech alias starts with the DEVICE_RULE and NETWORK rules and a 45000 ms
        // high-priority interval. Every other alias gets no rules and 30000 ms.
        if ("tech".equals(alias)) {
            applyTechDefaults();
        } else {
            applyDefaults();
        }
    }

    private void applyTechDefaults() {
        this.enabled = true;
        this.maxLocalLogCount = 10000;
        this.logFlushInterval = 10000;
        this.highPrioritySendInterval = 15000 * 3;
        // In both default sets the low-priority interval copies the high one; only JSON can make
        // them differ.
        this.lowPrioritySendInterval = this.highPrioritySendInterval;
        logConfigs.addAll(Arrays.asList(LogConfig.DEVICE_RULE, LogConfig.NETWORK));
    }

    private void applyDefaults() {
        this.enabled = true;
        this.maxLocalLogCount = 10000;
        this.logFlushInterval = 10000;
        this.highPrioritySendInterval = 30000;
        this.lowPrioritySendInterval = this.highPrioritySendInterval;
    }

    /**
     * 用 JSON 中存在的字段覆盖当前配置
     */
    public BizLogConfig parseFrom(JSONObject json) {

        // Each field is overwritten only when its key exists in the JSON. The JSON key is enable,
        // while the field is named enabled.
        this.enabled = json.containsKey("enable") ?
                json.getBooleanValue("enable") : this.enabled;

        this.maxLocalLogCount = json.containsKey("maxLocalLogCount") ?
                json.getIntValue("maxLocalLogCount") : this.maxLocalLogCount;

        this.logFlushInterval = json.containsKey("logFlushInterval") ?
                json.getIntValue("logFlushInterval") : this.logFlushInterval;

        this.highPrioritySendInterval = json.containsKey("highPrioritySendInterval") ?
                json.getIntValue("highPrioritySendInterval") : this.highPrioritySendInterval;

        this.lowPrioritySendInterval = json.containsKey("lowPrioritySendInterval") ?
                json.getIntValue("lowPrioritySendInterval") : this.lowPrioritySendInterval;

        JSONArray configs = json.getJSONArray("logConfigs");
        // A missing array keeps the current rules. Otherwise the parsed list replaces them
        // entirely instead of being appended.
        if (configs != null) {
            List<LogConfig> list = JSON.parseArray(configs.toJSONString(), LogConfig.class);
            if (list != null) {
                logConfigs.clear();
                logConfigs.addAll(list);
            }
        }
        return this;
    }

    /**
     * 获取指定记录器的配置
     */
    @NonNull
    public static BizLogConfig getInstance(String alias) {
        // The first call for an alias builds and caches the instance; later calls return that same
        // object.
        BizLogConfig instance = INSTANCES.get(alias);
        if (instance != null) {
            return instance;
        }

        BizLogConfig newInstance = createInstance(alias);
        INSTANCES.put(alias, newInstance);
        return newInstance;
    }

    @NonNull
    private static BizLogConfig createInstance(String alias) {
        final String name = String.format("%sLogConfig", alias);
        final BizLogConfig defaultConfig = new BizLogConfig();
        defaultConfig.setAlias(alias);

        // The alias defaults are passed as the fallback, and a null result also falls back to
        // them. For alias tech the name looked up is techLogConfig.
        final BizLogConfig nameConfig = ConfigManager.getInstance().get(name, BizLogConfig.class, defaultConfig);
        return nameConfig != null ? nameConfig : defaultConfig;
    }

    static int getLogFlushInterval(String alias) {
        final BizLogConfig config = createInstance(alias);
        // Builds a fresh instance on each call instead of using the cache. A disabled config
        // yields a fixed 10000 ms instead of its own value.
        return config.enabled ? config.logFlushInterval : 10000;
    }

    /**
     * Same pattern as the other getters: a disabled config returns 30000 ms, whatever its stored
     * value is.
     */
    static int getHighPrioritySendInterval(String alias) {
        final BizLogConfig config = createInstance(alias);
        return config.enabled ? config.highPrioritySendInterval : 30000;
    }

    static int getLowPrioritySendInterval(String alias) {
        final BizLogConfig config = createInstance(alias);
        return config.enabled ? config.lowPrioritySendInterval : 30000;
    }

    static int getMaxLocalLogCount(String alias) {
        final BizLogConfig config = createInstance(alias);
        return config.enabled ? config.maxLocalLogCount : 10000;
    }

    /**
     * 判断该条日志是否被规则禁止上报
     */
    static boolean isForbidden(BizLogRecord record) {
        if (record == null) return true;

        final BizLogConfig config = getInstance(record.getAlias());
        // When the alias is disabled, the rules are skipped and the record is reported as not
        // forbidden.
        if (!config.enabled) {
            return false;
        }

        long startTime = SystemClock.uptimeMillis();
        final String action = record.get("ac_action");

        // Rules are tried in list order and the first refusal wins. With an empty list, nothing is
        // forbidden.
        for (LogConfig logConfig : config.logConfigs) {
            if (!logConfig.canUpload(action, config.alias)) {
                LogFacade.debugObject("LogConfig#forbid#logAlias:%s#costTime#action:%s ==> %s",
                        config.alias, action, SystemClock.uptimeMillis() - startTime);
                return true;
            }
        }
        return false;
    }

    /**
     * One upload rule. It applies only to actions in its actions list and blocks listed process
     * names. It samples by percent: once per day per device, once per day per process, or on every
     * call when strictType matches neither constant. Public fields and the no-argument constructor
     * let fastjson fill it from the logConfigs JSON.
     */
    @Keep
    public static class LogConfig {

        public boolean enable = true;
        public int percent = 100;
        /**
         * 0 means per-call sampling; see STRICT_TYPE_DEVICE and STRICT_TYPE_PROCESS for the daily
         * modes.
         */
        public int strictType = 0;
        public Set<String> disableProcess = new HashSet<>();
        public List<String> actions = new ArrayList<>();
        public String ruleName;

        /**
         * 严格类型，针对设备的
         */
        static final int STRICT_TYPE_DEVICE = 1;

        /**
         * 严格类型，针对进程的
         */
        static final int STRICT_TYPE_PROCESS = 2;

        static final LogConfig DEVICE_RULE = new LogConfig(
                "device_rule",
                STRICT_TYPE_DEVICE,
                "afu_action",
                "agoo_bind_app",
                "agoo_bind_user",
                "agoo_service_message",
                "agoo_service_message_exception"
        );

        /**
         * With percent(0) under device sampling, every daily roll fails (nextInt(100) < 0 is never
         * true), so these network actions are refused every day.
         */
        static final LogConfig NETWORK = new LogConfig(
                "network",
                STRICT_TYPE_DEVICE,
                "restful_request",
                "restful_response",
                "restful_exception").percent(0);

        private long lastStatTime;

        /**
         * Sampling result for the current day: 0 means not yet decided, 1 allowed, -1 refused.
         */
        private int isAllowToady;

        public LogConfig() { }

        public LogConfig(String ruleName, int strictType, String... actions) {
            this.ruleName = ruleName;
            this.strictType = strictType;
            this.actions.addAll(Arrays.asList(actions));
        }

        public LogConfig strictType(int type) {
            this.strictType = type;
            return this;
        }

        public LogConfig disableProcess(String process) {
            this.disableProcess.add(process);
            return this;
        }

        public LogConfig actions(String... acs) {
            this.actions.addAll(Arrays.asList(acs));
            return this;
        }

        public LogConfig percent(int percent) {
            this.percent = percent;
            return this;
        }

        /**
         * A disabled rule cares about no action, so canUpload lets everything pass through it.
         */
        private boolean isCare(@NonNull String action) {
            if (!enable) return false;
            return actions.contains(action);
        }

        /**
         * 不受本规则关注的 action 一律放行；被禁用的进程一律不上报
         */
        boolean canUpload(String action, String logAlias) {
            // String.valueOf turns a null action into the text null, so isCare never receives
            // null.
            if (!isCare(String.valueOf(action))) {
                return true;
            }

            final String currentPr = ProcessRole.getInstance().getProcessName();
            // A disabled process is refused before any sampling, whatever percent says.
            if (disableProcess.contains(currentPr)) {
                return false;
            }

            // 验证频控参数，保存到 SP
            if (strictType == STRICT_TYPE_DEVICE) {
                // Device mode reloads the saved state from preferences whenever either cached
                // field is zero, so a fresh instance reuses a decision already stored for this
                // rule name. The keys are last_stat_time_<ruleName> and is_allow_today_<ruleName>.
                if (isAllowToady == 0 || lastStatTime == 0) {
                    lastStatTime = AppContext.getInstance().getPreferences()
                            .getLong(String.format("%s_%s", "last_stat_time", ruleName), 0L);

                    isAllowToady = AppContext.getInstance().getPreferences()
                            .getInt(String.format("%s_%s", "is_allow_today", ruleName), 0);
                    LogFacade.debugObject("LogConfig#forbid#logAlias:%s#initRule:%s%s#" +
                            "strictType:%s#from_sp#lastStatTime:%s isAllowToady:%s",
                            logAlias, ruleName, hashCode(), strictType, lastStatTime, isAllowToady);
                }

                // A new roll happens when no decision exists or the saved one is from another day.
                // With percent 30, nextInt(100) yields 0 to 99 and only 0 to 29 allow, a 30 in 100
                // chance that then holds for the whole day. The result is saved back to
                // preferences.
                if (isAllowToady == 0 || !TimeUtils.isSameDayAsNow(lastStatTime)) {
                    if (new Random().nextInt(100) < percent) {
                        isAllowToady = 1;
                    } else {
                        isAllowToady = -1;
                    }
                    lastStatTime = System.currentTimeMillis();
                    AppContext.getInstance().getPreferences()
                            .putLong(String.format("%s_%s", "last_stat_time", ruleName), lastStatTime);
                    AppContext.getInstance().getPreferences()
                            .putInt(String.format("%s_%s", "is_allow_today", ruleName), isAllowToady);
                    LogFacade.debugObject("LogConfig#forbid#logAlias:%s#initRule:%s%s#strictType:%s#" +
                                    "lastStatTime:%s isAllowToady:%s", logAlias, ruleName, hashCode(),
                            strictType, lastStatTime, isAllowToady);
                }
                return isAllowToady == 1;

                // 验证频控参数，以进程为基准进行上报
            } else if (strictType == STRICT_TYPE_PROCESS) {
                // Process mode keeps the daily decision only in this object and never writes
                // preferences, so each instance rolls for itself.
                if (isAllowToady == 0 || !TimeUtils.isSameDayAsNow(lastStatTime)) {
                    if (new Random().nextInt(100) < percent) {
                        isAllowToady = 1;
                    } else {
                        isAllowToady = -1;
                    }
                    lastStatTime = System.currentTimeMillis();
                    LogFacade.debugObject("LogConfig#forbid#logAlias:%s#initRule:%s%s" +
                                    "#strictType:%s#lastStatTime:%s isAllowToady:%s", logAlias, ruleName,
                            hashCode(), strictType, lastStatTime, isAllowToady);
                }
                return isAllowToady == 1;
            }

            // Any other strictType rolls on every call. A percent of 0 or less always refuses, and
            // 100 or more always allows.
            if (percent <= 0) return false;
            return new Random().nextInt(100) < percent;
        }
    }
}
