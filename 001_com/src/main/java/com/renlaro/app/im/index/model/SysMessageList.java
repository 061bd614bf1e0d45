/*
 * Holds one page of system messages with its paging info; @Keep keeps the class intact under code
 * shrinking.
 */
package com.renlaro.app.im.index.model;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.model.message.SysMessage;

import java.util.List;

@Keep
public class SysMessageList {

    public List<SysMessage> list;
    public PageInfo page;

}
