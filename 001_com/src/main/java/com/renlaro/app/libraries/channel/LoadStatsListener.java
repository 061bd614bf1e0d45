/*
 * Times each stage of one image request. onStageStart stores the negated clock under a stage name,
 * and onStageEnd adds the end clock, so each entry becomes elapsed milliseconds. lookupStage picks
 * the name and origin type from the stage's class. When the stage named memoryLookup ends, a
 * LoadEvent goes to the sink, and decode start and end are forwarded to the optional
 * DecodeListener.
 */
package com.renlaro.app.libraries.channel;

import com.taobao.phenix.request.ImageStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * records the time spent in each stage of an image request
 */

public class LoadStatsListener implements ChannelRegistrar<com.taobao.phenix.request.b> {

    private final ImageEventSink<LoadEvent> consumer;
    private final com.taobao.phenix.request.b request;
    /**
     * Negative while a stage runs, elapsed time once it ends; keys are stage names, so a repeated
     * stage overwrites its earlier entry.
     */
    private Map<String, Long> startTimes = new ConcurrentHashMap<>();
    private com.taobao.rxm.schedule.j scheduler;
    /**
     * Created on the first scheduled dispatch and reused after that.
     */
    private com.taobao.rxm.schedule.g prefetchTask;
    private final DecodeListener listener;

    public LoadStatsListener(com.taobao.phenix.request.b request, ImageEventSink<LoadEvent> consumer, DecodeListener listener) {
        this.consumer = consumer;
        this.request = request;
        this.listener = listener;
    }

    public void setScheduler(com.taobao.rxm.schedule.j scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The network and BitmapProcessProducer classes get different names before and after download,
     * for example connect then download. Unlisted classes return null and are not timed.
     */
    private StageInfo lookupStage(Class clazz, boolean hasDownloaded) {
        if (clazz == com.taobao.phenix.cache.memory.d.class) {
            return new StageInfo("memoryLookup", ImageStatistics.FromType.FROM_MEMORY_CACHE);
        } else if (clazz == com.taobao.phenix.loader.file.c.class) {
            return new StageInfo("localFile", ImageStatistics.FromType.FROM_LOCAL_FILE);
        } else if (clazz == com.taobao.phenix.cache.disk.d.class) {
            return new StageInfo("cacheLookup", ImageStatistics.FromType.FROM_DISK_CACHE);
        } else if (clazz == com.taobao.phenix.loader.network.c.class) {
            return new StageInfo(hasDownloaded ? "download" : "connect", ImageStatistics.FromType.FROM_NETWORK);
        } else if (clazz == BitmapProcessProducer.class) {
            return new StageInfo(hasDownloaded ? "bitmapProcess" : "scaleTime", hasDownloaded ? ImageStatistics.FromType.FROM_UNKNOWN : ImageStatistics.FromType.FROM_LARGE_SCALE);
        } else if (clazz == com.taobao.phenix.decode.a.class) {
            return new StageInfo("decode", ImageStatistics.FromType.FROM_UNKNOWN);
        }
        return null;
    }

    @Override
    public void onStageStart(com.taobao.phenix.request.b oriReq, Class clazz, boolean isLocal, boolean hasDownloaded) {
        // Local stages are timed only once the request has downloaded.
        if (!isLocal || hasDownloaded) {
            // the stage name depends on the download flag.
            StageInfo info = lookupStage(clazz, hasDownloaded);
            if (info != null) {
                // A start at 1000 and an end at 1250 give 1250 + (-1000) = 250.
                startTimes.put(info.stageName, 0L - System.currentTimeMillis());
                if (listener != null && clazz == com.taobao.phenix.decode.a.class) {
                    listener.onDecodeStart(oriReq.F(), oriReq.o());
                }
            }
        }
    }

    @Override
    public void onStageEnd(com.taobao.phenix.request.b oriReq, Class clazz, boolean isLocal, boolean hasDownloaded, boolean fatalError) {
        // The clock is read before dispatching, so dispatch cost is not counted in the stage.
        long now = System.currentTimeMillis();
        maybeDispatch(clazz, isLocal, hasDownloaded);
        // Unlike the start test, a local stage is closed here only on a fatal error.
        if (!isLocal || fatalError) {
            StageInfo info = lookupStage(clazz, hasDownloaded);
            if (info != null) {
                Long start = startTimes.get(info.stageName);
                // The negative check ignores ends with no matching start and makes a second end
                // for the same stage a no-op.
                if (start != null && start < 0) {
                    startTimes.put(info.stageName, now + start);
                }
                // The origin is passed to request.b().a only after download and only when it is
                // known, so decode never sets it.
                if (hasDownloaded && info.fromType != ImageStatistics.FromType.FROM_UNKNOWN) {
                    request.b().a(info.fromType);
                }
                if (listener != null && clazz == com.taobao.phenix.decode.a.class) {
                    listener.onDecodeEnd(oriReq.F(), oriReq.o());
                }
            }
        }
    }

    /**
     * dispatch the memory lookup event to the consumer, through the scheduler when one is set
     */
    private void maybeDispatch(Class clazz, boolean isLocal, boolean hasDownloaded) {
        if (consumer != null && !isLocal && !hasDownloaded && clazz == com.taobao.phenix.cache.memory.d.class) {
            // Posts through the scheduler unless scheduler.b() is true and the caller is on the
            // main thread; then, as with no scheduler, it dispatches directly.
            if (scheduler != null && (!scheduler.b() || !ThreadUtil.isMainThread())) {
                if (prefetchTask == null) {
                    prefetchTask = new com.taobao.rxm.schedule.g(3, null, null) {
                        @Override
                        public void a(ResultConsumer resultConsumer, com.taobao.rxm.schedule.f taskContext) {
                            // Only the scheduled path sets the URL; the direct dispatch below
                            // sends the event without one.
                            LoadEvent event = new LoadEvent(request.l());
                            event.setUrl(request.o());
                            consumer.dispatch(event);
                        }
                    };
                }
                scheduler.a(prefetchTask);
            } else {
                consumer.dispatch(new LoadEvent(request.l()));
            }
        }
    }

    /**
     * Returns the live map, so callers see entries change as stages run.
     */
    public Map<String, Long> getStartTimes() {
        return startTimes;
    }

    public static class StageInfo {
        public ImageStatistics.FromType fromType;
        public String stageName;

        public StageInfo(String stageName, ImageStatistics.FromType fromType) {
            this.stageName = stageName;
            this.fromType = fromType;
        }
    }
}
