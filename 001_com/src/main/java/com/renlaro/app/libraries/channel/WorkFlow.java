/*
 * Runs a named, ordered list of Work steps; runWork only calls a step's execute, and moving on
 * happens when a step or a special work calls runNext, runWork or a stop method, so the flow keeps
 * no loop of its own. The Builder holds one pending work at a time so parallel pre-works, a value
 * supplier and one fallback special work can be attached to the latest step before it is
 * committed. Special works (repeat, select, stop, jumps) are BaseWork fallbacks bound to their
 * step through accept. complete ends a run once, sends a finish report and then the finish
 * callback, and startWithParam resets the state so a flow can run again.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Log;

import cn.gardero.accountsdk.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子任务流
 */

public class WorkFlow {

    /**
     * Keys of the report maps sent to the ReportListener; step is start or finish, and result is 1
     * for a full run or 0 for a stop or exception.
     */
    private static final String KEY_WORK_FLOW = "WorkFlow";

    private static final String KEY_STEP = "step";

    private static final String KEY_RESULT = "result";

    private static final String KEY_COST_TIME = "costTime";

    private static final String KEY_CAUSE_WORK = "causeWork";

    private static final String KEY_REASON = "reason";

    private static final String KEY_EXCEPTION = "exception";


    /**
     * Exit codes passed to complete; only CODE_STOPPED and CODE_EXCEPTION are switched on, while
     * CODE_FINISHED always comes with isAll true.
     */
    private static final int CODE_FINISHED = -1;

    private static final int CODE_STOPPED = 1;

    private static final int CODE_EXCEPTION = 2;


    /**
     * Used by build only when the Builder got no listener of its own; it is read at build time, so
     * flows built earlier keep what they were given.
     */
    private static ReportListener globalListener;

    private final String name;

    private final List<Work> works;

    private FinishCallback finishCallback;

    private ReportListener reportListener;

    private ExceptionHandler exceptionHandler;


    /**
     * Guarded by this: set once by complete and cleared by startWithParam; while it is true
     * runWork ignores every request.
     */
    private boolean finished;

    /**
     * Replaced on each startWithParam; start leaves it null.
     */
    private Object param;

    private boolean debug;

    private long startTime;

    private long elapsedTime;


    public static BaseWork createStopWork() {
        return new StopWork();
    }

    public static void setGlobalListener(ReportListener listener) {
        WorkFlow.globalListener = listener;
    }


    private WorkFlow(String name, List<Work> works) {
        this.name = name;
        this.works = works;
    }

    /**
     * Passes the flag to each step in the list; pre-works attached through addParallelWorks are
     * not in the list and are not reached here.
     */
    public WorkFlow setDebug(boolean enable) {
        this.debug = enable;
        if (works != null) {
            for (Task work : works) {
                work.setDebug(enable);
            }
        }
        return this;
    }


    public synchronized boolean isFinished() {
        return finished;
    }

    private void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    private void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    private void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }


    private Task getFirstWork() {
        return CollectionUtils.getFirst(works);
    }

    /**
     * Returns null when currentWork is first (index 0) or not in the list (index -1);
     * JumpToPrevWork then hands null to runWork, which does nothing.
     */
    private Task getPreviousWork(Task currentWork) {
        int currentIndex = works.indexOf(currentWork);
        if (currentIndex <= 0) {
            return null;
        }
        return works.get(currentIndex - 1);
    }

    /**
     * The finished check runs under the lock but execute runs outside it; a null work returns
     * without completing, leaving the flow unfinished.
     */
    void runWork(Task work) {
        synchronized (this) {
            if (finished) {
                // 该流程已经结束(用户主动退出、异常退出、执行完成)
                return;
            }
        }
        if (work == null) {
            return;
        }
        // 1. run work
        if (debug && (work instanceof Work)) {
            Log.d(getName(), "Run " + work.getName());
        }
        work.execute(this);
    }

    /**
     * Advances by list position: with works [A, B], runNext(A) runs B and runNext(B) calls
     * finishAll; a task not in the list, such as a pre-work, does nothing.
     */
    void runNext(Task currentWork) {
        int currentIndex = works.indexOf(currentWork);
        if (currentIndex < 0) {
            return;
        }
        int nextIndex = currentIndex + 1;
        if (nextIndex < works.size()) {
            Work nextWork = works.get(nextIndex);
            runWork(nextWork);
        } else {
            finishAll();
        }
    }

    private Map<String, String> newReport(String stage) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_WORK_FLOW, getName());
        params.put(KEY_STEP, stage);
        return params;
    }

    void stopByWork(Work stopWork) {
        complete(false, CODE_STOPPED, stopWork, null);
    }

    void stopByException(Work exceptionWork, Throwable throwable) {
        complete(false, CODE_EXCEPTION, exceptionWork, throwable);
    }

    void finishAll() {
        complete(true, CODE_FINISHED, null, null);
    }

    /**
     * The check-and-set under the lock lets only the first caller through, so the report and
     * finish callback fire at most once per run; elapsedTime is fixed here, e.g. startTime 1000
     * and now 1350 give 350.
     */
    void complete(boolean isAll, int exitCode, Work work, Throwable throwable) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            elapsedTime = System.currentTimeMillis() - startTime;
        }

        if (isAll) {
            if (reportListener != null) {
                Map<String, String> report = newReport("finish");
                report.put(KEY_RESULT, "1");
                report.put(KEY_COST_TIME, String.valueOf(elapsedTime));
                reportListener.onReport(report);
            }
            if (debug) {
                Log.i(getName(), "All works finished,time cost:" + elapsedTime + "ms");
            }
        } else {
            // An exitCode other than these two with isAll false sends no report and no log, but
            // the finish callback still runs.
            switch (exitCode) {
                case CODE_STOPPED:
                    if (reportListener != null) {
                        Map<String, String> report = newReport("finish");
                        report.put(KEY_RESULT, "0");
                        report.put(KEY_REASON, "stop");
                        report.put(KEY_COST_TIME, String.valueOf(elapsedTime));
                        if (work != null) {
                            report.put(KEY_CAUSE_WORK, work.getName());
                        }
                        reportListener.onReport(report);
                    }
                    if (debug) {
                        Log.i(getName(), "Has been stopped by " + (work != null ? work.getName() : "") + ", time cost:" + elapsedTime + "ms");
                    }
                    break;
                case CODE_EXCEPTION:
                    if (reportListener != null) {
                        Map<String, String> report = newReport("finish");
                        report.put(KEY_RESULT, "0");
                        report.put(KEY_REASON, "exception");
                        report.put(KEY_COST_TIME, String.valueOf(elapsedTime));
                        if (work != null) {
                            report.put(KEY_CAUSE_WORK, work.getName());
                        }
                        if (throwable != null) {
                            // Only the message is reported, and it is null for a throwable created
                            // without one.
                            report.put(KEY_EXCEPTION, throwable.getMessage());
                        }
                        reportListener.onReport(report);
                    }
                    if (debug) {
                        Log.i(getName(), "Exception-Stopped by " + (work != null ? work.getName() : "") + ", " + (throwable != null ? throwable.getMessage() : "") + ", time cost:" + elapsedTime + "ms");
                    }
                    break;
            }
        }

        // Runs after the report for every ending, including stops and exceptions.
        if (finishCallback != null) {
            finishCallback.onFinish(this);
        }
    }

    /**
     * Returns the handler's verdict; with no handler, or when it returns false, the flow is
     * stopped with CODE_EXCEPTION, while true leaves what happens next to the handler.
     */
    boolean handleException(Throwable throwable, Work currentWork) {
        if (debug) {
            Log.d(getName(), currentWork.getName() + " cause " + throwable);
            throwable.printStackTrace();
        }
        boolean handled = false;
        if (exceptionHandler != null) {
            handled = exceptionHandler.onException(throwable, this, currentWork);
        }
        if (!handled) {
            stopByException(currentWork, throwable);
        }
        return handled;
    }

    public String getName() {
        return name;
    }


    public void start() {
        startWithParam(null);
    }

    /**
     * The start report goes out before state is reset; clearing finished is what lets an ended
     * flow run again, and param is overwritten each run.
     */
    public void startWithParam(Object param) {
        if (debug) {
            Log.i(getName(), "Start to run.");
        }
        if (reportListener != null) {
            Map<String, String> report = newReport("start");
            reportListener.onReport(report);
        }
        synchronized (this) {
            this.param = param;
            finished = false;
            startTime = System.currentTimeMillis();
            elapsedTime = 0;
        }

        // build refuses an empty list, so a built flow always has a first work here.
        runWork(CollectionUtils.getFirst(works));
    }


    public Object getParam() {
        return param;
    }

    public List<Work> getWorks() {
        return new ArrayList<>(works);
    }

    /**
     * Zero while a run is in progress; set once complete runs.
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Keeps the latest added work as pendingWork until the next addWork, setExceptionHandler or
     * build commits it, so addParallelWorks, addValueWork and addSpecialWork all attach to that
     * most recent work. Example: addWork(A).addSpecialWork(stop).addWork(B).build() gives steps
     * [A, B] with the stop work as A's fallback.
     */
    public static class Builder {

        private final List<Work> works = new ArrayList<>();

        private Work pendingWork;

        private String name;

        private FinishCallback finishCallback;

        private ReportListener reportListener;

        private ExceptionHandler exceptionHandler;

        public Builder(String name) {
            this.name = name;
        }

        private boolean containsWork(Task work) {
            if (CollectionUtils.isCollectionEmpty(works)) {
                return false;
            }
            return works.contains(work);
        }

        /**
         * True only when a work is pending and iObj is non-null; the argument is only
         * null-checked, never compared.
         */
        private boolean hasPendingWork(Object iObj) {
            if (pendingWork == null) {
                return false;
            }
            return iObj != null;
        }

        private void flushPending() {
            if (pendingWork == null) {
                return;
            }
            works.add(pendingWork);
            pendingWork = null;
        }

        /**
         * The previous pending work is committed first so its duplicate is caught:
         * addWork(A).addWork(A) leaves [A] with nothing pending. A null work is ignored and does
         * not commit the pending one.
         */
        public Builder addWork(Work work) {
            if (work == null) {
                return this;
            }
            flushPending();
            if (containsWork(work)) {
                return this;
            }
            pendingWork = work;
            return this;
        }

        /**
         * Applies only when a work is pending and no element is null, otherwise nothing changes.
         * Each pre-work gets an ObservableWork successor whose observer tells the pending work
         * that pre-work is done; the pre-works are not added to the step list.
         */
        public <T> Builder addParallelWorks(Work<T> ... works) {
            if (works == null || works.length == 0) {
                return this;
            }
            for (Work work : works) {
                if (!hasPendingWork(work)) {
                    return this;
                }
            }

            // Captured now because the observers run later, when pendingWork may already point at
            // another work.
            final Work pending = pendingWork;
            for (final Work preWork : works) {
                ObservableWork successor = new ObservableWork<T>(preWork);
                preWork.setSuccessor(successor);
                // pending需要感知每个前置任务执行结果，从而做出相应反应
                successor.registerObserver(new Observer<T>() {
                    @Override
                    public void onChanged(ResultObservable<T> observable, T result) {
                        pending.onPreWorkDone(preWork);
                    }
                });
            }
            pendingWork.addPreWorks(works);
            return this;
        }

        /**
         * The supplier is bound to the pending work; a supplier that is itself a Work becomes its
         * single pre-work, a BaseSupplier contributes its newWorkList as pre-works, and a null or
         * empty list adds none.
         */
        public <T> Builder addValueWork(Supplier<T> work) {
            if (!hasPendingWork(work)) {
                return this;
            }
            // 绑定Supplier
            pendingWork.setSupplier(work);
            // 处理preTask
            if (work instanceof Work) {
                addParallelWorks((Work<T>)work);
            } else if (work instanceof BaseSupplier) {
                List<Work> parallelWork = ((BaseSupplier)work).newWorkList();
                if (parallelWork != null && !parallelWork.isEmpty()) {
                    addParallelWorks(parallelWork.toArray(new Work[parallelWork.size()]));
                }
            }
            return this;
        }

        /**
         * Only the first accepted special work sticks: once the pending work has a fallback, later
         * calls are ignored; the special work's accept may also refuse, as JumpToPrevWork does
         * when nothing is committed yet.
         */
        public Builder addSpecialWork(BaseWork sp) {
            if (!hasPendingWork(sp)) {
                return this;
            }
            if (pendingWork.getFallback() != null) {
                return this;
            }
            if (sp.accept(this, pendingWork)) {
                pendingWork.setFallback(sp);
            }
            return this;
        }

        /**
         * Ignored unless a work is pending and handler is non-null; when taken it also commits the
         * pending work, so later modifiers no longer reach that work.
         */
        public Builder setExceptionHandler(ExceptionHandler handler) {
            if (!hasPendingWork(handler)) {
                return this;
            }
            flushPending();
            this.exceptionHandler = handler;
            return this;
        }

        /**
         * Same pending-work requirement as setExceptionHandler, but the pending work stays
         * pending.
         */
        public Builder setReportListener(ReportListener listener) {
            if (!hasPendingWork(listener)) {
                return this;
            }
            this.reportListener = listener;
            return this;
        }

        public Builder setFinishCallback(FinishCallback callback) {
            if (callback == null) {
                return this;
            }
            this.finishCallback = callback;
            return this;
        }

        /**
         * Throws IllegalAccessError on an empty name or, after committing the pending work, an
         * empty list; the builder's own list is handed to the flow, so later calls on this builder
         * change that flow's steps.
         */
        public WorkFlow build() {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalAccessError("You must specify a name to WorkFlow.");
            }
            flushPending();
            if (CollectionUtils.isCollectionEmpty(works)) {
                throw new IllegalAccessError("Work list is empty. call method 'add' first.");
            }
            WorkFlow WorkFlow = new WorkFlow(name, works);
            // 绑定异常处理器
            if (exceptionHandler != null) {
                WorkFlow.setExceptionHandler(exceptionHandler);
            }
            // 绑定工作结束回调
            if (finishCallback != null) {
                WorkFlow.setFinishCallback(finishCallback);
            }
            // 上报处理
            if (reportListener != null) {
                // A builder-level listener takes priority over the global one.
                WorkFlow.setReportListener(reportListener);
            } else if (globalListener != null) {
                WorkFlow.setReportListener(globalListener);
            }
            return WorkFlow;
        }
    }

    /**
     * 重复执行一个任务
     */
    public static class RepeatWork extends BaseWork {

        /**
         * count persists across executions and is reset only when limit is reached, so the same
         * instance can run another round later.
         */
        int limit;
        int count;
        Task work;
        Task onExhausted;

        public RepeatWork(int times) {
            super("Repeat");
            this.limit = times;
        }

        public RepeatWork withOnExhausted(Task fail) {
            this.onExhausted = fail;
            return this;
        }

        @Override
        public String getName() {
            // After the first repeat the name reads "#Repeat 1".
            return "#" + super.getName() + " " + count;
        }

        /**
         * Stores the pending work it is attached to as the work to rerun.
         */
        @Override
        public boolean accept(Builder builder, Task work) {
            this.work = work;
            return true;
        }

        /**
         * With limit 2: the first call sets count 1 and reruns the work, the second sets 2 and
         * reruns, the third resets count to 0 and runs onExhausted, or moves past the work when
         * none is set.
         */
        @Override
        public void execute(WorkFlow workFlow) {
            if (count < limit) {
                count += 1;
                if (workFlow.debug) {
                    Log.d(workFlow.getName(), "Current repeat:" + count + " times, total:" + limit);
                }
                workFlow.runWork(work);
                // 次数用完后， 重置次数， 方便下次弹出继续使用
            } else {
                count = 0;
                if (onExhausted != null) {
                    if (workFlow.debug) {
                        Log.d(workFlow.getName(), "All repeats of " + work.getName() + " failed.");
                    }
                    workFlow.runWork(onExhausted);
                } else {
                    workFlow.runNext(work);
                }
            }
        }
    }

    /**
     * 选择分支
     */
    private static class SelectWork extends BaseWork {

        List<MatcherBuilder.Matcher2> branches;
        Task current;
        Task fallback;

        public SelectWork(List<MatcherBuilder.Matcher2> branches) {
            super("select");
            this.branches = branches;
        }

        public void setFallback(Task fallback) {
            this.fallback = fallback;
        }

        /**
         * Binds the current work and lets each non-null branch handler bind to it as well, so
         * handlers such as StopWork or JumpToPrevWork know which step they act for.
         */
        @Override
        public boolean accept(Builder builder, Task current) {
            this.current = current;
            if (!CollectionUtils.isCollectionEmpty(branches)) {
                for (MatcherBuilder.Matcher2 branch : branches) {
                    BaseWork work = branch.getHandler();
                    if (work == null) {
                        continue;
                    }
                    work.accept(builder, current);
                }
            }
            return true;
        }

        /**
         * current must be a Supplier or the cast throws ClassCastException; branches are tried in
         * order and the first match wins, and with no match the fallback runs, where a null
         * fallback makes runWork a no-op and leaves the flow unfinished.
         */
        @Override
        public void execute(WorkFlow workFlow) {
            Task next = fallback;
            Object result = ((Supplier)current).get();
            for (MatcherBuilder.Matcher2 branch : branches) {
                if (branch.matches(result)) {
                    next = branch.getHandler();
                    break;
                }
            }
            workFlow.runWork(next);
        }
    }


    static final class StopWork extends BaseWork {

        private Work stopWork;

        public StopWork() {
            super("#Stop manually");
        }

        /**
         * Ends the flow with CODE_STOPPED, reporting the work it was attached to as causeWork.
         */
        @Override
        public void execute(WorkFlow workFlow) {
            workFlow.stopByWork(stopWork);
        }

        @Override
        public boolean accept(Builder builder, Task work) {
            // The bound task must be a Work or this cast throws ClassCastException.
            this.stopWork = (Work) work;
            return super.accept(builder, work);
        }
    }

    private static class JumpToWork extends BaseWork {

        Task target;

        public JumpToWork(Task target) {
            super("#JumpTo");
            this.target = target;
        }

        @Override
        public void execute(WorkFlow workFlow) {
            // Logs only while the flow is running; runWork itself also does nothing once the flow
            // is finished.
            if (!workFlow.isFinished() && workFlow.debug) {
                Log.d(workFlow.getName(), "Jump to work:" + (target != null ? target.getName() : ""));
            }
            workFlow.runWork(target);
        }
    }

    private static class JumpToPrevWork extends BaseWork {

        Task target;

        public JumpToPrevWork() {
            super("#JumpToPrev");
        }

        /**
         * Refused when nothing is committed yet, which means the pending work will be first and
         * has no previous work.
         */
        @Override
        public boolean accept(Builder builder, Task target) {
            if (CollectionUtils.isCollectionEmpty(builder.works)) {
                return false;
            }
            this.target = target;
            return true;
        }

        @Override
        public void execute(WorkFlow workFlow) {
            Task prevWork = workFlow.getPreviousWork(target);
            if (!workFlow.isFinished() && workFlow.debug) {
                Log.d(workFlow.getName(), "Jump to prev work:" + (prevWork != null ? prevWork.getName() : ""));
            }
            workFlow.runWork(prevWork);
        }
    }

    private static class JumpToFirstWork extends BaseWork {

        public JumpToFirstWork() {
            super("#JumpToFirst");
        }

        @Override
        public void execute(WorkFlow workFlow) {
            Task firstWork = workFlow.getFirstWork();
            if (!workFlow.isFinished() && workFlow.debug) {
                Log.d(workFlow.getName(), "Jump to first work:" + (firstWork != null ? firstWork.getName() : ""));
            }
            workFlow.runWork(firstWork);
        }
    }

    /**
     * Moves on past the wrapped step instead of running it; setDebug does nothing since it keeps
     * no flag.
     */
    public static class RunNextWork implements Task {

        Task next;

        public RunNextWork(Task next) {
            this.next = next;
        }

        @Override
        public void setDebug(boolean debug) {
        }

        @Override
        public void execute(WorkFlow workFlow) {
            if (workFlow.debug) {
                Log.d(workFlow.getName(), "Run next work from : " + next.getName());
            }
            workFlow.runNext(next);
        }

        @Override
        public String getName() {
            return "RunNext";
        }
    }

    /**
     * Base for special works; accept returns true by default, so Builder.addSpecialWork binds it,
     * and subclasses override accept to capture the work they serve or to refuse.
     */
    public static abstract class BaseWork implements Task {

        private String name;

        protected boolean debug;

        public BaseWork(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setDebug(boolean enable) {
            this.debug = enable;
        }

        public boolean accept(Builder builder, Task work) {
            return true;
        }


    }

    /**
     * Returning true marks the throwable handled, so handleException does not stop the flow; false
     * stops it with an exception report.
     */
    public interface ExceptionHandler {
        boolean onException(Throwable throwable, WorkFlow WorkFlow, Work work);
    }

    public interface FinishCallback {
        void onFinish(WorkFlow WorkFlow);
    }

    /**
     * Receives flat string maps keyed by the KEY_ constants, e.g. {WorkFlow=name, step=finish,
     * result=1, costTime=350}.
     */
    public interface ReportListener {
        void onReport(Map<String, String> result);
    }

}
