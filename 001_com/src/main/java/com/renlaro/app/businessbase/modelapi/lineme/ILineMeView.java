package com.renlaro.app.businessbase.modelapi.lineme;

public interface ILineMeView {

    /**
     * A reduced view of LineMeStateInner that the UI sees: idle, hold or chatting.
     */
    public static enum LineState {
        /**
         * 空闲中
         */
        IDLE,
        /**
         * 挂断状态
         */
        HOLD,
        /**
         * 连麦中
         */
        CHATTING
    }

    /**
     * 连麦初始化成功
     */
    void onLineReady();

    /**
     * 通话时长更新
     *
     * @param duration 通话时长
     */
    void onDurationChanged(int duration);

    /**
     * 状态变化
     *
     * @param oldState State
     * @param newState State
     */
    void onLineStateChanged(LineState oldState, LineState newState);

    /**
     * 连麦结束
     */
    void onLineEnded();

}
