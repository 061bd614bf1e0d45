/*
 * Collects release logs on demand and uploads them. start installs a LogBuffer as the
 * ForwardingLogger sink and registers it plus an engine-backed sink, each capped at the per-source
 * line limit. A push command or a collectLogs call drains every registered sink into one list on
 * AppTaskExecutor, then filters it, sorts it by timestamp, writes it to a cache file and uploads
 * that file through OssUploader. After a successful upload the file URL is sent to a feedback
 * endpoint. A config-change notification re-registers the sinks so that new limits take effect.
 */
package com.renlaro.app.businesscommon.releaseinfocollection;

import android.util.Pair;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ReleaseLogService;
import com.renlaro.app.libraries.channel.LogCallback;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ForwardingLogger;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.IoUtils;
import com.renlaro.app.libraries.channel.ThrowableUtils;
import com.renlaro.app.libraries.channel.OssUploader;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.UploadCallback;
import com.renlaro.app.libraries.channel.LogSink;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ReleaseLogCollector implements NotificationObserver, ReleaseLogService, PushCommandHandler {

    private static final String LOG_TAG = "release_log_collect-%s";

    /**
     * App-side source; it is both the forwarding logger's target and one of the registered sinks.
     */
    private final LogBuffer buffer = new LogBuffer();

    /**
     * Sources drained on upload; every access synchronizes on this set.
     */
    private final Set<LogSink> listeners = new HashSet<LogSink>();

    @Override
    public void collectLogs(final LogCallback callback) {
        // Enabled means the per-source line limit from config is above 0.
        if (isEnabled()) {
            LogFacade.infoObject(LOG_TAG, "准备上传日志");
            AppTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadLogs(callback);
                }
            });
            // onStarted is reported once the upload task is queued, so it may arrive before or
            // after the upload work begins.
            if (callback != null) {
                callback.onStarted();
            }
        } else {
            if (callback != null) {
                callback.onSkipped();
            }
        }
    }

    private void uploadLogs(final LogCallback callback) {
        List<Pair<Long, String>> logList = new ArrayList<Pair<Long, String>>();
        // Lock to avoid to add listeners concurrently
        synchronized (listeners) {
            // All sinks drain into the same list, so the count logged after each sink is a running
            // total; draining also empties each source.
            for (LogSink listener : listeners) {
                listener.drainTo(logList);
                LogFacade.infoObject(LOG_TAG, "日志条数: " + logList.size() + ", " + listener);
            }
        }
        LogFacade.infoObject(LOG_TAG, "总日志条数: " + logList.size());
        if (!logList.isEmpty()) {
            Iterator<Pair<Long, String>> iterator = logList.iterator();
            while (iterator.hasNext()) {
                Pair<Long, String> next = iterator.next();
                // Filtering is repeated here because entries from the engine sink are never
                // checked by LogBuffer, and the keywords may have changed since buffering.
                if (LogFilter.shouldFilter(next.second)) {
                    iterator.remove();
                }
            }
            // Sorting by capture time interleaves the sources in time order, e.g. entries stamped
            // 1005 and 1002 come out as 1002, then 1005.
            logList.sort(new Comparator<Pair<Long, String>>() {
                @Override
                public int compare(Pair<Long, String> o1, Pair<Long, String> o2) {
                    return (int) (o1.first - o2.first);
                }
            });
            LogFacade.infoObject(LOG_TAG, "日志准备落地");
            // A null file means the write failed; writeLogFile has already reported the error, so
            // this run stops here.
            final File logFile = writeLogFile(logList);
            if (logFile != null) {
                LogFacade.infoObject(LOG_TAG, "日志落地成功, 准备上传");
            } else {
                LogFacade.infoObject(LOG_TAG, "日志落地失败");
                return;
            }
            OssUploader uploader = new OssUploader(AppContext.getInstance().getContext());
            uploader.uploadFileAsync(logFile,
                    logFile.getName(),
                    new UploadCallback() {
                        @Override
                        public void onSuccess(String fileName, final String url) {
                            LogFacade.infoObject(LOG_TAG, "上传成功，url ：" + url);
                            // The local copy is deleted after a successful upload, and also in
                            // onFailure below.
                            logFile.delete();
                            BizLogBuilder.map("log_collect_success")
                                    .putValue("k1", url)
                                    .commitAsync();
                            // The uploaded URL is posted as the feedback description, together
                            // with a fixed mobile value.
                            HttpClient.create()
                                    .setDomain(ChannelHost.NON_CORE)
                                    .setApiName("/client/1/support.feedback")
                                    .putParam("description", url)
                                    .putParam("mobile", "88888888888")
                                    .execute(new DataResultCallback<String>() {

                                        @Override
                                        public void onSuccess(String data) {
                                            LogFacade.infoObject(LOG_TAG, "日志url已经上报到用户反馈接口成功");
                                            // onFinished(true) is reached only after both the
                                            // upload and this feedback request succeed.
                                            if (callback != null) {
                                                callback.onFinished(true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String errorCode, String errorMessage) {
                                            LogFacade.warnObject(LOG_TAG, "日志url上报失败 " + errorCode + errorMessage);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(String fileName,
                                              ClientException clientException,
                                              ServiceException serviceException) {
                            logFile.delete();
                            String clientMessage = ThrowableUtils.getRootCauseDescription(clientException);
                            String serviceMessage = ThrowableUtils.getRootCauseDescription(serviceException);
                            LogFacade.infoObject(LOG_TAG, "日志上传失败:" + clientMessage + ", " + serviceMessage);
                            // The tech event records the file name and the root-cause descriptions
                            // of both exceptions.
                            BizLogBuilder.createTech("log_collect_fail")
                                    .putValue("k1", fileName)
                                    .putValue("k2", clientMessage)
                                    .putValue("k3", serviceMessage)
                                    .commitAsync();
                        }

                        @Override
                        public void onProgress(String fileName, long currentSize, long totalSize) {
                        }
                    });
        } else {
            // Nothing was drained from any sink, so the run is reported as skipped.
            if (callback != null) {
                callback.onSkipped();
            }
        }
    }

    /**
     * 将ArrayList中的日志以每行写入
     */
    private File writeLogFile(List<Pair<Long, String>> logList) {
        BufferedWriter writer = null;
        File logFile = null;
        try {
            // A random UUID name in the cache directory keeps repeated collections from writing to
            // the same file.
            logFile = new File(AppContext.getInstance().getContext().getCacheDir(), UUID.randomUUID().toString() + ".log");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile)));
            for (Pair<Long, String> pair : logList) {
                // Only the formatted text is written, one entry per line; the timestamps serve
                // only for sorting.
                writer.write(pair.second);
                writer.newLine();
            }
            writer.flush();
            writer.close();
        } catch (Exception e) {
            LogFacade.warnObject(e);
            BizLogBuilder.map("log_collect_save_file_fail")
                    .putValue("message", ThrowableUtils.getRootCauseDescription(e))
                    .commitAsync();
            if (logFile != null) {
                logFile.delete();
                logFile = null;
            }
        } finally {
            // Closing here covers the exception path, where the close above was never reached.
            IoUtils.closeQuietly(writer);
        }
        return logFile;
    }

    @Override
    public void addListener(LogSink listener) {
        synchronized (listeners) {
            // While collection is disabled, a sink is neither resized nor registered, so it is
            // left out of later uploads.
            if (isEnabled()) {
                // Each sink gets the per-source limit, e.g. 333 when maxLines is 1000.
                listener.setMaxSize(getMaxLines());
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(LogSink listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void start() {
        // Routes ForwardingLogger output into buffer, so app logging lands in the same object that
        // is drained on upload.
        ForwardingLogger.setSink(buffer);
        registerListeners();
        // Subscribes to the push command handled in onPushCommand and to the config change handled
        // in onNotify.
        MessageCenter.getInstance().observeConversation("cmd_collect_user_release_log_info", this);
        Framework.getInstance().getNavigator().addObserver("NOTIFY_TT_CONFIG_CHANGED", this);
    }

    private void registerListeners() {
        synchronized (listeners) {
            // Clearing first lets this run again on config changes. The nested addListener calls
            // re-enter the same monitor, which Java allows.
            listeners.clear();
            addListener(buffer);
            // Engine-side source: its dump and its line limit are delegated to the engine service.
            addListener(new LogSink() {
                @Override
                public void drainTo(List<Pair<Long, String>> collection) {
                    ServiceLocator.getEngineService().dumpAndClearLog(collection);
                }

                @Override
                public void setMaxSize(int maxSize) {
                    ServiceLocator.getEngineService().setMaxLogLines(maxSize);
                }

                @Override
                public String getSourceName() {
                    return "sdk";
                }
            });
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Re-registering applies the current maxLines to both sinks, or leaves the set empty when
        // collection is now disabled.
        if ("NOTIFY_TT_CONFIG_CHANGED".equals(notification.name)) {
            LogFacade.infoObject(LOG_TAG, "NOTIFY_CONFIG_CHANGED, 重新注册");
            registerListeners();
        }
    }

    @Override
    public void onPushCommand(String command, Object data) {
        if ("cmd_collect_user_release_log_info".equals(command)) {
            // Push-triggered collection passes no callback, so its outcome shows up only in logs
            // and stat events.
            collectLogs(null);
        }
    }

    /**
     * No payload class is needed, because the command's data is never used.
     */
    @Override
    public Class getCommandDataClass(String command) {
        // ignore data
        return null;
    }

    private boolean isEnabled() {
        // e.g. maxLines 2 gives a per-source limit of 0 and disables collection.
        return getMaxLines() > 0;
    }

    private int getMaxLines() {
        RuntimeInfoCollectConfig config = ConfigManager.getInstance()
                .get(RuntimeInfoCollectConfig.CONFIG_KEY, RuntimeInfoCollectConfig.class);
        // A missing config counts as 0, which keeps collection off.
        return config == null ? 0 : config.getPerMaxLines();
    }

}
