package com.renlaro.app.businessbase.modelapi.cloudgame;

/**
 * 状态变化监听器
 */
public interface StatusChangeListener {
    /**
     * 云游戏状态监听
     *
     * @param status       当前状态
     * @param lastStatus   之前的状态
     * @param dependSwitch 是否依赖另外一个状态
     */
    void onStatusChange(int status, int lastStatus, boolean dependSwitch);
}
