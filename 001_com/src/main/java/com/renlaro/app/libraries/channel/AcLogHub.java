package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Owns one log store: committed logs go to the sink, which batches them into the dao; uploads
 * hand the stored logs of a priority to the loader and delete them once it reports success.
 */
public class AcLogHub {

    /**
     * Stored logs older than this are dropped by removeExpires.
     */
    private static final long EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final AcLogSink sink;
    private final AcLogDao dao;
    private final AcLogLoader loader;
    private final LoadCallback uploadCallback;
    private Executor executor;
    private int maxLocalLogCount;

    /**
     * @param uploadCallback told the outcome of each upload; may be null
     */
    public AcLogHub(AcLogSink sink, AcLogDao dao, AcLogLoader loader, LoadCallback uploadCallback) {
        this.sink = sink;
        this.dao = dao;
        this.loader = loader;
        this.uploadCallback = uploadCallback;
    }

    public AcLogItem createRecord(String tag) {
        return new AcLogItem(this, tag);
    }

    public AcLogSink getSink() {
        return sink;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setMaxLocalLogCount(int maxLocalLogCount) {
        this.maxLocalLogCount = maxLocalLogCount;
    }

    /**
     * Stores the logs the sink holds, then keeps at most maxLocalLogCount of them (when set).
     */
    public void flush() {
        sink.flush();
        if (maxLocalLogCount > 0) {
            dao.trim(maxLocalLogCount);
        }
    }

    public void removeExpires() {
        dao.deleteBefore(System.currentTimeMillis() - EXPIRE_MILLIS);
    }

    /**
     * Uploads the stored logs of the priority; they are deleted only after the loader succeeds.
     */
    public void upload(int priority) {
        Map<Integer, String> stored = dao.queryByPriority(System.currentTimeMillis(), priority);
        if (stored == null || stored.isEmpty()) {
            return;
        }
        final ArrayList<Integer> ids = new ArrayList<>(stored.keySet());
        loader.load(new ArrayList<>(stored.values()), new LoadCallback() {
            @Override
            public void onSuccess() {
                dao.deleteByIds(ids);
                if (uploadCallback != null) {
                    uploadCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (uploadCallback != null) {
                    uploadCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * Flushes and uploads the priority on the hub's executor (on the caller's thread without one).
     */
    public void triggerUpload(final int priority) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                flush();
                upload(priority);
            }
        };
        if (executor != null) {
            executor.execute(task);
        } else {
            task.run();
        }
    }
}
