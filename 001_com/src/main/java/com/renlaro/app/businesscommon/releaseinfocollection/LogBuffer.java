/*
 * Bounded in-memory log sink for app messages. write stamps each message with the time and thread
 * of the call. On AppTaskExecutor it then drops filtered text and appends a formatted line.
 * drainTo hands all buffered entries to the caller and empties the buffer. The list is guarded by
 * the instance lock, which the background appends, drainTo and setMaxSize share, and a maximum
 * size of 0 turns collection off.
 */
package com.renlaro.app.businesscommon.releaseinfocollection;

import android.util.Pair;

import com.renlaro.app.libraries.channel.LogSink;
import com.renlaro.app.libraries.channel.LeveledLogSink;
import com.renlaro.app.libraries.channel.AppTaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogBuffer implements LogSink, LeveledLogSink {

    /**
     * Fraction of maxSize removed from the front when the buffer is full.
     */
    private static final double EVICT_RATIO = 0.25D;

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private int maxSize = 0;

    /**
     * Pairs of capture time in milliseconds and formatted line, kept oldest first because writes
     * only append.
     */
    private List<Pair<Long, String>> entries = new ArrayList<Pair<Long, String>>();

    @Override
    public void write(final String source, final String message) {
        if (maxSize == 0) {
            // No log will be collected when maximum size is set to 0.
            return;
        }
        if (message == null) {
            return;
        }
        // Time and thread id are read on the calling thread before the task is queued, so they
        // describe the original call and not the executor.
        final long timestamp = System.currentTimeMillis();
        // thread id
        final int tid = android.os.Process.myTid();
        AppTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (LogFilter.shouldFilter(message)) {
                    return;
                }
                synchronized (LogBuffer.this) {
                    if (entries.size() >= maxSize) {
                        // With maxSize 200 and 200 entries, (int) (200 * 0.25) = 50 oldest entries
                        // are dropped before the new one is added.
                        int evictCount = (int) (maxSize * EVICT_RATIO);
                        // Clearing a subList view removes those entries from the backing list
                        // itself.
                        entries.subList(0, evictCount).clear();
                    }
                    Pair<Long, String> e = Pair.create(timestamp,
                            String.format("%s %d-%d %s/TTG_APP: %s",
                                    TIME_FORMAT.format(new Date(timestamp)),
                                    android.os.Process.myPid(), // process id
                                    tid, source, message));
                    entries.add(e);
                }
            }
        });
    }

    @Override
    public void drainTo(List<Pair<Long, String>> collection) {
        if (collection == null) {
            return;
        }
        synchronized (this) {
            collection.addAll(entries);
            entries.clear();
        }
    }

    @Override
    public synchronized void setMaxSize(int maxSize) {
        // Negative sizes are clamped to 0, and a size of 0 also discards anything already
        // buffered.
        this.maxSize = maxSize < 0 ? 0 : maxSize;
        if (this.maxSize == 0) {
            entries.clear();
        }
    }

    @Override
    public String getSourceName() {
        return "app";
    }

}
