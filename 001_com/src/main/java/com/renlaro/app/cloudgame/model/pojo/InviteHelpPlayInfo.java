package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

/**
 * 邀请代打主动被邀请玩家信息
 */
@Keep
public class InviteHelpPlayInfo {

    /**
     * 操作结果
     */
    public boolean agree;

    /**
     * 渠道名称
     */
    public String channelName;

    /**
     * 用来audio连接用户登录的token
     */
    public String chatToken;

    /**
     * 主动方用户的id
     */
    public long userId;

    /**
     * 游戏id
     */
    public int gameId;

    /**
     * 邀请的token，用来邀请
     */
    public String inviteToken;

    /**
     * 用户的昵称
     */
    public String nickname;

    /**
     * 用户的头像
     */
    public String avatarUrl;

    /**
     * 游戏名称
     */
    public String gameName;


    /**
     * 错误码
     */
    public int errorCode;
    /**
     * 游戏schedule的id
     */
    public long scheduleId;

    /**
     * 游戏节点
     */
    public String scId;


}
