/*
 * Loads one content item with its paged replies and posts new replies to it. loadContentDetail
 * fetches the first page together with the content and the current user, and loadReplyList fetches
 * further pages for the same content id. Both update the shared PageInfo from the response's page
 * data, so callers read paging state through getPageInfo. Results go back through PagedCallback
 * with null as the second value.
 */
package com.renlaro.app.socialgroup.model;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.socialgroup.ContentChannelContent;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelDetail;
import com.renlaro.app.socialgroup.model.pojo.ContentReply;

import java.util.List;

public class ContentChannelDetailModel {

    private final long contentId;
    /**
     * Shared by both load calls and updated only when a response carries page data, so it holds
     * the paging state of the latest load whose response had page data.
     */
    private final PageInfo pageInfo = new PageInfo();
    private User currentUser;
    private ContentChannelContent content;

    public ContentChannelDetailModel(long contentId) {
        this.contentId = contentId;
    }

    public ContentChannelContent getContent() {
        return content;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Always asks for the first page, so calling it again restarts paging. currentUser and content
     * are set only when the response has content. Otherwise the callback gets onFailure with code
     * "0", and earlier values stay.
     */
    public void loadContentDetail(int pageSize, final PagedCallback<List<ContentReply>, Void> callback) {
        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApi("/client/1/content.info")
            .setPage(pageInfo.firstPageIndex(), pageSize)
            .put("contentId", contentId)
            .execute(new DataResultCallback<ContentChannelDetail>() {
                @Override
                public void onSuccess(ContentChannelDetail data) {
                    if (data != null && data.content != null) {
                        currentUser = data.currentUserInfo;
                        content = data.content;
                        if (data.page != null) pageInfo.update(data.page);
                        callback.onSuccess(data.replyList, null);
                    } else {
                        onFailure("0", "null data");
                    }
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    callback.onFailure(errorCode, message);
                }
            });
    }

    /**
     * replyContent is sent as a JSON string of the whole MessageInfo, and toReplyId is passed as
     * given. The callback receives only the new reply id.
     */
    public void postReply(MessageInfo replyContent, long toReplyId, final DataResultCallback<Long> callback) {
        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApi("/client/1/content.reply")
            .put("contentId", contentId)
            .putString("replyContent", JsonUtils.toJsonString(replyContent))
            .put("toReplyId", toReplyId)
            .execute(new DataResultCallback<ReplyId>() {
                @Override
                public void onSuccess(ReplyId data) {
                    callback.onSuccess(data.replyId);
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    callback.onFailure(errorCode, message);
                }
            });
    }

    /**
     * Leaves content and currentUser untouched. A response without page data still reaches the
     * callback, with pageInfo unchanged.
     */
    public void loadReplyList(int pageIndex, int pageSize, final PagedCallback<List<ContentReply>, Void> callback) {
        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApi("/client/1/content.replyList")
            .setPage(pageIndex, pageSize)
            .put("contentId", contentId)
            .execute(new DataResultCallback<ContentChannelDetail>() {
                @Override
                public void onSuccess(ContentChannelDetail data) {
                    if (data == null) {
                        onFailure("0", "null data");
                        return;
                    }
                    if (data.page != null) {
                        pageInfo.update(data.page);
                    }
                    callback.onSuccess(data.replyList, null);
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    callback.onFailure(errorCode, message);
                }
            });
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Response body of content.reply, carrying the created reply's id.
     */
    @Keep
    public static class ReplyId {
        public long replyId;
    }
}
