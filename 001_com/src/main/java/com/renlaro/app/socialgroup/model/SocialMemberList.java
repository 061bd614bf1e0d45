/*
 * Loads the admins and online users of one social group page by page from socialGroup.onlineUsers
 * and hands them to a PagedCallback as a MemberListResult. Paging is driven by a local 1-based
 * pageIndex that loadFirstPage resets and loadNextPage advances. Both send the request through
 * loadPage. The server's page block is parsed into pageInfo, which hasNext reads. The Integer
 * extra passed on success is always 0.
 */
package com.renlaro.app.socialgroup.model;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.model.pojo.SocialUser;

import java.util.List;

/**
 * 成员列表
 */
public class SocialMemberList implements PagedDataSource<SocialMemberList.MemberListResult, Integer> {

    /**
     * Null until the first successful parse, so hasNext is false before any page loads; each
     * success replaces it with that response's page block.
     */
    private PageInfo pageInfo;

    private int pageIndex;

    /**
     * 社群id
     */
    private long socialGroupId;

    public SocialMemberList(long id) {
        this.socialGroupId = id;
    }

    @Override
    public void loadFirstPage(boolean isRefresh, PagedCallback<MemberListResult, Integer> callback) {
        pageIndex = 1;
        loadPage(callback);
    }

    @Override
    public void loadNextPage(PagedCallback<MemberListResult, Integer> callback) {
        // Advances before the request; a failed load moves pageIndex back by one.
        pageIndex++;
        loadPage(callback);
    }

    private void loadPage(final PagedCallback<MemberListResult, Integer> callback) {
        // Snapshot of the index this request asked for. onFailure rolls back only if pageIndex
        // still equals it, so a loadFirstPage issued in the meantime is not undone. Example: with
        // pageIndex at 2, loadNextPage makes it 3, and a failure sets it back to 2; a failed first
        // page, index 1, stays at 1.
        final int requestedIndex = pageIndex;
        HttpClient.newRequest().setHost(ChannelHost.CORE)
            .setApiName("/client/1/socialGroup.onlineUsers")
            .put("socialGroupId", socialGroupId)
            .setPagingIndex(pageIndex)
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // Each part is re-serialized and then parsed into its own type. A missing
                        // page, admins or onlineUsers key makes the getter return null and this
                        // call throw, and the catch below turns that into a failure.
                        pageInfo = JSON.parseObject(data.getJSONObject("page").toJSONString(), PageInfo.class);

                        List<SocialUser> admins = JSON.parseArray(data.getJSONArray("admins").toJSONString(), SocialUser.class);
                        List<SocialUser> onlineUsers = JSON.parseArray(data.getJSONArray("onlineUsers").toJSONString(), SocialUser.class);

                        MemberListResult result = new MemberListResult(pageIndex, admins, onlineUsers);

                        if (result.isEmpty()) {
                            // An empty page is passed on as a blank result, with pageIndex 0 and
                            // null lists, instead of the parsed one.
                            callback.onSuccess(new MemberListResult(), 0);
                        } else {
                            callback.onSuccess(result, 0);
                        }

                    } catch (Exception e) {
                        // Goes through this callback's own onFailure, so the pageIndex rollback
                        // also applies to parse errors and to any exception thrown inside the try
                        // block.
                        onFailure("数据解析异常", e.toString());
                    }


                }

                @Override
                public void onFailure(String code, String message) {
                    if (pageIndex == requestedIndex && requestedIndex > 1) {
                        pageIndex--;
                    }
                    callback.onFailure(code, message);
                }
            });
    }

    @Override
    public boolean hasNext() {
        // A nextPage of -1 means there is no further page.
        return pageInfo != null && pageInfo.nextPage != -1;
    }

    public static class MemberListResult {

        public int pageIndex;

        /**
         * 管理员
         */
        public List<SocialUser> admins;

        /**
         * 群成员
         */
        public List<SocialUser> onlineUsers;

        public MemberListResult(){

        }

        public MemberListResult(int pageIndex, List<SocialUser> admins, List<SocialUser> onlineUsers) {
            this.pageIndex = pageIndex;
            this.admins = admins;
            this.onlineUsers = onlineUsers;
        }

        /**
         * Null lists count as zero, so a result built with the no-arg constructor reports itself
         * as empty.
         */
        public int getAdminCount() {
            return admins != null ? admins.size() : 0;
        }

        public int getOnlineUserCount() {
            return onlineUsers != null ? onlineUsers.size() : 0;
        }

        public boolean isEmpty() {
            return getAdminCount() == 0 && getOnlineUserCount() == 0;
        }

    }
}
