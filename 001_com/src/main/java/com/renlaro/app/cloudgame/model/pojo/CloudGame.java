package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

/**
 * 云游戏信息
 */
@Keep
public class CloudGame {

    /**
     * id
     */
    public int gameId;
    /**
     * 游戏名字
     */
    public String gameName;
    /**
     * 游戏logo
     */
    public String logoUrl;
    /**
     * 游戏loading封面
     */
    public String loadingCoverUrl;
    /**
     * 游戏最低模式名字
     */
    public String lowestQuality;
    /**
     * 游戏推荐模式名字
     */
    public String recommendQuality;
    /**
     * 供应商游戏id
     */
    public String supplierGameId;
    /**
     * 供应商id
     */
    public String supplierId;
    /**
     * 游戏预计加载时间
     */
    public long gameEstimateLoadTime;
    /**
     * 使用说明
     */
    public String manualUrl;
    /**
     * 游戏是否多人:0.不是 1.是
     */
    public int isMultiPlayer;

}
