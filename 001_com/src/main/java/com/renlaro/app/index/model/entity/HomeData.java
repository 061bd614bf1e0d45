/*
 * Home page response: a list of content strings plus paging info.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import java.util.ArrayList;

@Keep
public class HomeData {
    public ArrayList<String> contentList;
    public PageInfo page;
}
