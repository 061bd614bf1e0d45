/*
 * Wires one log category, named by statName, to a persistence store, a batcher, the reporter and a
 * log hub, so records created here are stored, flushed and uploaded by the hub. The
 * HeartbeatConfig methods supply per-category intervals from BizLogConfig. Construction registers
 * for app state and schedules removal of expired logs; going to background flushes and, for the
 * stat category, also triggers an upload.
 */
package com.renlaro.app.stat;

import android.content.Context;

import com.renlaro.app.libraries.channel.AcLogBatcher;
import com.renlaro.app.libraries.channel.AcLogHub;
import com.renlaro.app.libraries.channel.AcLogItem;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.HeartbeatConfig;
import com.renlaro.app.libraries.channel.AppTaskExecutor;

import java.util.concurrent.Executor;

/**
 * 为各个stat实现持久化&进出后台刷新数据，并且定时刷新
 *
 */
class BizLogStatManager implements HeartbeatConfig, AppForegroundMonitor.AppStateListener {

    static final String LOG_ALIAS = "ac_log_alias";

    private final String statName;
    private final AcLogHub logManager;
    /**
     * Records passed to addLog go to this real-time reporter rather than straight to the hub.
     */
    private final RealTimeBizLogReporter usageTracker;
    private final Executor executor = AppTaskExecutor.getExecutor();

    BizLogStatManager(final Context context, String statName) {
        this.statName = statName;

        BizLogPersist persist = new BizLogPersist(context, statName);

        AcLogBatcher normalBatcher = new AcLogBatcher(persist);
        normalBatcher.setExecutor(executor);

        // createRecord is overridden so the hub produces BizLogRecord objects bound to it, which
        // the cast in createLog depends on.
        logManager = new AcLogHub(
            new AcLogBatcher(persist),
            persist,
            new BizLogReporter(statName),
            null) {
            @Override
            public AcLogItem createRecord(String tag) {
                return new BizLogRecord(logManager, tag);
            }
        };

        logManager.setExecutor(AppTaskExecutor.getExecutor());
        // Caps the number of stored logs per category, taken from BizLogConfig.
        logManager.setMaxLocalLogCount(BizLogConfig.getMaxLocalLogCount(statName));

        usageTracker = new RealTimeBizLogReporter(statName);

        AppForegroundMonitor.getInstance().addListener(this);

        // Hands the expiry cleanup to the executor instead of running it inline in the
        // constructor.
        triggerRemoveExpires();
    }

    private void triggerRemoveExpires() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logManager.removeExpires();
                LogFacade.debugObject("LogStat#%s#triggerRemoveExpires()", statName);
            }
        });
    }

    /**
     * 创建一个日志对象
     *
     * @param tag       tag是用于了解这条日志是干什么的
     * @param eventName eventName是对于具体事件的命名
     */
    public BizLogRecord createLog(String tag, String eventName) {
        // The cast holds because the overridden createRecord returns only BizLogRecord.
        BizLogRecord log = (BizLogRecord)logManager.createRecord(tag);
        log.setAlias(eventName);
        return log;
    }

    public void addLog(BizLogRecord log) {
        // Enqueued on the real-time reporter; hub flushing and uploads run separately.
        usageTracker.enqueue(log);
    }

    @Override
    public void flush() {
        logManager.flush();
    }

    @Override
    public void upload(int priority) {
        logManager.upload(priority);
    }

    @Override
    public int getFlushInterval() {
        return BizLogConfig.getLogFlushInterval(statName);
    }

    @Override
    public int getHighPrioritySendInterval() {
        return BizLogConfig.getHighPrioritySendInterval(statName);
    }

    @Override
    public int getLowPrioritySendInterval() {
        return BizLogConfig.getLowPrioritySendInterval(statName);
    }

    @Override
    public void onAppIntoForeground() {
    }

    /**
     * Every category flushes on background, but only stat also triggers an upload, with priority
     * 2.
     */
    @Override
    public void onAppIntoBackground() {
        flush();
        if (LogCategory.STAT_CATEGORY.equals(statName)) {
            logManager.triggerUpload(2);
        }
    }
}
