/*
 * View contract that is attached to and detached from a LineMeController and learns of state
 * changes through onStateChanged. Every other callback has an empty default, so a view overrides
 * only what it needs.
 */
package com.renlaro.app.businessbase.modelapi.lineme;

public interface ILineMeView {

    /**
     * Only three states are exposed to views, fewer than the internal LineMeStateInner.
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
     * 状态变化
     *
     * @param oldState State
     * @param newState State
     */
    void onStateChanged(LineState oldState, LineState newState);

    /**
     * 挂到连麦状态机上
     */
    default void onAttached() {
    }

    /**
     * 从连麦状态机上移除
     */
    default void onDetached() {
    }

    /**
     * 对方说话音量更新
     */
    default void onVolumeUpdate(int volume) {
    }

    default void onInit() {
    }

    default void onQueue() {
    }

    default void refresh() {
    }

    default void close() {
    }

    /**
     * 通话时长更新
     */
    default void onTick(int duration) {
    }

    default void update(int value) {
    }
}
