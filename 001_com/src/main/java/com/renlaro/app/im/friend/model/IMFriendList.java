/*
 * One page of friends with its paging info, as parsed from friend list responses.
 */
package com.renlaro.app.im.friend.model;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import java.util.List;

@Keep
public class IMFriendList {

    public List<IMFriend> list;
    public PageInfo page;

}
