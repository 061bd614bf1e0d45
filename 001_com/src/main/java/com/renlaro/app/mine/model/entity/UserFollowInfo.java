/*
 * Holds one page of a follow or fan list: the paging info plus the entries, each with profile
 * fields, a follow status and an online status.
 */
package com.renlaro.app.mine.model.entity;

import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import java.util.ArrayList;

@Keep

public class UserFollowInfo {
    public PageInfo page;
    public ArrayList<FollowInfo> list;

    @Keep
    public static class FollowInfo {
        public String avatarUrl;      //用户头像

        public String nickname;    //用户姓名

        public String summary;        //用户个性签名

        public int followStatus;  //关注状态

        public long userId;   //用户ID

        public int onLineStatus;  //用户在线状态  1:在线

        public FollowInfo() {
            // A preset signature text that stays in place unless a value is assigned to summary
            // later.
            summary = "该用户很高冷，没有留下信息";
        }

        public boolean isOnline() {
            // Only a status of exactly 1 counts as online; any other value, including the default
            // 0, reads as offline.
            return (onLineStatus == 1);
        }
    }
}
