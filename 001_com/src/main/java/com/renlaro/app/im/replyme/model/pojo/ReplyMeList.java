/*
 * One page of reply-to-me entries, together with the paging info that came with them.
 */
package com.renlaro.app.im.replyme.model.pojo;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import java.util.List;

/**
 * 回复我的列表
 */
@Keep
public class ReplyMeList {

    public PageInfo page;
    public List<ReplyMe> list;
}
