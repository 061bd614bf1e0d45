/*
 * Pages through the system-message list on the NON_CORE host, ten messages per request. Both load
 * methods send the same request and differ only in the page index they read from the shared
 * pageInfo. Each successful response that carries page data overwrites pageInfo, and that is how
 * loadNextPage and hasNext move forward. A null response reaches the caller as a failure with code
 * "0".
 */
package com.renlaro.app.im.index.model;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.message.SysMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SysMessageListLoader implements PagedDataSource<List<SysMessage>, Void> {

    /**
     * Paging cursor shared by both loads and by hasNext. It is changed from inside the response
     * callbacks.
     */
    private final PageInfo pageInfo = new PageInfo();

    /**
     * Resets the cursor only: no request is sent and no callback fires. This is how a caller
     * starts over without a new loader.
     */
    public void resetPaging() {
        pageInfo.resetPage();
    }

    @Override
    public void loadFirstPage(boolean isRefresh, final PagedCallback<List<SysMessage>, Void> callback) {
        // The page index comes from pageInfo whether or not isRefresh is set, and the page size is
        // fixed at 10.
        HttpClient.create().setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/message.box.listSysMessage")
            .setPage(pageInfo.firstPageIndex(), 10)
            .execute(new DataResultCallback<SysMessageList>() {

                @Override
                public void onSuccess(SysMessageList data) {
                    if (data == null) {
                        // Sent through this callback's own onFailure so that the caller sees a
                        // single failure path.
                        onFailure("0", "null data");
                        return;
                    }
                    // When the response has no page info, the cursor keeps its earlier state, so
                    // hasNext and the next index stay as they were.
                    if (data.page != null) {
                        pageInfo.update(data.page);
                    }
                    // data.list is passed on as it is and may be null. The second argument is
                    // always null because the extra type is Void.
                    callback.onSuccess(data.list, null);
                }

                @Override
                public void onFailure(String code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
    }

    @Override
    public void loadNextPage(final PagedCallback<List<SysMessage>, Void> callback) {
        // Sends the same request as loadFirstPage, except that the index comes from nextPageIndex.
        // That index depends on the page data stored by the last successful response.
        HttpClient.create().setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/message.box.listSysMessage")
            .setPage(pageInfo.nextPageIndex(), 10)
            .execute(new DataResultCallback<SysMessageList>() {

                @Override
                public void onSuccess(SysMessageList data) {
                    if (data == null) {
                        onFailure("0", "null data");
                        return;
                    }
                    if (data.page != null) {
                        pageInfo.update(data.page);
                    }
                    callback.onSuccess(data.list, null);
                }

                @Override
                public void onFailure(String code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
    }

    @Override
    public boolean hasNext() {
        // Answers from the page info stored last; nothing is fetched.
        return pageInfo.hasNext();
    }

    private SysMessageList createMockList() {
        SysMessageList list = new SysMessageList();

        List<SysMessage> dataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            SysMessage message = new SysMessage();
            message.sendTime = System.currentTimeMillis() + UUID.randomUUID().toString().hashCode();
            message.content = new SysMessage.SysMessageContent();
            int type = Math.abs(UUID.randomUUID().toString().hashCode()) % 3;
            if (type == 0) {
                message.content.type = 1;
                message.content.text = i
                        + " \u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f\u6587\u5b57\u6d88\u606f";
            } else if (type == 1) {
                message.content.type = 2;
                message.content.image = "https://iknow-pic.cdn.bcebos.com/6609c93d70cf3bc7dd9f82efd500baa1cd112a11?x-bce-process=image/resize,m_lfit,w_600,h_800,limit_1";
            } else {
                message.content.type = 3;
                message.content.title = i
                        + " \u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898\u56fe\u6587\u6807\u9898";
                message.content.text = i
                        + " \u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f\u56fe\u6587\u6d88\u606f";
                message.content.image = "http://attach.bbs.miui.com/forum/201111/21/205700txzuacubbcy91u99.jpg";
            }
            dataList.add(message);
        }

        list.list = dataList;

        PageInfo page = new PageInfo();
        page.update(pageInfo);
        page.currPage++;
        page.nextPage++;
        if (page.currPage > 3) {
            page.nextPage = -1;
        }
        list.page = page;

        return list;
    }
}
