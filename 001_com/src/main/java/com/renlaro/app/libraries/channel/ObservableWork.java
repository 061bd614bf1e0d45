/*
 * Wrapper that forwards a Work's name, state and result handling to the wrapped work and notifies
 * registered observers when the work finishes. A Work whose delegate is this wrapper hands its
 * result here from finish. This class then marks the wrapped work done and runs the normal result
 * handling, which reaches the wrapped work's handleResult.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

class ObservableWork<T> extends Work<T> {

    private final ResultObservable registry = new ResultObservable();
    private final Work<T> wrapped;

    public ObservableWork(Work<T> work) {
        // The empty name is never shown, since getName is forwarded.
        super("");
        this.wrapped = work;
    }

    @Override
    protected int doWork(T t) {
        return wrapped.doWork(t);
    }

    @Override
    public String getName() {
        return wrapped.getName();
    }

    @Override
    Task getSuccessor() {
        return wrapped.getSuccessor();
    }

    @Override
    Task getFallback() {
        return wrapped.getFallback();
    }

    @Override
    public boolean isDone() {
        return wrapped.isDone();
    }

    void registerObserver(Observer<T> observer) {
        registry.registerObserver(observer);
    }

    void clearObservers() {
        registry.unregisterAll();
    }

    @Override
    void handleResult(WorkFlow call, int result) {
        wrapped.handleResult(call, result);
    }

    @Override
    void finish(int result) {
        // Observers get a null payload unless the work failed and its fallback is a
        // WorkFlow.StopWork; they are cleared either way.
        if (result != RESULT_FAILED
                || !(getFallback() instanceof WorkFlow.StopWork)) {
            registry.dispatch(null);
        }
        clearObservers();
        // Guards against finishing twice. When this wrapper has no delegate of its own,
        // super.finish calls the forwarded handleResult, which finds the work already done and
        // goes on to the successor or fallback.
        if (!wrapped.isDone()) {
            wrapped.setDone(true);
            if (debugEnabled) {
                Log.d(getName(), "Observable work call onWorkDone");
            }
            super.finish(result);
        }
    }

    @Override
    synchronized void setDone(boolean done) {
        wrapped.setDone(done);
    }

    @Override
    synchronized long computeCostTime() {
        return wrapped.computeCostTime();
    }

    @Override
    public long getCostTime() {
        return wrapped.getCostTime();
    }

    @Override
    synchronized boolean isContinued() {
        return wrapped.isContinued();
    }

    @Override
    synchronized void setContinued(boolean value) {
        wrapped.setContinued(value);
    }
}
