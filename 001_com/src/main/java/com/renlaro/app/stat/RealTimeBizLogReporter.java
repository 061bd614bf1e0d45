/*
 * Uploads records in batches. enqueue adds a record under the pendingLogs lock and calls flush,
 * which takes the whole queue as one batch unless an upload is already running. The uploading
 * flag, set and cleared under the same lock, stops a second batch from starting while one is out;
 * each callback clears it and flushes again, so records queued in the meantime go next.
 */
package com.renlaro.app.stat;

import com.renlaro.app.libraries.channel.LoadCallback;
import com.renlaro.app.libraries.channel.LogFacade;

import java.util.ArrayList;
import java.util.List;

class RealTimeBizLogReporter extends BizLogReporter {

    private final List<BizLogRecord> pendingLogs = new ArrayList<>();
    private volatile boolean uploading = false;

    RealTimeBizLogReporter(String bizLine) {
        super(bizLine, "real_time");
    }

    void enqueue(BizLogRecord log) {
        if (log == null) {
            return;
        }
        synchronized (pendingLogs) {
            pendingLogs.add(log);
        }
        flush();
    }

    private void flush() {
        final List<BizLogRecord> logsCopy;
        synchronized (pendingLogs) {
            if (pendingLogs.isEmpty()) {
                LogFacade.debugObject("BizLogReport %s tryUploadInner empty!", getTag());
                return;
            }
            if (uploading) {
                LogFacade.debugObject("BizLogReport %s tryUploadInner already uploading, cache size=%s", getTag(), pendingLogs.size());
                return;
            }
            // Example: three records queued while a batch is out stay in pendingLogs, and the
            // callback's flush sends all three as the next batch.
            uploading = true;
            logsCopy = new ArrayList<>(pendingLogs);
            pendingLogs.clear();
        }

        List<String> strList = new ArrayList<>();
        for (BizLogRecord item : logsCopy) {
            if (item != null) {
                strList.add(item.toJson());
            }
        }

        load(strList, new LoadCallback() {
            @Override
            public void onSuccess() {
                synchronized (pendingLogs) {
                    uploading = false;
                }
                flush();
            }

            @Override
            public void onFailure(Exception e) {
                synchronized (pendingLogs) {
                    uploading = false;
                }
                // A failed batch is not re-queued; each record falls back to its own commit, which
                // logs any error instead of throwing.
                for (BizLogRecord item : logsCopy) {
                    if (item != null) {
                        item.commit();
                    }
                }
                flush();
            }
        });
    }
}
