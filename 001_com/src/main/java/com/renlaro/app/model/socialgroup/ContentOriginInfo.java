package com.renlaro.app.model.socialgroup;

import android.support.annotation.Keep;

/**
 * 帖子内容所在频道的位置等信息
 */
@Keep
public class ContentOriginInfo {
    /**
     * 内容所在社交组id
     */
    public long originSocialGroupId;

    /**
     * 内容所在社交组名称
     */
    public String originSocialGroupName;

    /**
     * 内容所在频道id
     */
    public long originSocialChannelId;

    /**
     * 	内容所在频道名称
     */
    public String originSocialChannelName;

    /**
     * 内容所在频道转发该内容的用户昵称
     */
    public String transferUserNickname;
}
