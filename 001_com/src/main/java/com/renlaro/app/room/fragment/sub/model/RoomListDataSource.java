/*
 * Builds each page of the room list by chaining two requests: on page 1, the first room from
 * listShareRoom, then that page of listOpenRoom. fetchPage collects both results into one list and
 * passes on the open-room page info. loadFirstPage and loadNextPage copy that page info into the
 * PageInfo that hasNext reads. Failures are absorbed along the way: a failed share request gives
 * no shared room, and a failed open-room request still reports success with whatever was gathered.
 * Items are tagged 0 for the shared room, 1 for the count header and 2 for open rooms, matching
 * RoomListFragment's view holders.
 */
package com.renlaro.app.room.fragment.sub.model;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.room.fragment.sub.pojo.InviteRoomInfo;
import com.renlaro.app.room.fragment.sub.pojo.OpenRoomInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomListDataSource implements PagedDataSource<List<TypedEntry>, PageInfo> {

    /**
     * A single instance serves both load methods and hasNext.
     */
    private final PageInfo pageInfo;
    private long roomId;
    private String gameName;

    public RoomListDataSource(long roomId, String gameName) {
        this.pageInfo = new PageInfo();
        this.roomId = roomId;
        this.gameName = gameName;
    }

    @Override
    public void loadFirstPage(boolean refresh, final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        // Clears earlier paging state before the first index is read.
        pageInfo.resetPage();
        fetchPage(pageInfo.firstPageIndex(), pageInfo.size, new PagedCallback<List<TypedEntry>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                RoomListDataSource.this.pageInfo.update(pageInfo);
                if (pageInfo == null) {
                    // A null page info from fetchPage is recorded as nextPage -1, the same value
                    // fetchOpenRooms sets for an empty page.
                    RoomListDataSource.this.pageInfo.nextPage = -1;
                }
                List<TypedEntry> retList;
                if (null == typedEntries) {  // 为空处理
                    retList = new ArrayList<>();
                } else {
                    retList = typedEntries;
                }
                callback.onSuccess(retList, RoomListDataSource.this.pageInfo);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    @Override
    public void loadNextPage(final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        // Later indexes skip the shared-room request, because fetchPageRooms only runs it for
        // index 1.
        fetchPage(pageInfo.nextPageIndex(), pageInfo.size, new PagedCallback<List<TypedEntry>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                RoomListDataSource.this.pageInfo.update(pageInfo);
                if (pageInfo == null) {
                    RoomListDataSource.this.pageInfo.nextPage = -1;
                }
                List<TypedEntry> retList;
                if (null == typedEntries) {  // 为空处理
                    retList = new ArrayList<>();
                } else {
                    retList = typedEntries;
                }
                callback.onSuccess(retList, RoomListDataSource.this.pageInfo);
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
     * Runs the two requests one after the other; the open-room request starts only after the
     * shared-room step has reported. Example, page 1 with one shared room and 10 open rooms: rooms
     * ends as the shared room (type 0), the count header (1) and 10 open rooms (2), 12 entries in
     * all, passed on with the open-room page info.
     */
    protected void fetchPage(final int pageIndex, int pageSize, final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        // Filled by both callbacks; this list is what the caller receives.
        final List<TypedEntry> rooms = new ArrayList<>();
        // 取邀请房间
        fetchPageRooms(pageIndex, pageSize, new ValueListener<List<TypedEntry>>() {
            @Override
            public void onResult(List<TypedEntry> value) {
                // 添加第一页数据信息
                if (null != value && value.size() > 0) {
                    rooms.addAll(value);
                }

                // 获取公共房间
                fetchOpenRooms(pageIndex, pageSize, new PagedCallback<List<TypedEntry>, PageInfo>() {
                    @Override
                    public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                        if (null != typedEntries && typedEntries.size() > 0) {
                            rooms.addAll(typedEntries);
                        }
                        callback.onSuccess(rooms, pageInfo);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // A failed open-room request is still reported as success, so a shared
                        // room already gathered can be shown; the fresh PageInfo carries no server
                        // paging data.
                        callback.onSuccess(rooms, new PageInfo());
                    }
                });
            }
        });
    }

    private void fetchPageRooms(final int pageIndex, int pageSize
        , final ValueListener<List<TypedEntry>> callback) {

        final List<TypedEntry> rooms = new ArrayList<>();

        // Compares with the literal 1, so the shared room is added only when the requested index
        // is 1.
        if (pageIndex == 1) {  // 第一页需要增加邀请房间
            fetchShareRooms(pageIndex, pageSize, new ValueListener<List<TypedEntry>>() {
                @Override
                public void onResult(List<TypedEntry> value) {
                    if (null != value && value.size() > 0) {
                        rooms.addAll(value);
                    }
                    callback.onResult(rooms);
                }
            });
        } else {
            callback.onResult(rooms);
        }
    }

    // 分页获取公共房间
    private void fetchOpenRooms(final int pageIndex, int pageSize, final PagedCallback<List<TypedEntry>, PageInfo> callback) {
        HttpClient.getInstance().setHost(ChannelHost.CORE).setPath("/client/1/room.listOpenRoom")
            .addParam("roomId", roomId).setPage(pageIndex, pageSize).execute(new DataResultCallback<RoomOpenPageResult<OpenRoomInfo>>() {
            @Override
            public void onSuccess(RoomOpenPageResult<OpenRoomInfo> result) {
                if (null != result && result.getList() != null && !result.getList().isEmpty()) {

                    List<TypedEntry> items = TypedItem.wrapAsItemsWithType(result.getList(), 2);
                    // The count header, made from getCount(), is placed before the open rooms on
                    // page 1 only.
                    if (pageIndex == 1) {
                        items.add(0, TypedItem.wrapWithType(String.format("当前公开房间数：%d", result.getCount()), 1));
                    }
                    callback.onSuccess(items, result.getPage());

                } else {
                    // An empty or missing list becomes an empty success with nextPage -1 rather
                    // than a failure, so fetchPage still delivers the shared room.
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.nextPage = -1;
                    callback.onSuccess(new ArrayList<TypedEntry>(), pageInfo);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    private void fetchShareRooms(final int pageIndex, int pageSize, final ValueListener<List<TypedEntry>> callback) {
        final List<TypedEntry> rooms = new ArrayList<>();
        HttpClient.getInstance().setHost(ChannelHost.CORE).setPath("/client/1/room.listShareRoom")
            .addParam("roomId", roomId).setPage(pageIndex, pageSize).execute(new DataResultCallback<RoomOpenPageResult<InviteRoomInfo>>() {
            @Override
            public void onSuccess(RoomOpenPageResult<InviteRoomInfo> result) {
                if (null != result && result.getList() != null && !result.getList().isEmpty()) {
                    // Keeps only the first shared room, however many the page holds.
                    rooms.add(TypedItem.wrapWithType(result.getList().get(0), 0));
                }
                callback.onResult(rooms);
            }

            @Override
            public void onFailure(String code, String message) {
                // A failed request yields an empty list, so the open-room request still runs.
                callback.onResult(rooms);
            }
        });
    }
}
