package com.renlaro.app.businessbase.modelapi.cloudgame;

/**
 * 云游戏生命周期监听
 */
public interface CloudGameLifecycleListener {
    /**
     * 进入游戏
     */
    void onEnter();

    /**
     * 离开游戏
     */
    void onExit();
}
