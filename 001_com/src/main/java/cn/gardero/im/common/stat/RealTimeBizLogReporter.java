/*
 * Sends events through the real-time endpoint with at most one batch in flight. enqueue adds an
 * event to pending under its lock and calls tryUpload, which takes the whole pending list as one
 * batch when no upload is running. On success it tries the next batch. On failure it commits each
 * event of the batch through the normal AcLogItem path, then tries the next batch.
 */
package cn.gardero.im.common.stat;

import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.LoadCallback;

import java.util.ArrayList;
import java.util.List;

class RealTimeBizLogReporter extends BizLogReporter {

    private final List<BizLogEvent> pending = new ArrayList<>();
    /**
     * Set under the pending lock in tryUpload but cleared from the upload callbacks outside it,
     * hence volatile.
     */
    private volatile boolean uploading;

    RealTimeBizLogReporter(String alias) {
        super(alias, ReportType.REAL_TIME);
    }

    void enqueue(BizLogEvent event) {
        if (event == null) {
            return;
        }
        synchronized (pending) {
            pending.add(event);
            // Called while holding the pending lock; the nested synchronized block in tryUpload
            // re-enters the same monitor.
            tryUpload();
        }
    }

    private void tryUpload() {
        final List<BizLogEvent> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                ImLog.debug("IM_SDK", "BizLogReport %s tryUploadInner empty!", getKey());
                return;
            }
            if (uploading) {
                ImLog.debug("IM_SDK", "BizLogReport %s tryUploadInner already uploading, cache size=%s",
                        getKey(), pending.size());
                return;
            }
            uploading = true;
            // Copying and clearing under the lock means events enqueued during an upload go into
            // the next batch.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        List<String> jsons = new ArrayList<>();
        for (BizLogEvent e : batch) {
            if (e != null) {
                jsons.add(e.toJson());
            }
        }
        load(jsons, new LoadCallback() {

            @Override
            public void onSuccess() {
                uploading = false;
                tryUpload();
            }

            @Override
            public void onFailure(Exception e) {
                uploading = false;
                // A failed batch is not re-sent here; each event goes back through commit instead.
                for (BizLogEvent event : batch) {
                    if (event != null) {
                        event.commit();
                    }
                }
                tryUpload();
            }
        });
    }
}
