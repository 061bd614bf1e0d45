/*
 * Shows a bottom sheet listing the rooms that can be invited for the room id passed in the extras,
 * paged from an InviteRoomDataSource. onCreate reads the room id. onSheetViewCreated binds the
 * views and builds the adapter before the first refresh. refreshRoomList then moves the StateView
 * from loading to content or error. The footer LoadMoreView calls loadMoreRooms, which appends
 * pages to the same adapter, and both paths set the footer state from the data source's hasNext.
 * The data source is created on first use unless one is injected beforehand.
 */
package com.renlaro.app.room.fragment.sub.viewholder.dialog;

import com.renlaro.app.room.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.room.fragment.sub.model.InviteRoomDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 可邀请房间列表小弹窗
 */
public class InvitedRoomListDialog extends BaseBizBottomSheetFragment implements View.OnClickListener {

    /**
     * 弹窗外部容器
     */
    private View dialogContainer;

    protected TextView   titleView;
    protected TextView   userNumView;
    protected StateView  stateView;
    private View       closeButton;

    protected RecyclerView         recyclerView;
    protected LoadMoreView         loadMoreView;
    protected ReplyAdapter adapter;

    /**
     * Created on first access by getRoomListModel; setRoomListModel replaces it, and later page
     * requests then go to the new instance.
     */
    protected InviteRoomDataSource roomListModel;

    /**
     * Read once in onCreate and used only when the data source is created, so it has to be set
     * before the first refresh.
     */
    private long roomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = BundleUtils.getLong(getExtras(), "roomId");
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        dialogContainer = findViewById(R.id.dialog_container);
        closeButton = findViewById(R.id.btn_close);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        userNumView = (TextView) findViewById(R.id.tv_user_num);
        stateView = (StateView) findViewById(R.id.state_view);

        closeButton.setOnClickListener(this);

        // initRecyclerView must run before refreshRoomList, because the refresh callbacks use
        // adapter and loadMoreView.
        initRecyclerView();

        // Both the error retry and the empty-view button restart from the first page, showing the
        // loading state again.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRoomList();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRoomList();
            }
        });

        // The first page is requested as soon as the views exist.
        refreshRoomList();
    }

    @Override
    protected View createSheetContent(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_room_list_v, parent, false);
    }

    @Override
    public void onContentViewCreated() {
    }

    /**
     * 判断列表是否还能向上滚动（未到顶部），是，返回true
     */
    @Override
    protected boolean isContentScrolled() {
        return recyclerView.canScrollVertically(-1);
    }

    /**
     * 判断列表是否还能向下滚动（未到底部），是，返回true
     */
    @Override
    protected boolean canDragDown() {
        return recyclerView.canScrollVertically(1);
    }

    /**
     * Sets up a vertical linear list with a single holder type, then attaches the load-more footer
     * to the adapter; the footer's trigger calls loadMoreRooms.
     */
    void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        // View type 0 maps to the invite-room holder. The listener given here dismisses the sheet,
        // and the holder calls it on a tap before entering the room.
        holderFactory.register(
            0,
            RoomListDialogInviteRoomViewHolder.layoutId,
            RoomListDialogInviteRoomViewHolder.class,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSheet();
                }
            });
        // Starts with an empty list; refreshRoomList fills it through setData.
        adapter = new ReplyAdapter(getContext(), new ArrayList<Object>(), holderFactory);
        recyclerView.setAdapter(adapter);

        loadMoreView = LoadMoreView.createRecyclerDefault(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreRooms();
            }
        });
    }

    /**
     * Reloads from the first page. The StateView shows loading, then either content with the list
     * replaced on success or the error view on failure. On success the footer shows loading-more
     * when the source reports another page, and no-more otherwise.
     */
    void refreshRoomList() {

        stateView.setState(StateView.ContentState.LOADING);

        getRoomListModel().loadFirstPage(
            true,
            new PagedCallback<List<TypedEntry>, PageInfo>() {
                @Override
                public void onSuccess(List<TypedEntry> dataList, PageInfo pageInfo) {
                    stateView.setState(StateView.ContentState.CONTENT);

                    adapter.setData(dataList);

                    if (getRoomListModel().hasNext()) {
                        loadMoreView.showLoadingMore();
                    } else {
                        loadMoreView.showNoMore();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    stateView.setState(StateView.ContentState.ERROR);
                }
            }
        );
    }

    /**
     * Called by the footer, and appends the next page to the rooms already shown instead of
     * replacing them. A failure only switches the footer to its failed state and keeps the listed
     * rooms.
     */
    void loadMoreRooms() {

        getRoomListModel().loadNextPage(
            new PagedCallback<List<TypedEntry>, PageInfo>() {
                @Override
                public void onSuccess(List<TypedEntry> dataList, PageInfo pageInfo) {
                    // The footer is updated from hasNext, so a last page switches it to the
                    // no-more state.
                    adapter.addAllItems(dataList);

                    if (getRoomListModel().hasNext()) {
                        loadMoreView.showLoadingMore();
                    } else {
                        loadMoreView.showNoMore();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    loadMoreView.showLoadFailed();
                }
            }
        );
    }

    @Override
    public void onClick(View v) {

        // Dismisses only for the close button or the outer container; any other view routed here
        // is ignored.
        if (v == closeButton || v == dialogContainer) {
            dismissSheet();
        }
    }

    /**
     * Overridable factory that builds the source from roomId as read in onCreate.
     */
    protected InviteRoomDataSource createRoomListModel() {
        return new InviteRoomDataSource(roomId);
    }

    /**
     * Creates the source once and returns the same instance afterwards, so the first page, the
     * next pages and hasNext all share its paging state.
     */
    protected InviteRoomDataSource getRoomListModel() {
        if (roomListModel == null) {
            roomListModel = createRoomListModel();
        }
        return roomListModel;
    }

    /**
     * Injecting a source before the first refresh makes getRoomListModel skip createRoomListModel.
     */
    public void setRoomListModel(InviteRoomDataSource roomListModel) {
        this.roomListModel = roomListModel;
    }
}
