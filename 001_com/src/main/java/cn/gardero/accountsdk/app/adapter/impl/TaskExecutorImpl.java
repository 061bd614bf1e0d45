/*
 * Adapts the SDK's TaskPool to the channel layer's executor interface. Plain work runs in NETWORK
 * mode and posted work in UI mode. executeWithFallback wraps the work in a one-step WorkFlow whose
 * finish callback runs the fallback. The nested Work subclasses catch Exceptions from the wrapped
 * Runnable and log them only when channel logging is enabled.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.ChannelTaskExecutor;
import com.renlaro.app.libraries.channel.Work;
import com.renlaro.app.libraries.channel.WorkFlow;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutorImpl implements ChannelTaskExecutor {

    /**
     * Shared by both Work subclasses to give each task a distinct name, such as WorkTask-1 and
     * then WorkTask-2.
     */
    static AtomicInteger sTaskCounter = new AtomicInteger(0);

    @Override
    public void execute(Runnable work) {
        TaskPool.execute(TaskMode.NETWORK, work);
    }

    @Override
    public void executeWithFallback(final Runnable work, final Runnable fallback) {
        WorkFlow workflow = new WorkFlow.Builder("TaskExecutor")
            .addWork(new AsyncWorkTask(work))
            .setFinishCallback(new WorkFlow.FinishCallback() {
                @Override
                public void onFinish(WorkFlow workFlow) {
                    // The fallback runs when the flow finishes. It is called without a null check,
                    // so it must be non-null.
                    fallback.run();
                }
            })
            .build();
        workflow.start();
    }

    @Override
    public void post(Runnable work) {
        TaskPool.execute(TaskMode.UI, work);
    }

    class AsyncWorkTask extends Work<Void> {

        final Runnable work;

        public AsyncWorkTask(Runnable work) {
            super("WorkTask-" + sTaskCounter.incrementAndGet());
            this.work = work;
        }

        @Override
        protected int doWork(Void workContext) {
            // The work is handed to a NETWORK pool thread and doWork returns 3 straight away. The
            // step is reported finished through succeed() only after the Runnable has completed
            // normally or thrown an Exception.
            TaskPool.execute(TaskMode.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        work.run();
                    } catch (Exception e) {
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logWarn("AsyncWorkTask", "run task error: ");
                            e.printStackTrace();
                        }
                    }
                    succeed();
                }
            });
            return 3;
        }
    }

    class SyncWorkTask extends Work<Void> {

        final Runnable task;

        public SyncWorkTask(Runnable work) {
            super("WorkTask-" + sTaskCounter.incrementAndGet());
            this.task = work;
        }

        @Override
        protected int doWork(Void workContext) {
            // Runs the task on the calling thread and returns 0; an Exception from the task is
            // only logged.
            try {
                task.run();
            } catch (Exception e) {
                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logWarn("SyncWorkTask", "run task error: ");
                    e.printStackTrace();
                }
            }
            return 0;
        }
    }

}
