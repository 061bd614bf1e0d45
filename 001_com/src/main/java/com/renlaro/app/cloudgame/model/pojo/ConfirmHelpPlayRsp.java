package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

/**
 * 邀请代打确认
 */
@Keep
public class ConfirmHelpPlayRsp {

    /**
     * 邀请代打视频的推流地址
     */
    public String pushVideoUrl;

    /**
     * 推流地址的过期时间戳
     */
    public long pushUrlExpireTime;

}
