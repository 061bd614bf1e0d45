/*
 * Base class for one step of a WorkFlow: execute resets per-run state, waits while pre-works
 * remain, reads input from the supplier, runs doWork and routes the returned code through
 * handleResult. Success runs the successor, and failure runs the fallback or call.runNext.
 * RESULT_CONTINUE advances without finishing, and RESULT_PROCESSING stays open until succeed() or
 * fail(). When the last pre-work reports through onPreWorkDone, callback.runWork is asked to run
 * this work again. A set delegate receives final results in place of handleResult.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.gardero.accountsdk.base.util.CollectionUtils;

public abstract class Work<Input> implements Task {
    private String name;
    private Supplier<Input> supplier;
    private List<Work> preWorks;
    private Task successor;
    private Task fallback;
    /**
     * Set when execute returned early because pre-works were unfinished; onPreWorkDone re-runs the
     * work only if it is set.
     */
    private boolean waitingForPreWorks;
    private long startTime;
    private long costTime;
    private boolean done;
    /**
     * Set once the flow has moved past this work, so RunNextWork or runNext is not triggered twice
     * in one run.
     */
    private boolean continued;
    private Work delegate;
    private WorkFlow callback;
    boolean debugEnabled;

    public Work(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return "Work-" + name;
    }

    @Override
    public final void execute(WorkFlow call) {
        Input input;

        // Resetting under the lock lets the same work be executed again, for example after its
        // pre-works finish.
        synchronized (this) {
            this.callback = call;
            this.done = false;
            this.startTime = 0;
            this.costTime = 0;
            this.continued = false;
            if (!preWorksDone()) {
                this.waitingForPreWorks = true;
                if (debugEnabled) {
                    Log.d(call.getName(), getName() + " Waiting Pre-Works done.");
                }
                return;
            }
        }
        int result = Task.RESULT_SUCCESS;
        try {
            // startTime is set only after input is obtained, so a throwing supplier leaves the
            // cost time at 0.
            input = obtainInput();
            startTime = System.currentTimeMillis();
            result = doWork(input);
        } catch (Throwable t) {
            // handleException decides: false abandons this run, and true treats the throwable as
            // RESULT_FAILED.
            if (!call.handleException(t, this)) {
                return;
            }
            result = Task.RESULT_FAILED;
        }
        // True when, for example, doWork already called succeed() or fail(), which did the
        // routing.
        if (isDone()) {
            return;
        }
        // With a delegate, only final results go through finish; CONTINUE and PROCESSING are
        // handled here.
        if (delegate != null && (result == Task.RESULT_SUCCESS || result == Task.RESULT_FAILED)) {
            finish(result);
        } else {
            handleResult(call, result);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "#" + name;
    }

    /************** Child MUST Override *******************/

    protected abstract int doWork(Input input);

    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
        if (delegate != null) {
            delegate.setDebug(debug);
        }
    }

    public long getCostTime() {
        return costTime;
    }

    void setFallback(Task fallback) {
        this.fallback = fallback;
    }

    Task getFallback() {
        return this.fallback;
    }

    void setSuccessor(Task successor) {
        this.successor = successor;
    }

    /**
     * Lazily creates a RunNextWork for this work when no successor was set, so this never returns
     * null.
     */
    synchronized Task getSuccessor() {
        if (this.successor == null) {
            this.successor = new WorkFlow.RunNextWork(this);
        }
        return this.successor;
    }

    void setSupplier(Supplier<Input> supplier) {
        this.supplier = supplier;
    }

    synchronized void setDone(boolean done) {
        this.done = done;
    }

    <T> void addPreWorks(Work<T>... workArray) {
        // Duplicates are kept, so a pre-work added twice must report twice before this work runs.
        if (preWorks == null) {
            preWorks = new ArrayList<>();
        }
        preWorks.addAll(Arrays.asList(workArray));
    }

    void onPreWorkDone(Work work) {
        if (isDone()) {
            return;
        }
        if (work == null) {
            return;
        }

        if (debugEnabled) {
            Log.d(getName(), "Pre-Work done:" + work.getName());
        }

        boolean preWorksDone;
        synchronized (this) {
            // remove is false for a work that is not in the list, so unknown or repeated reports
            // do nothing. If execute has not run yet, it later finds the list empty and proceeds.
            preWorksDone = preWorks.remove(work)
                    && preWorks.isEmpty()
                    && waitingForPreWorks;
        }
        if (preWorksDone) {
            if (debugEnabled) {
                Log.d(this.getName(), "All Pre-Work done");
            }

            if (callback != null) {
                callback.runWork(this);
            }
        }
    }

    private Input obtainInput() {
        return supplier != null ? supplier.get() : null;
    }

    /**
     * Computed once and cached: startTime 1000 and now 1250 give 250. While the value stays 0, it
     * is recomputed.
     */
    synchronized long computeCostTime() {
        if (costTime > 0) {
            return costTime;
        }
        if (startTime > 0) {
            costTime = (System.currentTimeMillis() - startTime);
        }
        return costTime;
    }

    boolean isContinued() {
        return continued;
    }

    synchronized void setContinued(boolean continued) {
        this.continued = continued;
    }

    void handleResult(WorkFlow call, int result) {
        Task task;
        switch (result) {
            case Task.RESULT_SUCCESS:
                if (!isDone()) {
                    setDone(true);
                    computeCostTime();
                }
                if (debugEnabled) {
                    Log.i(call.getName(), getName() + " on success, time cost:" + getCostTime() + "ms");
                }
                task = getSuccessor();
                if (task != null) {
                    synchronized (this) {
                        // A RunNextWork successor runs only once per execute, so a work that
                        // already returned RESULT_CONTINUE does not advance the flow again on
                        // success.
                        if (isContinued() && task instanceof WorkFlow.RunNextWork) {
                            return;
                        }
                        if (task instanceof WorkFlow.RunNextWork) {
                            setContinued(true);
                        }
                    }

                    call.runWork(task);
                }
                break;
            case Task.RESULT_FAILED:
                if (!isDone()) {
                    setDone(true);
                    computeCostTime();
                }
                if (debugEnabled) {
                    Log.w(call.getName(), getName() + " on failed, time cost:" + getCostTime() + "ms");
                }
                task = getFallback();
                // Without a fallback, the flow moves to its next work, at most once per run.
                if (task != null) {
                    call.runWork(task);
                } else {
                    if (!isContinued()) {
                        setContinued(true);
                        call.runNext(this);
                    }
                }
                break;
            case Task.RESULT_CONTINUE:
                if (debugEnabled) {
                    Log.d(call.getName(), getName() + " on continue");
                }
                // Continues without marking the work done, so it can still succeed() or fail()
                // later.
                setContinued(true);
                call.runNext(this);
                break;
            case Task.RESULT_PROCESSING:
                if (debugEnabled) {
                    Log.d(call.getName(), getName() + " on processing");
                }
                // Keeps the flow so that a later succeed() or fail() can route the result.
                this.callback = call;
                break;
        }
    }

    void setDelegate(Work work) {
        this.delegate = work;
        if (this.delegate != null) {
            this.delegate.setDebug(debugEnabled);
        }
    }

    /**
     * Used when doWork returned RESULT_PROCESSING and the outcome arrives later; fail() takes the
     * same path with RESULT_FAILED.
     */
    protected final void succeed() {
        finish(Task.RESULT_SUCCESS);
    }

    protected final void fail() {
        finish(Task.RESULT_FAILED);
    }

    void finish(int result) {
        computeCostTime();
        if (delegate != null) {
            if (debugEnabled) {
                if (callback != null) {
                    Log.d(callback.getName(), getName() + " onWorkDone delegate to ObservableWork");
                }
            }
            delegate.callback = callback;
            delegate.finish(result);
        } else {
            handleResult(callback, result);
        }
    }

    protected synchronized boolean preWorksDone() {
        return CollectionUtils.isCollectionEmpty(preWorks);
    }

}
