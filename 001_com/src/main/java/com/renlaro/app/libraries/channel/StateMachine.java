package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A flat state machine: actions are posted to its own thread and handed to the current state.
 */
public class StateMachine {

    protected State mCurState;

    private final String mName;

    private final Handler mHandler;

    public StateMachine(String name) {
        mName = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mCurState != null && !mCurState.doAction(msg.what, msg.obj)) {
                    LogFacade.infoObject(mName, mCurState.name() + " ignores action " + msg.what);
                }
            }
        };
    }

    public void setInitState(State state) {
        mCurState = state;
    }

    public void transferTo(State state) {
        if (mCurState != null) {
            mCurState.onExit();
        }
        LogFacade.infoObject(mName, (mCurState != null ? mCurState.name() : "") + " -> " + state.name());
        mCurState = state;
        state.onEnter();
    }

    public void postAction(int action, Object params) {
        mHandler.sendMessage(mHandler.obtainMessage(action, params));
    }

    public void postAction(int action, Object params, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(action, params), delayMillis);
    }

    public void removeAction(int action) {
        mHandler.removeMessages(action);
    }
}
