/*
 * Pages through a room's game-seat apply queue on the core host, ten entries per request.
 * loadFirstPage resets to page 1 and stores the server's PageInfo. loadNextPage requests the page
 * that this PageInfo names and then replaces it, and hasNext reads it to tell whether more pages
 * remain. The stored PageInfo ties the three calls together, so loadFirstPage must succeed before
 * loadNextPage is used.
 */
package com.renlaro.app.room.model;

import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.DataResultCallback;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.room.fragment.sub.model.RoomOpenPageResult;
import com.renlaro.app.room.pojo.UserQueueBo;

public class RoomQueuePager implements PagedDataSource {
    /**
     * Page number for the next request; it is taken from PageInfo rather than incremented.
     */
    private int pageNum;
    /**
     * Last PageInfo returned by the server; null until the first page arrives.
     */
    private PageInfo pageInfo;

    private long roomId;

    public RoomQueuePager(long roomId) {
        this.pageNum = 1;
        this.roomId = roomId;

    }

    @Override
    public void loadFirstPage(boolean isPullDownToRefresh, final PagedCallback callback) {
        pageNum = 1;
        HttpClient.create()
                .setHost(ChannelHost.CORE)
                .setApi("/client/1/room.listGamePositionApplyQueue")
                .addParam("roomId", roomId)
                .setPage(pageNum, 10)
                .execute(new DataResultCallback<RoomOpenPageResult<UserQueueBo>>() {
                    @Override
                    public void onSuccess(RoomOpenPageResult<UserQueueBo> result) {
                        // A response missing its page info or its list is reported through the
                        // same onFailure path as a network error.
                        pageInfo = result.getPage();
                        if (pageInfo == null) {
                            onFailure("", "");
                            return;
                        }
                        if (result.getList() == null) {
                            onFailure("", "");
                        } else {
                            callback.onSuccess(result.getList(), null);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        callback.onFailure(errorCode, errorMessage);
                    }
                });
    }

    @Override
    public void loadNextPage(final PagedCallback callback) {
        // Reads nextPage from the previous response without a null check, so it relies on a first
        // page having loaded and on hasNext being true.
        pageNum = (pageInfo.nextPage);
        HttpClient.create()
                .setHost(ChannelHost.CORE)
                .setApi("/client/1/room.listGamePositionApplyQueue")
                .addParam("roomId", roomId)
                .setPage(pageNum, 10)
                .execute(new DataResultCallback<RoomOpenPageResult<UserQueueBo>>() {
                    @Override
                    public void onSuccess(RoomOpenPageResult<UserQueueBo> result) {
                        // The new PageInfo replaces the old one, so hasNext now answers for the
                        // page just loaded.
                        pageInfo = result.getPage();
                        callback.onSuccess(result.getList(), null);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        callback.onFailure(errorCode, errorMessage);
                    }
                });
    }

    @Override
    public boolean hasNext() {
        // A nextPage of -1 marks the last page: with nextPage 3, page 3 is requested next, while
        // -1 stops paging.
        return pageInfo != null && pageInfo.nextPage != -1;
    }


}
