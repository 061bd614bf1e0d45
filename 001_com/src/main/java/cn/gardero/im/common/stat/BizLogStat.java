/*
 * Runs the local pipeline for one log type. Events created here are persisted through
 * BizLogPersist, batched and uploaded by BizLogReporter, while submitted events go to
 * RealTimeBizLogReporter. The constructor wires these parts, sets the local size limit from
 * BizLogConfig, registers for foreground changes and queues removal of expired logs. As heartbeat
 * config it supplies the flush and send intervals for its type. When the app goes to the
 * background it flushes and, for the stat type only, also triggers an upload.
 */
package cn.gardero.im.common.stat;

import android.content.Context;

import com.renlaro.app.libraries.channel.ActivityStatusManager;
import com.renlaro.app.libraries.channel.AcLogBatcher;
import com.renlaro.app.libraries.channel.AcLogItem;
import com.renlaro.app.libraries.channel.AcLogHub;
import com.renlaro.app.libraries.channel.HeartbeatConfig;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.ThreadUtils;

import java.util.concurrent.Executor;

class BizLogStat implements HeartbeatConfig, ActivityStatusManager.ForegroundListener {

  private final String logType;

  private final AcLogHub logger;

  private final RealTimeBizLogReporter sender;

  /**
   * Serial queue on which expired logs are removed.
   */
  private final Executor executor = ThreadUtils.getSerialExecutor();

  static final String LOG_ALIAS = "ac_log_alias";

  BizLogStat(Context context, String logType) {
    this.logType = logType;
    BizLogPersist persister = new BizLogPersist(context, logType);
    AcLogBatcher processor = new AcLogBatcher(persister);
    processor.setExecutor(executor);
    logger = new AcLogHub(new AcLogBatcher(persister), persister, new BizLogReporter(logType), null) {

      @Override
      public AcLogItem createRecord(String action) {
        // Reads the logger field, so records can only be created after the constructor has
        // assigned it; startLog casts the result back to BizLogEvent.
        return new BizLogEvent(logger, action);
      }
    };
    logger.setExecutor(ThreadUtils.getSerialExecutor());
    logger.setMaxLocalLogCount(BizLogConfig.getMaxLocalLogCount(logType));
    sender = new RealTimeBizLogReporter(logType);
    ActivityStatusManager.getInstance().addListener(this);
    removeExpired();
  }

  private void removeExpired() {
    executor.execute(new Runnable() {

      @Override
      public void run() {
        logger.removeExpires();
        ImLog.debug("IM_SDK", "LogStat#%s#triggerRemoveExpires()", logType);
      }
    });
  }

  public BizLogEvent startLog(String action, String logAlias) {
    BizLogEvent eventEntry = (BizLogEvent) logger.createRecord(action);
    eventEntry.setAlias(logAlias);
    return eventEntry;
  }

  public void submit(BizLogEvent eventEntry) {
    sender.enqueue(eventEntry);
  }

  @Override
  public void flush() {
    logger.flush();
  }

  @Override
  public void upload(int level) {
    logger.triggerUpload(level);
  }

  @Override
  public int getFlushInterval() {
    return BizLogConfig.getLogFlushInterval(logType);
  }

  @Override
  public int getHighPrioritySendInterval() {
    return BizLogConfig.getHighPrioritySendInterval(logType);
  }

  @Override
  public int getLowPrioritySendInterval() {
    return BizLogConfig.getLowPrioritySendInterval(logType);
  }

  @Override
  public void onBackground() {
    flush();
    // Tech logs are only flushed here; stat logs are also uploaded.
    if (StatType.STAT.equals(logType)) {
      logger.upload(2);
    }
  }

  @Override
  public void onForeground() {

  }
}
