package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

/**
 * 邀请代打结果
 */

@Keep
public class InviteHelpPlayResult {

    /**
     * 当前audio的房间信息。
     */
    public String channelName;

    /**
     * 配置audio的登录授权码
     */
    public String chatToken;

}
