/*
 * Base for log entries that gather string parameters and, on commit, run a build step and hand
 * themselves to the sink of their AcLogHub. Subclasses supply build() and getType() and may
 * override beforeRun, afterRun and getPriority. AcLogBatcher later groups committed entries by
 * getPriority() and stores their getType() text. Setters return this cast to T so that calls can
 * chain.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"unchecked"})
public abstract class AbstractAcLog<T> {
    /**
     * 日志记录器
     */
    protected static final NgLogger logger = NgLogger.getLogger(AbstractAcLog.class.getName());
    @SuppressWarnings({"SpellCheckingInspection", "UnusedAssignment"})
    protected static final HashSet<String> reservedKeys = new HashSet<String>(10); // 保留字段
    // A concurrent map, which rejects null keys and values. putParam therefore swaps a null value
    // for an empty string, and a null name throws.
    protected final Map<String, String> params = new ConcurrentHashMap<String, String>();
    protected AcLogHub host = null;
    // Only set by markFinished; commit does not read it.
    protected boolean finished;

    public AbstractAcLog(AcLogHub host) {
        // The assert runs only with assertions enabled; notifySink still tolerates a null host.
        assert host != null;
        this.host = host;
    }

    /**
     * 提交日志记录，交给 host 的日志接收端
     */
    public void commit() {
        // The steps run before the sink sees the entry, so build() has finished filling params by
        // the time a batcher may persist it.
        runSteps();
        notifySink();
    }

    private void notifySink() {
        if (host == null) {
            return;
        }
        final AcLogSink sink = host.getSink();
        // With no hub or no sink, commit still runs the steps and the entry is then dropped.
        if (sink != null) {
            sink.add(this);
        }
    }

    /**
     * 设置日志参数，保留字段会被忽略
     *
     * @param name  参数名字
     * @param value 参数值
     * @return This
     */
    public T setParam(final String name, String value) {
        if (isReserved(name)) {
            return (T) this;
        }
        return putParam(name, value);
    }

    public T setParam(String name, int value) {
        return setParam(name, String.valueOf(value));
    }

    public T setParam(String name, boolean value) {
        // Stored as "1" or "0" through the int overload, so it also passes the reserved-name
        // check.
        return setParam(name, value ? 1 : 0);
    }

    public T setParam(Map<String, String> params) {
        // A null map is a no-op. Each entry goes through the single-pair setParam, so reserved
        // names and null values are handled the same way.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                setParam(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    public T markFinished() {
        this.finished = true;
        return (T) this;
    }

    public boolean isFinished() {
        return finished;
    }

    protected T putParam(String name, String value) {
        if (value == null) {
            value = "";
        }
        params.put(name, value);
        return (T) this;
    }

    protected void runSteps() {
        // beforeRun
        beforeRun();
        // build params
        build();
        // afterRun
        afterRun();
    }

    protected boolean isReserved(String name) {
        return reservedKeys.contains(name);
    }

    /**
     * build new param into this obj
     */
    protected abstract void build();

    protected abstract String getType();

    // Default group for batching; AcLogBatcher writes the entries of each priority in a separate
    // insert.
    protected int getPriority() {
        return PriorityLevels.PRIORITY_SECOND;
    }

    /**
     * Hook run before {@link #build()}; subclasses may override it.
     */
    protected void beforeRun() {

    }

    /**
     * Hook run after {@link #build()}; subclasses may override it.
     */
    protected void afterRun() {

    }
}
