package com.renlaro.app.libraries.channel;

import android.os.Message;

/**
 * 状态抽象类
 */
public abstract class MessageState {

    private String mName;

    public String getName() {
        return mName;
    }

    /**
     * The name is fixed at construction and is only used as the state's label in state machine
     * logs.
     */
    public MessageState(String name) {
        mName = name;
    }

    public MessageState() {
        mName = getClass().getSimpleName();
    }

    /**
     * Called when a state is entered.
     */
    protected void onEnter() {
    }

    /**
     * Called when a state is exited.
     */
    protected void onExit() {
    }

    /**
     * 是否处理该消息
     *
     * @param what 消息类型
     * @param obj  参数
     * @return true表示消息已被处理，false表示消息未被处理
     */
    protected boolean processMessage(int what, Object obj) {
        return false;
    }

    /**
     * The whole message, with its data bundle; by default handed on as what and obj.
     */
    protected boolean processMessage(Message msg) {
        return processMessage(msg.what, msg.obj);
    }

}
