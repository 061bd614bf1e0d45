package com.renlaro.app.businessbase.modelapi.cloudgame;

/**
 * 状态变化监听器
 */
public interface StatusChangeListener {
    /**
     * 云游戏状态监听
     *
     * @param gameId 状态变化的游戏id
     * @param status 当前状态
     * @param inRoom 游戏是否在房间中启动
     */
    void onStatusChange(int gameId, int status, boolean inRoom);
}
