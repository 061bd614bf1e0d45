/*
 * Turns app and module foreground and background transitions into business log events: a one-time
 * activate event, a startup event on each entry to foreground, an exit event with time spent, a
 * start-duration event and a periodic foreground heartbeat. The singleton registers itself with
 * the foreground monitor and the module status manager when it is built, so their callbacks drive
 * everything here. Flags in the app preferences carry state across process restarts, while
 * usageRecords, foregroundSince and the session id live only in memory. beginUsage and endUsage
 * pair up by name: a foreground callback opens a record and the matching background callback
 * closes and reports it.
 */
package com.renlaro.app.stat;

import android.os.SystemClock;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ModuleStatusManager;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * app生命周期事件统计
 *
 */
public class AppLifecycleStat implements AppForegroundMonitor.AppStateListener, ModuleStatusManager.ModuleStatusListener {

    /**
     * Wall-clock milliseconds of the first activation, read by isActivated.
     */
    private static final String PREF_KEY_ACTIVATE_TIME = "pref_key_activate_time";
    private static final String PREF_KEY_HAS_STAT_ACTIVATE = "pref_key_has_stat_activate";
    /**
     * Written true on background and false on foreground, so finding it still false at the next
     * foreground means the previous run never reached background.
     */
    private static final String PREF_KEY_LAST_TIME_HAS_STOPPED = "pref_key_last_time_has_stopped";

    private static final String APP_NAME = "app";
    private static final String ACTIVATE_EVENT = "activate";
    private static final String STARTUP_EVENT = "startup";
    private static final String EXIT_EVENT = "exit";
    private static final String APP_START_DURATION_EVENT = "application_start_duration";

    /**
     * Ten minutes between heartbeat events while the app is in foreground.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 600000L;

    private static AppLifecycleStat sInstance;

    /**
     * Open usage spans keyed by app or module name; endUsage removes the key when the span ends.
     */
    private final Map<String, UsageRecord> usageRecords = new HashMap<>();

    /**
     * Uptime at which the current heartbeat interval began; zero means no interval is open.
     */
    private long foregroundSince;
    public long appStartTime = 0L;
    /**
     * Static, so it lasts for the life of the process: only the first foreground entry creates it
     * and reports newSession as true.
     */
    private static String sSessionId;

    /**
     * Lazily creates the singleton under the class lock; creating it also registers both
     * listeners.
     */
    public static AppLifecycleStat getInstance() {
        if (sInstance == null) {
            synchronized (AppLifecycleStat.class) {
                if (sInstance == null) {
                    sInstance = new AppLifecycleStat();
                }
            }
        }

        return sInstance;
    }

    private AppLifecycleStat() {
        AppForegroundMonitor.getInstance().addListener(this);
        ModuleStatusManager.getInstance().addListener(this);
    }

    /**
     * Must be a SystemClock.uptimeMillis value, because onAppIntoForeground subtracts it from the
     * current uptime.
     */
    public void setAppStartTime(long a) {
        appStartTime = a;
    }

    /**
     * True only when an activation time was stored and it falls on the same day as now; an absent
     * value reads as 0 and gives false.
     */
    public boolean isActivated() {
        long val = AppContext.getInstance().getPreferences().getLong(PREF_KEY_ACTIVATE_TIME, 0L);
        if (val > 0) {
            return TimeUtils.isSameDayAsNow(val);
        }
        return false;
    }

    @Override
    public void onAppIntoForeground() {
        // Reported once per value: appStartTime is reset to 0 afterwards, so later foreground
        // entries skip it. Example: start at uptime 1000 and foreground at 3500 sends duration
        // 2500.
        if (appStartTime > 0) {
            long d = SystemClock.uptimeMillis() - appStartTime;
            if (d > 0) {
                BizLogBuilder.map(APP_START_DURATION_EVENT).putValue("duration", d).commitAsync();
            }
            appStartTime = 0;
        }

        // The default of false makes the first foreground with an empty preference store count as
        // first startup; the flag is then stored so activate events are not sent again.
        boolean firstStartup = !AppContext.getInstance().getPreferences().getBoolean(PREF_KEY_HAS_STAT_ACTIVATE, false);
        if (firstStartup) {
            AppContext.getInstance().getPreferences().putBoolean(PREF_KEY_HAS_STAT_ACTIVATE, true);
            AppContext.getInstance().getPreferences().putLong(PREF_KEY_ACTIVATE_TIME, System.currentTimeMillis());
            BizLogBuilder.map(ACTIVATE_EVENT).commitAsync();
            BizLogBuilder.map("realtime_activate").commitRealTimeAsync();
        }

        // Read before the flag is overwritten. With no stored value the default true yields false,
        // so a fresh install is not counted as coming from an exited app.
        boolean comeFromExitedApp = !AppContext.getInstance().getPreferences().getBoolean(PREF_KEY_LAST_TIME_HAS_STOPPED, true);
        AppContext.getInstance().getPreferences().putBoolean(PREF_KEY_LAST_TIME_HAS_STOPPED, false);

        boolean newSession = false;
        if (sSessionId == null) {
            sSessionId = UUID.randomUUID().toString();
            newSession = true;
        }

        BizLogBuilder.map(STARTUP_EVENT)
            .putValue("k1", comeFromExitedApp)
            .putValue("k2", newSession)
            .commitAsync();

        BizLogBuilder.map("realtime_startup").commitRealTimeAsync();

        // beginUsage ignores a name that already has an open record, so a repeated foreground call
        // keeps the original start time.
        beginUsage(APP_NAME, firstStartup);

        // 标记前台开始人生
        foregroundSince = SystemClock.uptimeMillis();

        // 开启10分钟的心跳
        AppTaskExecutor.postDelayed(HEARTBEAT_INTERVAL_MS, heartbeatTask);
    }

    @Override
    public void onAppIntoBackground() {
        // Stored first so the next foreground entry can tell that this run reached background.
        AppContext.getInstance().getPreferences().putBoolean(PREF_KEY_LAST_TIME_HAS_STOPPED, true);

        // Ends the app span, which sends app_exit with its duration.
        endUsage(APP_NAME);

        // 关闭心跳统计
        AppTaskExecutor.removeCallbacks(heartbeatTask);
        // Runs the heartbeat once by hand to report the partial interval since the last beat,
        // before foregroundSince is cleared below.
        heartbeatTask.run();
        // 标记后台开始人生
        foregroundSince = 0;
    }

    @Override
    public void onModuleForeground(String moduleName, boolean firstStartup) {
        // Module events are prefixed with its name, e.g. a module named video sends video_activate
        // and video_startup; the caller decides firstStartup.
        if (firstStartup) {
            BizLogBuilder.map(moduleName + "_" + ACTIVATE_EVENT).commitAsync();
        }
        BizLogBuilder.map(moduleName + "_" + STARTUP_EVENT).commitAsync();
        beginUsage(moduleName, firstStartup);
    }

    @Override
    public void onModuleBackground(String moduleName, boolean isMainModule) {
        // isMainModule is not used; only the open span for moduleName is ended.
        endUsage(moduleName);
    }

    /**
     * Start uptime and first-startup flag of one open usage span.
     */
    private static class UsageRecord {

        public final long startTime;
        public final boolean firstStartup;

        public UsageRecord(long startTime, boolean firstStartup) {
            this.startTime = startTime;
            this.firstStartup = firstStartup;
        }
    }

    /**
     * Reports the time since foregroundSince, then restarts the interval at the current uptime.
     * Example: foregroundSince 1000 and a run at 601000 sends duration 600000. It reposts itself
     * only while the monitor reports foreground.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            long current = SystemClock.uptimeMillis();
            if (foregroundSince > 0) {
                long duration = current - foregroundSince;
                BizLogBuilder.map("app_foreground_heartbeat")
                    .putValue("duration", duration)
                    .commitAsync();
            }

            // 开启10分钟的心跳
            foregroundSince = current;
            if (AppForegroundMonitor.getInstance().isAppForeground()) {
                AppTaskExecutor.postDelayed(HEARTBEAT_INTERVAL_MS, this);
            }
        }
    };

    /**
     * A null name or one with an open record is ignored, so the first start time wins.
     */
    private void beginUsage(final String recordName, boolean firstStartup) {
        if (recordName != null && !usageRecords.containsKey(recordName)) {
            long startTime = SystemClock.uptimeMillis();
            usageRecords.put(recordName, new UsageRecord(startTime, firstStartup));
        }
    }

    /**
     * Unknown or already ended names return early. The event is named after the record, e.g.
     * app_exit for the app span.
     */
    private void endUsage(String recordName) {
        if (recordName == null) {
            return;
        }

        UsageRecord usageRecord = usageRecords.remove(recordName);
        if (usageRecord == null) {
            return;
        }

        boolean firstStartup = usageRecord.firstStartup;
        long startTime = usageRecord.startTime;
        long duration = SystemClock.uptimeMillis() - startTime;

        LogFacade.debugObject("UsageStatManager endRecordUsage " + recordName
            + " duration=" + duration
            + " firstStartup=" + firstStartup);

        // A duration of zero, begin and end in the same millisecond, sends no exit event.
        if (duration > 0) {
            BizLogBuilder.map(recordName + "_" + EXIT_EVENT)
                .putValue("duration", duration)
                .commitAsync();
        }
    }
}
