/*
 * Pages through the rooms shared into one room, fetched from listShareRoom for the room id given
 * at construction. loadFirstPage resets the PageInfo and asks for the first index, and
 * loadNextPage asks for the next index. Both copy the server's page info into that PageInfo before
 * handing the caller a non-null list. Every item is tagged with type 0, the type RoomListFragment
 * binds to its top-invite holder.
 */
package com.renlaro.app.room.fragment.sub.model;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.NetErrorCode;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.room.fragment.sub.pojo.InviteRoomInfo;

import java.util.ArrayList;
import java.util.List;

public class InviteRoomDataSource implements PagedDataSource<List<TypedEntry>, PageInfo> {

    /**
     * A single instance serves every call; hasNext reads it, so it reflects only the most recently
     * completed load.
     */
    private final PageInfo pageInfo;
    private long roomId;

    public InviteRoomDataSource(long roomId) {
        this.pageInfo = new PageInfo();
        this.roomId = roomId;
    }

    @Override
    public void loadFirstPage(boolean refresh, final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        // Clears earlier paging state so that the first index is read fresh.
        pageInfo.resetPage();
        fetchSharePage(pageInfo.firstPageIndex(), pageInfo.size, new PagedCallback<List<TypedEntry>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                InviteRoomDataSource.this.pageInfo.update(pageInfo);
                // When no page info arrives, nextPage is set to -1, the same value
                // RoomListDataSource uses for an empty open-room page.
                if (pageInfo == null) {
                    InviteRoomDataSource.this.pageInfo.nextPage = -1;
                }
                List<TypedEntry> retList;
                if (null == typedEntries) {  // 为空处理
                    retList = new ArrayList<>();
                } else {
                    retList = typedEntries;
                }
                callback.onSuccess(retList, InviteRoomDataSource.this.pageInfo);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    @Override
    public void loadNextPage(final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        // No reset here: the index comes from the PageInfo state that earlier loads left behind.
        fetchSharePage(pageInfo.nextPageIndex(), pageInfo.size, new PagedCallback<List<TypedEntry>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                InviteRoomDataSource.this.pageInfo.update(pageInfo);
                if (pageInfo == null) {
                    InviteRoomDataSource.this.pageInfo.nextPage = -1;
                }
                List<TypedEntry> retList;
                if (null == typedEntries) {  // 为空处理
                    retList = new ArrayList<>();
                } else {
                    retList = typedEntries;
                }
                callback.onSuccess(retList, InviteRoomDataSource.this.pageInfo);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }

    /**
     * A present, non-empty list becomes a success. A null result or an empty list becomes
     * onFailure with UNKNOWN_ERROR's code and message, so an empty share page reaches callers as a
     * failure rather than an empty success.
     */
    protected void fetchSharePage(final int pageIndex, int pageSize, final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        HttpClient.getInstance().setHost(ChannelHost.CORE).setPath("/client/1/room.listShareRoom")
            .addParam("roomId", roomId).setPage(pageIndex, pageSize).execute(new DataResultCallback<RoomOpenPageResult<InviteRoomInfo>>() {
            @Override
            public void onSuccess(RoomOpenPageResult<InviteRoomInfo> result) {
                if (null != result && result.getList() != null && !result.getList().isEmpty()) {
                    List<TypedEntry> items = new ArrayList<>();
                    // wrapAsItemsWithType tags every shared room with type 0, and the wrapped
                    // items are copied into a new list.
                    items.addAll(TypedItem.wrapAsItemsWithType(result.getList(), 0));
                    callback.onSuccess(items, result.getPage());

                } else {
                    NetResponse.NetError error = NetErrorCode.UNKNOWN_ERROR;
                    callback.onFailure(String.valueOf(error.code), error.message);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
