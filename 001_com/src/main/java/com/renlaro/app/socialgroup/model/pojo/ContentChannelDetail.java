/*
 * Response holder for one content post: the current user, paging info, a page of replies and the
 * post itself; @Keep stops shrinkers from renaming its fields.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.model.socialgroup.ContentChannelContent;
import com.renlaro.app.model.user.User;

import java.util.List;

/**
 * 内容贴详情
 */
@Keep
public class ContentChannelDetail {

    public User currentUserInfo;

    public PageInfo page;

    public List<ContentReply> replyList;

    public ContentChannelContent content;

    public ContentChannelDetail() {

    }
}
