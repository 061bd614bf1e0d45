/*
 * Collects committed log entries in memory and, once batchSize of them are pending, hands the
 * batch to AcLogDao, optionally on an Executor. The pending list is swapped out under the object
 * lock, so new adds go to a fresh list while the old one is written. Each batch is grouped by
 * entry priority and written with one insert per group, storing each entry's getType() text under
 * one shared timestamp. flush() writes whatever is pending right away.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class AcLogBatcher implements AcLogSink {

    protected static final NgLogger logger = NgLogger.getLogger(AcLogBatcher.class.getName());
    protected final AcLogDao dao;

    /**
     * Default of 20 entries per batch; also the initial capacity of each new pending list.
     */
    protected int batchSize = 20;
    /**
     * Null means batches are written on the calling thread while it holds this object's lock.
     */
    protected Executor executor;
    protected List<AbstractAcLog> pending = new ArrayList<AbstractAcLog>(batchSize); // 待归档日志

    public AcLogBatcher(AcLogDao dao) {
        if (dao == null) {
            throw new IllegalArgumentException("acLogPersist null");
        }
        this.dao = dao;
    }

    public synchronized void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void setBatchSize(int size) {
        // Zero or negative sizes are ignored. A smaller size may flush at once: with 12 pending, a
        // new size of 10 writes all 12.
        if (size > 0) {
            batchSize = size;
            maybeFlush();
        }
    }

    @Override
    public synchronized void add(AbstractAcLog log) {
        pending.add(log);
        maybeFlush();
    }

    private void maybeFlush() {
        if (pending.size() < batchSize) {
            return;
        }
        // Takes the whole list, not just batchSize items, so a batch may be larger than the size.
        final List<AbstractAcLog> batch = drainPending();
        if (batch == null || batch.isEmpty()) {
            return;
        }
        Runnable operation = new Runnable() {
            @Override
            public void run() {
                persist(batch);
            }
        };
        if (executor == null) {
            // Without an executor the write happens inline, so add() blocks until the dao returns.
            operation.run();
        } else {
            executor.execute(operation);
        }
    }

    @Override
    public synchronized void flush() {
        // Always writes inline, even when an executor is set.
        List<AbstractAcLog> batch = drainPending();
        if (batch == null || batch.isEmpty()) {
            return;
        }
        persist(batch);
        logger.debug("" + batch.size());
    }

    /**
     * 存储日志
     *
     * @param pending 日志数据
     */
    private void persist(List<AbstractAcLog> pending) {
        if (dao == null) {
            return;
        }
        // Keyed by priority, and HashMap order means the groups are inserted in no set order.
        // Example: entries a, b, c with priorities 2, 1, 2 give {1:[b], 2:[a, c]} and two
        // dao.insert calls.
        Map<Integer, List<String>> cats = new HashMap<Integer, List<String>>();
        for (AbstractAcLog entity : pending) {
            String s = entity.getType();
            // Entries with a null or empty type are left out of the write.
            if (s == null || s.isEmpty()) {
                continue;
            }
            int priority = entity.getPriority();
            List<String> _datas = cats.get(priority);
            if (_datas == null) {
                _datas = new ArrayList<String>();
                cats.put(priority, _datas);
            }
            _datas.add(s);
        }
        // 分组存储
        for (Map.Entry<Integer, List<String>> entry : cats.entrySet()) {
            dao.insert(System.currentTimeMillis(), entry.getKey(), entry.getValue());
        }
    }

    private List<AbstractAcLog> drainPending() {
        synchronized (this) {
            // Returns null rather than an empty list when nothing is pending; callers check for
            // both.
            if (this.pending.size() == 0) {
                return null;
            }
            List<AbstractAcLog> result = this.pending;
            // The list is replaced, not cleared, because the old one may still be read by a
            // persist running on the executor.
            this.pending = new ArrayList<AbstractAcLog>(batchSize);
            return result;
        }
    }
}
