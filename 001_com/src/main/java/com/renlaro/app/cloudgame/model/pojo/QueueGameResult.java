package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

/**
 * 排队游戏结果
 */
@Keep
public class QueueGameResult {


    /**
     * 预估用户等待时间
     */
    public int estimateWaitTime;

    /**
     * 转后台倒计时
     */
    public int leftConfirmTime;

    /**
     * 排队位置
     */
    public int position;

    /**
     * 状态
     */
    public int status;

    /**
     * 地区排队id
     */
    public int regionId;
}
