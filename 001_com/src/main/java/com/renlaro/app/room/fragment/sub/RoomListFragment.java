/*
 * Shows the current room's list of shared and open rooms in a list that supports pull-to-refresh
 * and load-more. A RoomListDataSource built from RoomManager's current room supplies pages of
 * TypedEntry items, and each item's type picks the view holder registered in initRecyclerView.
 * loadData and the pull handler both go through loadRoomList, which replaces the adapter's data
 * with the first page. The load-more footer calls loadMoreRooms, which appends later pages. After
 * each page, the data source's hasNext decides whether the footer stays idle or is reset.
 */
package com.renlaro.app.room.fragment.sub;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.RefreshHandler;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomListBottomBarViewHolder;
import com.renlaro.app.room.fragment.sub.model.RoomListDataSource;
import com.renlaro.app.room.fragment.sub.viewholder.RoomListOpenRoomCountViewHolder;
import com.renlaro.app.room.fragment.sub.viewholder.RoomListOpenRoomViewHolder;
import com.renlaro.app.room.fragment.sub.viewholder.RoomListTopInviteRoomViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends TemplateListFragment {
    /**
     * Found in onContentViewCreated and bound once to the current room's game info.
     */
    View bottomBarView;
    /**
     * Set as a side effect of createDataSource and holds the room id the data source was built
     * with.
     */
    long roomId;

    @Override
    protected PagedDataSource createModel() {
        return createDataSource();
    }

    /**
     * Reads RoomManager's current room when it runs, so getCurrentRoom() must return a room here
     * or getGameName throws.
     */
    protected RoomListDataSource createDataSource() {
        roomId = RoomManager.getInstance().getCurrentRoomId();
        return new RoomListDataSource(roomId, RoomManager.getInstance().getCurrentRoom().getGameName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_list;
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        bottomBarView = findViewById(R.id.bottom_bar);
        // The holder is not kept; it binds the game info once, when the content view is created.
        new RoomListBottomBarViewHolder(bottomBarView).bindGame(RoomManager.getInstance().getCurrentRoom().gameInfo);
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        // Replaces the base header's handler so a pull reloads the first page in refresh mode,
        // which skips the full-screen loading state.
        ptrFrameLayout.setPtrHandler(new RefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadRoomList(true);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        // Each item's view type is its TypedItem item type. The ints registered below must match
        // the types the data source assigns: 0 for the shared room, 1 for the open-room count
        // header and 2 for an open room.
        MultiTypeHolderFactory<TypedItem> factory = new MultiTypeHolderFactory<>(new MultiTypeHolderFactory.PositionConverter<TypedItem>() {
            @Override
            public int convert(List<TypedItem> models, int position) {
                TypedItem typedItem = models.get(position);
                return typedItem.getItemType();
            }
        });
        factory.register(1, RoomListOpenRoomCountViewHolder.COUNT_LAYOUT, RoomListOpenRoomCountViewHolder.class);
        factory.register(2, RoomListOpenRoomViewHolder.OPEN_ROOM_LAYOUT, RoomListOpenRoomViewHolder.class);
        factory.register(0, RoomListTopInviteRoomViewHolder.TOP_INVITE_LAYOUT, RoomListTopInviteRoomViewHolder.class);

        // Starts empty; loadRoomList fills it with setData and loadMoreRooms appends with
        // addAllItems.
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList(), factory);
        recyclerView.setAdapter(listHelper);

        // The footer calls loadMoreRooms when the user reaches the end of the list.
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreRooms();
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void loadData() {
        loadRoomList(false);
    }

    /**
     * refresh is true when a pull started the load. Then the loading view is skipped, and the pull
     * header is closed on both success and failure.
     */
    private void loadRoomList(final boolean refresh) {
        if (!refresh) {
            showLoading();
        }
        // The cast relies on createModel returning the RoomListDataSource from createDataSource.
        final RoomListDataSource model = (RoomListDataSource) getOrCreateModel();
        model.loadFirstPage(refresh, new PagedCallback<List<TypedEntry>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, true);
                }
                if (typedEntries == null || typedEntries.isEmpty()) {
                    // An empty result clears the previous items, so the empty view appears.
                    listHelper.setData(new ArrayList<TypedEntry>());
                    checkEmptyState();
                } else {
                    listHelper.setData(typedEntries);
                    showContent();
                    // The data source updates its PageInfo before it calls back, so hasNext
                    // already reflects the page just shown.
                    if (((RoomListDataSource) getOrCreateModel()).hasNext()) {
                        showIdle();
                    } else {
                        resetLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, true);
                }
                showError();
            }
        });
    }

    private void loadMoreRooms() {
        final RoomListDataSource model = (RoomListDataSource) getOrCreateModel();
        model.loadNextPage(new PagedCallback<List<TypedEntry>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedEntry> typedEntries, PageInfo pageInfo) {
                // RoomListDataSource replaces a null page with an empty list before calling back,
                // so this appends even when nothing new came back.
                listHelper.addAllItems(typedEntries);
                if (((RoomListDataSource) getOrCreateModel()).hasNext()) {
                    showIdle();
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // Only the footer shows the failure; items already loaded stay on screen.
                showLoadFailed();
            }
        });
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        // Returning true leaves refresh handling to the custom RefreshHandler installed in
        // initPtrHeader.
        return true;
    }

    /**
     * Shows the empty view only when the adapter exists and its model list is empty; otherwise the
     * current view is left as it is.
     */
    public void checkEmptyState() {
        if (listHelper != null && listHelper.getModel() != null && listHelper.getModel().isEmpty()) {
            showEmptyView();
        }
    }
}
