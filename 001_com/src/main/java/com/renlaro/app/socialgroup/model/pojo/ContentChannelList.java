/*
 * Response holder for one page of a content channel: current user, paging info, items, the
 * channel, its game and labels; @Keep keeps field names intact for JSON binding.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.model.SocialGroupLabel;

import java.util.List;

/**
 * 内容贴列表
 */
@Keep
public class ContentChannelList {

    public User currentUserInfo;

    public PageInfo page;

    public List<ContentChannelItem> list;

    public SocialChannel channelInfo;

    public Game gameInfo;

    public List<SocialGroupLabel> labels;

    public ContentChannelList() {

    }
}
