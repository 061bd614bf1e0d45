/*
 * Base for chat modules that holds the SdkContext given at construction and a dispatcher for
 * tasks; runOnMain runs a task inline when the current looper is the main looper and hands it to
 * the dispatcher otherwise.
 */
package com.renlaro.app.libraries.channel;

import android.os.Looper;

public abstract class BaseChatModule {

    public final String TAG = "ChatModule#" + this.getClass().getSimpleName();

    private SdkContext sdkContext;

    /**
     * 非主线程提交的任务经由它转发执行
     */
    private TaskDispatcher dispatcher;

    public BaseChatModule(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        this.dispatcher = new MainThreadDispatcher();
    }

    public SdkContext getSdkContext() {
        return sdkContext;
    }

    /**
     * Comes from the ModuleRegistry singleton, so every module sees the same instance rather than
     * one of its own.
     */
    public ConversationLocalManager getConversationManager() {
        return ModuleRegistry.getInstance().getChatModule();
    }

    /**
     * Posts the task to the main thread, also when called on it.
     */
    public void post(Runnable task) {
        dispatcher.post(task);
    }

    protected void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            dispatcher.post(task);
        }
    }

}
