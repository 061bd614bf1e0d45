/*
 * Pages through the tool configurations of one game, ten per page, from the non-core host.
 * loadFirstPage and loadNextPage send the same request and differ only in the page index they take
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
import com.renlaro.app.model.game.GameToolInfo;

import java.util.List;

public class GameToolListModel implements PagedDataSource<List<GameToolInfo>, Void> {

    /**
     * Cursor set by the latest response that carried a page block. A response without one leaves
     * the previous cursor in place.
     */
    private final PageInfo pageInfo = new PageInfo();

    private final long gameId;

    public GameToolListModel(long gameId) {
        this.gameId = gameId;
    }

    @Override
    public void loadFirstPage(boolean showFresh, PagedCallback<List<GameToolInfo>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/tool.queryConfig")
                .paging(pageInfo.firstPageIndex(), 10)
                .put("gameId", gameId)
                .execute(new DataResultCallback<PageResult<GameToolInfo>>() {
                    @Override
                    public void onSuccess(PageResult<GameToolInfo> serializable) {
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
    public void loadNextPage(PagedCallback<List<GameToolInfo>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/tool.queryConfig")
                .paging(pageInfo.nextPageIndex(), 10)
                .put("gameId", gameId)
                .execute(new DataResultCallback<PageResult<GameToolInfo>>() {
                    @Override
                    public void onSuccess(PageResult<GameToolInfo> serializable) {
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
