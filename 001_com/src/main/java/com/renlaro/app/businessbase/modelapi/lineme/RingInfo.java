package com.renlaro.app.businessbase.modelapi.lineme;

import android.support.annotation.Keep;

/**
 * An incoming line-mic invite (push cmd_custom_invite_line_mic): who rings and the channel to join.
 */
@Keep
public class RingInfo {
    private long userId;
    private String nickname;
    private String avatarUrl;
    private String channelName;
    private String inviteToken;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getInviteToken() {
        return inviteToken;
    }

    public void setInviteToken(String inviteToken) {
        this.inviteToken = inviteToken;
    }
}
