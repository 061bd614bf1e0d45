/*
 * Holds per-alias settings for business logging and decides whether a given event may be recorded.
 * getInstance caches one config per alias; createConfig asks ConfigManager for the key
 * "<alias>LogConfig" and falls back to a config already filled with that alias's defaults.
 * fromJson overlays only the keys present in the JSON, so absent keys keep their defaults. The
 * static interval and count getters call createConfig directly, not the cache, and return fixed
 * values when the config is disabled. isForbidden runs the event's action through the cached
 * config's LogConfig rules, each of which samples by percent, optionally fixing a decision per day
 * in memory or in PreferenceStore.
 */
package cn.gardero.im.common.stat;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.format.Time;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.base.config.JsonConverter;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.PreferenceStore;
import com.renlaro.app.libraries.channel.ProcessManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BizLogConfig implements JsonConverter {

    /**
     * One entry per alias, filled lazily by getInstance and never removed here.
     */
    private static final Map<String, BizLogConfig> instances = new ConcurrentHashMap<>();

    @NonNull
    public static BizLogConfig getInstance(String alias) {
        BizLogConfig bizLogConfig = instances.get(alias);
        // Created on first request; the result is never null because createConfig falls back to
        // its default.
        if (bizLogConfig == null) {
            bizLogConfig = createConfig(alias);
            instances.put(alias, bizLogConfig);
        }
        return bizLogConfig;
    }

    @NonNull
    private static BizLogConfig createConfig(String alias) {
        // For example, alias "tech" gives the key "techLogConfig".
        String key = String.format("%sLogConfig", alias);
        BizLogConfig defaultValue = new BizLogConfig();
        // The default is given alias-specific values before the lookup, so it is correct on its
        // own whenever ConfigManager yields null.
        defaultValue.applyAlias(alias);
        BizLogConfig bizLogConfig = ConfigManager.getInstance().get(key, BizLogConfig.class, defaultValue);
        return bizLogConfig == null ? defaultValue : bizLogConfig;
    }

    static int getLogFlushInterval(String alias) {
        BizLogConfig bizLogConfig = createConfig(alias);
        // When disabled, the fixed 10 * 1000 (10000) is used instead of any configured value; the
        // other getters follow the same pattern.
        if (bizLogConfig.enable) {
            return bizLogConfig.logFlushInterval;
        }
        return 10 * 1000;
    }

    static int getHighPrioritySendInterval(String alias) {
        BizLogConfig bizLogConfig = createConfig(alias);
        if (bizLogConfig.enable) {
            return bizLogConfig.highPrioritySendInterval;
        }
        return 30 * 1000;
    }

    static int getLowPrioritySendInterval(String alias) {
        BizLogConfig bizLogConfig = createConfig(alias);
        if (bizLogConfig.enable) {
            return bizLogConfig.lowPrioritySendInterval;
        }
        return 30 * 1000;
    }

    static int getMaxLocalLogCount(String alias) {
        BizLogConfig bizLogConfig = createConfig(alias);
        if (bizLogConfig.enable) {
            return bizLogConfig.maxLocalLogCount;
        }
        return 10 * 1000;
    }

    static boolean isForbidden(BizLogEvent event) {
        // A null event is treated as forbidden so it is never recorded.
        if (event == null) {
            return true;
        }
        BizLogConfig bizLogConfig = getInstance(event.getAlias());
        // With the config disabled no rule is consulted and nothing is forbidden.
        if (bizLogConfig.enable) {
            // The start time is used only to report the check's cost in the debug log.
            long startTime = SystemClock.uptimeMillis();
            String ac_action = event.get("ac_action");
            for (LogConfig config :
                    bizLogConfig.logConfigs) {
                // Rules are checked in list order and the first refusal forbids the event. For
                // example, action "login" in a rule with percent 10 and strictType 0 passes about
                // one call in ten.
                if (!config.canUpload(ac_action, bizLogConfig.alias)) {
                    long costTime = SystemClock.uptimeMillis() - startTime;
                    ImLog.debug("LogConfig", "forbid#logAlias:%s#costTime#action:%s ==> %s",
                            bizLogConfig.alias, ac_action, costTime);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return fromJson(jsonObject);
    }

    @Keep
    public static class LogConfig {

        private static final String SP_KEY_LAST_STAT_TIME = "last_stat_time";
        private static final String SP_KEY_IS_ALLOW_TODAY = "is_allow_today";

        /**
         * Only exactly 1 or 2 select a daily mode, because canUpload compares strictType with ==;
         * any other value, including 3, samples on every call.
         */
        static final int STRICT_TYPE_DEVICE = (1 << 0);
        static final int STRICT_TYPE_PROCESS = (1 << 1);

        public boolean enable = true;
        /**
         * Chance out of 100 that a cared action passes; 0 means it never passes, 100 means it
         * always does.
         */
        public int percent = 10;
        public int strictType = 0;
        public Set<String> disableProcess = new HashSet<>();
        public List<String> actions = new ArrayList<>();
        public String ruleName;

        /**
         * Wall-clock time of the last daily decision, compared by calendar day in isToday.
         */
        private long lastStatTime;
        /**
         * Tri-state daily decision: 0 undecided, 1 allowed, -1 denied.
         */
        private int isAllowToady;

        public LogConfig() {
        }

        /**
         * Copies each vararg action into the list; the builder methods below add to the same state
         * and return this for chaining.
         */
        public LogConfig(String ruleName, int strictType, String... actions) {
            this.ruleName = ruleName;
            this.strictType = strictType;
            for (String item :
                    actions) {
                this.actions.add(item);
            }
        }

        public LogConfig strictType(int strictType) {
            this.strictType = strictType;
            return this;
        }

        /**
         * Adds an exact process name; canUpload uses contains, so no prefix matching takes place.
         */
        public LogConfig disableProcess(String prefix) {
            disableProcess.add(prefix);
            return this;
        }

        public LogConfig actions(String... actions) {
            for (String item :
                    actions) {
                this.actions.add(item);
            }
            return this;
        }

        public LogConfig percent(int percent) {
            this.percent = percent;
            return this;
        }

        /**
         * A disabled rule cares about no action, which makes canUpload return true.
         */
        private boolean isCare(@NonNull String action) {
            if (!enable) {
                return false;
            }
            return actions.contains(action);
        }

        boolean canUpload(String action, String logAlias) {
            // String.valueOf turns a null action into "null", so the lookup never throws; actions
            // outside this rule always pass.
            if (!isCare(String.valueOf(action))) {
                return true;
            }
            String processName = ProcessManager.getInstance().getProcessName();
            // The current process name must match exactly; listed processes refuse every cared
            // action regardless of percent.
            if (disableProcess.contains(processName)) {
                return false;
            }
            boolean result;
            // Device mode stores the decision under "last_stat_time_<ruleName>" and
            // "is_allow_today_<ruleName>", so it outlives this in-memory instance.
            if (strictType == STRICT_TYPE_DEVICE) {
                // Stored values are loaded only while one of the in-memory values is unset.
                if (isAllowToady == 0 || lastStatTime == 0) {
                    lastStatTime = PreferenceStore.getLong(String.format("%s_%s", SP_KEY_LAST_STAT_TIME, ruleName), 0L);
                    isAllowToady = PreferenceStore.getInt(String.format("%s_%s", SP_KEY_IS_ALLOW_TODAY, ruleName), 0);
                    ImLog.debug("LogConfig", "forbid#logAlias:%s#initRule:%s%s#strictType:%s#from_sp#lastStatTime:%s isAllowToady:%s",
                            logAlias, ruleName, Integer.valueOf(hashCode()), strictType, lastStatTime, isAllowToady);
                }
                // A new roll happens when undecided or when the last decision was not made today.
                // With percent 10, a roll of 7 sets 1 for the rest of the day and a roll of 42
                // sets -1.
                if (isAllowToady == 0 || !isToday(lastStatTime)) {
                    int random = new Random().nextInt(100);
                    if (random < percent) {
                        isAllowToady = 1;
                    } else {
                        isAllowToady = -1;
                    }
                    lastStatTime = System.currentTimeMillis();
                    PreferenceStore.put(String.format("%s_%s", SP_KEY_LAST_STAT_TIME, ruleName), lastStatTime);
                    PreferenceStore.put(String.format("%s_%s", SP_KEY_IS_ALLOW_TODAY, ruleName), isAllowToady);
                    ImLog.debug("LogConfig", "forbid#logAlias:%s#initRule:%s%s#strictType:%s#lastStatTime:%s isAllowToady:%s",
                            logAlias, ruleName, Integer.valueOf(hashCode()), strictType, lastStatTime, isAllowToady);
                }
                result = isAllowToady == 1;
            } else if (strictType == STRICT_TYPE_PROCESS) {
                if (isAllowToady == 0 || !isToday(lastStatTime)) {
                    int random = new Random().nextInt(100);
                    if (random < percent) {
                        isAllowToady = 1;
                    } else {
                        isAllowToady = -1;
                    }
                    lastStatTime = System.currentTimeMillis();
                    ImLog.debug("LogConfig", "forbid#logAlias:%s#initRule:%s%s#strictType:%s#lastStatTime:%s isAllowToady:%s",
                            logAlias, ruleName, Integer.valueOf(hashCode()), strictType, lastStatTime, isAllowToady);
                }
                result = isAllowToady == 1;
            } else {
                // Per-call sampling; percent 0 or less short-circuits to false without drawing a
                // number.
                result = percent > 0 && new Random().nextInt(100) < percent;
            }
            return result;
        }

        private boolean isToday(long time) {
            return isSameDay(time, System.currentTimeMillis());
        }

        /**
         * Compares local calendar year, month and day; Time() uses the default time zone, so two
         * times straddling local midnight count as different days.
         */
        private boolean isSameDay(long someDate, long anotherDate) {
            Time someTime = new Time();
            someTime.set(someDate);
            int someYear = someTime.year;
            int someMonth = someTime.month;
            int someDay = someTime.monthDay;

            someTime.set(anotherDate);
            int otherYear = someTime.year;
            int otherMonth = someTime.month;
            int otherDay = someTime.monthDay;
            return (someYear == otherYear && someMonth == otherMonth && someDay == otherDay);
        }
    }

    private boolean enable = true;
    /**
     * Defaults; applyAlias overwrites them, and fromJson may then override them.
     */
    private int maxLocalLogCount = 10 * 1000;
    private int logFlushInterval = 10 * 1000;
    private int highPrioritySendInterval = 30 * 1000;
    /**
     * Copies highPrioritySendInterval at field initialisation, which gives 30000.
     */
    private int lowPrioritySendInterval = highPrioritySendInterval;
    private final List<LogConfig> logConfigs = new ArrayList<>();
    private String alias;

    /**
     * "tech" gets 45 * 1000 send intervals, and every other alias gets 30 * 1000.
     */
    private void applyAlias(String alias) {
        this.alias = alias;
        if ("tech".equals(alias)) {
            applyTechDefaults();
        } else {
            applyDefaults();
        }
    }

    private void applyTechDefaults() {
        enable = true;
        maxLocalLogCount = 10 * 1000;
        logFlushInterval = 10 * 1000;
        highPrioritySendInterval = 45 * 1000;
        lowPrioritySendInterval = highPrioritySendInterval;
    }

    private void applyDefaults() {
        enable = true;
        maxLocalLogCount = 10 * 1000;
        logFlushInterval = 10 * 1000;
        highPrioritySendInterval = 30 * 1000;
        lowPrioritySendInterval = highPrioritySendInterval;
    }

    /**
     * Only keys present in the JSON replace the current values; alias is not read from the JSON
     * and stays as set on this object.
     */
    public BizLogConfig fromJson(JSONObject jsonObject) {
        this.enable = jsonObject.containsKey("enable") ? jsonObject.getBooleanValue("enable") : this.enable;
        this.maxLocalLogCount = jsonObject.containsKey("maxLocalLogCount") ?
                jsonObject.getIntValue("maxLocalLogCount") : this.maxLocalLogCount;
        this.logFlushInterval = jsonObject.containsKey("logFlushInterval") ?
                jsonObject.getIntValue("logFlushInterval") : this.logFlushInterval;
        this.highPrioritySendInterval = jsonObject.containsKey("highPrioritySendInterval") ?
                jsonObject.getIntValue("highPrioritySendInterval") : this.highPrioritySendInterval;
        this.lowPrioritySendInterval = jsonObject.containsKey("lowPrioritySendInterval") ?
                jsonObject.getIntValue("lowPrioritySendInterval") : this.lowPrioritySendInterval;

        JSONArray logConfigs = jsonObject.getJSONArray("logConfigs");
        if (logConfigs != null) {
            // The array is serialized again so fastjson can bind each element to LogConfig. A
            // parsed list replaces the rules wholesale; a missing array keeps the existing rules.
            List<LogConfig> parsed = JSON.parseArray(logConfigs.toJSONString(), LogConfig.class);
            if (parsed != null) {
                this.logConfigs.clear();
                this.logConfigs.addAll(parsed);
            }
        }
        return this;
    }
}
