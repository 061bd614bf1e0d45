/*
 * Holds the current LineMeStateInner value for a LineMe state machine and routes every change
 * through setState. setState checks the sync thread, logs, calls the exit hook with the old state,
 * stores the new one and then calls the enter hook. Subclasses supply the logging, the thread
 * check and task posting. Both hooks do nothing unless overridden.
 */
package com.renlaro.app.module.lineme.statemachine;

import com.renlaro.app.businessbase.modelapi.lineme.LineMeStateInner;
import cn.gardero.accountsdk.base.util.DebugCheck;

/**
 * 状态机基类
 */
abstract class BaseLineMeState implements LineMeStateHandler {

    private LineMeStateInner currentState;

    public BaseLineMeState() {
        currentState = LineMeStateInner.IDLE;
    }

    /**
     * 获取状态
     */
    public LineMeStateInner getState() {
        return currentState;
    }

    /**
     * 设置下一个状态
     */
    public void setState(LineMeStateInner state) {
        // The assertion goes through DebugCheck, so a call from the wrong thread is only reported.
        // postTask is the hook for moving work onto the sync thread.
        DebugCheck.assertTrue(isInSyncThread(), "必须保证在同步线程里切状态，防止出现多线程问题");

        logTransition("" + currentState + "" + state);
        // The exit hook runs before the assignment so it receives the outgoing state, and the
        // enter hook runs after it so it sees the new one.
        onStateExited(currentState);

        currentState = state;

        onStateEntered(currentState);
    }

    /**
     * 退出状态时调用该方法，可以重写做些事情
     */
    public void onStateExited(LineMeStateInner stateHandler) {

    }

    /**
     * 进入状态时调用该方法，可以重写做些事情
     */
    public void onStateEntered(LineMeStateInner stateHandler) {

    }

    protected final boolean isState(LineMeStateInner state) {
        return getState() == state;
    }

    /**
     * 打印 transition 日志，方便排查
     */
    protected abstract void logTransition(String eventName);

    /**
     * 是否在同步线程
     */
    protected abstract boolean isInSyncThread();

    /**
     * 抛到同步线程执行
     */
    protected abstract void postTask(Runnable runnable);

}
