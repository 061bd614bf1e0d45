/*
 * Pages through the shared rooms of one social group, twenty per page, from the core host.
 * loadFirstPage and loadNextPage send the same request and differ only in the page index they read
 * from the shared pageInfo. Each response's page block updates pageInfo, and hasNext reads it, so
 * paging always continues from the latest response.
 */
package com.renlaro.app.socialgroup.model;

import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.model.pojo.ShareRoom;

import java.util.List;

public class ShareRoomListModel implements PagedDataSource<List<ShareRoom>, Void> {

    /**
     * Cursor set by the latest response that carried a page block. A response without one keeps
     * the previous cursor.
     */
    private final PageInfo pageInfo = new PageInfo();

    private final long socialGroupId;

    public ShareRoomListModel(long socialGroupId) {
        this.socialGroupId = socialGroupId;
    }

    @Override
    public void loadFirstPage(boolean showFresh, PagedCallback<List<ShareRoom>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.CORE)
                .api("/client/1/socialGroup.listShareRoom")
                .paging(pageInfo.firstPageIndex(), 20)
                .put("socialGroupId", socialGroupId)
                .execute(new DataResultCallback<PageResult<ShareRoom>>() {
                    @Override
                    public void onSuccess(PageResult<ShareRoom> serializable) {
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
    public void loadNextPage(PagedCallback<List<ShareRoom>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.CORE)
                .api("/client/1/socialGroup.listShareRoom")
                .paging(pageInfo.nextPageIndex(), 20)
                .put("socialGroupId", socialGroupId)
                .execute(new DataResultCallback<PageResult<ShareRoom>>() {
                    @Override
                    public void onSuccess(PageResult<ShareRoom> serializable) {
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
