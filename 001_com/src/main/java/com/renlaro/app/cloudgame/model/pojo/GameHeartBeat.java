package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

/**
 * 玩游戏心跳返回的数据
 */
@Keep
public class GameHeartBeat {

    /**
     * 服务器返回的剩余时间
     */
    public long leftTime;

    /**
     * 心跳间隔
     */
    public long interval;

}
