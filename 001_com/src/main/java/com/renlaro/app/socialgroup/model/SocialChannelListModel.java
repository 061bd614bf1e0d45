/*
 * Pages through the channels of one social group, ten per page, from the core host. loadFirstPage
 * and loadNextPage send the same request and differ only in the page index they take from the
 * shared pageInfo. Each response's page block overwrites pageInfo, and hasNext reads it, so paging
 * always follows the most recent response.
 */
package com.renlaro.app.socialgroup.model;

import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;

import java.util.List;

public class SocialChannelListModel implements PagedDataSource<List<SocialChannel>, Void> {

    /**
     * Cursor updated by each response that carries a page block. A response without one leaves it
     * unchanged.
     */
    private final PageInfo pageInfo = new PageInfo();

    private final long socialGroupId;

    public SocialChannelListModel(long socialGroupId) {
        this.socialGroupId = socialGroupId;
    }

    @Override
    public void loadFirstPage(boolean showFresh, PagedCallback<List<SocialChannel>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.CORE)
                .api("/client/1/socialChannel.listSocialChannel")
                .paging(pageInfo.firstPageIndex(), 10)
                .put("socialGroupId", socialGroupId)
                .execute(new DataResultCallback<PageResult<SocialChannel>>() {
                    @Override
                    public void onSuccess(PageResult<SocialChannel> serializable) {
                        if (serializable.getPage() != null) {
                            pageInfo.update(serializable.getPage());
                        }
                        callback.onSuccess(serializable.getList(), null);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    @Override
    public void loadNextPage(PagedCallback<List<SocialChannel>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.CORE)
                .api("/client/1/socialChannel.listSocialChannel")
                .paging(pageInfo.nextPageIndex(), 10)
                .put("socialGroupId", socialGroupId)
                .execute(new DataResultCallback<PageResult<SocialChannel>>() {
                    @Override
                    public void onSuccess(PageResult<SocialChannel> serializable) {
                        if (serializable.getPage() != null) {
                            pageInfo.update(serializable.getPage());
                        }
                        callback.onSuccess(serializable.getList(), null);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }
}
