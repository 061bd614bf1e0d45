/*
 * Notice for one channel and its IM group, holding the notice type, mute type and remaining ban
 * time, bound from JSON.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

@Keep
public class SocialChannelNoticeInfo {

    public long socialChannelId;

    public long groupId;

    public int noticeType;

    /**
     * 禁言类型
     */
    public int muteType;

    /**
     * 剩余禁言时长  0：不禁言  >0:剩余时间
     */
    public long banLeftTime;

    public SocialChannelNoticeInfo() {

    }
}
