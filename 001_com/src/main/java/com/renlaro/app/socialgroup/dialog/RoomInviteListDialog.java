/*
 * Shows a group's shared room invitations in a bottom sheet, one page at a time. onCreate reads
 * socialGroupId from the extras. onSheetViewCreated finds the views and points the state view's
 * retry and empty buttons at loadFirstPage. It then calls setupViews, which builds the adapter and
 * load-more footer, and starts the first load. One lazily created ShareRoomListModel serves both
 * the first-page and next-page requests, and its results set the state view and footer. Each row's
 * join button enters the shared room through the room service.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.ShareRoomListModel;
import com.renlaro.app.socialgroup.model.pojo.ShareRoom;
import com.renlaro.app.socialgroup.view.DialogToolBar;
import com.renlaro.app.socialgroup.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RoomInviteListDialog extends BaseBizBottomSheetFragment {

    /**
     * Read once in onCreate and handed to the model when getModel first creates it, so it must be
     * set before any load starts.
     */
    private long socialGroupId;

    private RecyclerView recyclerView;
    private StateView stateView;
    private DialogToolBar toolBar;
    private LoadMoreView loadMoreView;

    private ReplyAdapter adapter;
    private ShareRoomListModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getExtras();
        socialGroupId = BundleUtils.getLong(bundle, "socialGroupId");
    }

    @Override
    protected View createSheetContent(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(
            R.layout.dialog_room_invite_list, container, false);
    }

    @Override
    protected boolean isContentScrolled() {
        // True while the list is not at its top, that is, it can still scroll toward its start
        // (direction -1).
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    protected boolean canDragDown() {
        // True while the list can still scroll toward its end (direction 1).
        return recyclerView.canScrollVertically(1);
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        toolBar = (DialogToolBar) findViewById(R.id.tool_bar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_room_invite);

        stateView = (StateView) findViewById(R.id.state_view);
        // The retry and empty buttons both restart paging from the first page, which first puts
        // the state view back to LOADING.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        // setupViews must run before loadFirstPage, because the load callbacks use adapter and
        // loadMoreView, which only setupViews creates.
        setupViews();
        loadFirstPage();
    }

    private void setupViews() {
        toolBar.setTitle("开黑邀请");
        toolBar.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button calls dismissSheet(); the base sheet's dismissal is the whole
                // close action here.
                dismissSheet();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        MultiTypeHolderFactory typeHolderFactory = new MultiTypeHolderFactory();
        // View type 0 is the only registered type, so every item is shown with
        // GameInviteViewHolder; the click listener given here does nothing.
        typeHolderFactory.register(0, GameInviteViewHolder.LAYOUT_RES,
            GameInviteViewHolder.class, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //nothing for now
                }
            });
        // The adapter starts empty; setData replaces its items on a first page, and addAllItems
        // appends later pages.
        adapter = new ReplyAdapter(getContext(), new ArrayList(), typeHolderFactory);
        recyclerView.setAdapter(adapter);

        // When the footer asks for more, it is reset to idle first; the page callback then sets it
        // to loading-more, no-more or load-failed.
        loadMoreView = LoadMoreView.createWithTips(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreView.showIdle();
                loadMore();
            }
        });
    }

    private void loadFirstPage() {
        stateView.setState(StateView.ContentState.LOADING);
        getModel().loadFirstPage(true, new PagedCallback<List<ShareRoom>, Void>() {
            @Override
            public void onSuccess(List<ShareRoom> list, Void data) {
                // A null or empty first page shows EMPTY and leaves the adapter untouched, so
                // items from an earlier load stay in it behind the empty state.
                if (null != list && !list.isEmpty()) {
                    stateView.setState(StateView.ContentState.CONTENT);
                    adapter.setData(list);
                } else {
                    stateView.setState(StateView.ContentState.EMPTY);
                }

                // The model field is read directly here; it is non-null because getModel assigned
                // it before this request. For example, a one-page result with hasNext false ends
                // in showNoMore.
                if (model.hasNext()) {
                    loadMoreView.showLoadingMore();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                stateView.setState(StateView.ContentState.ERROR);
                // The adapter keeps its current items on failure; the error text is built from
                // both the code and the message.
                stateView.setErrorTxt(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
            }
        });
    }

    /**
     * Appends the next page. An empty or null page is treated as the end of the list whatever
     * hasNext reports.
     */
    private void loadMore() {
        getModel().loadNextPage(new PagedCallback<List<ShareRoom>, Void>() {
            @Override
            public void onSuccess(List<ShareRoom> list, Void data) {
                if (null != list && !list.isEmpty()) {
                    adapter.addAllItems(list);
                    if (model.hasNext()) {
                        loadMoreView.showLoadingMore();
                    } else {
                        loadMoreView.showNoMore();
                    }
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // The failure only changes the footer; the items already shown stay as they are.
                loadMoreView.showLoadFailed();
            }
        });
    }

    /**
     * Factory hook that getModel calls once, using socialGroupId as read in onCreate.
     */
    protected ShareRoomListModel createModel() {
        return new ShareRoomListModel(socialGroupId);
    }

    /**
     * Lazy creation means both load paths share one model, so the paging position that hasNext
     * reflects carries over between them.
     */
    protected ShareRoomListModel getModel() {
        if (null == model) {
            model = createModel();
        }
        return model;
    }

    @Override
    public void onContentViewCreated() {

    }

    public static class GameInviteViewHolder extends BaseViewHolder {

        public static final int LAYOUT_RES = R.layout.vh_socialgroup_room_invite;

        private ImageLoadView avatarView;
        private TextView nameView;
        private ImageView genderView;
        private TextView timeView;
        private TextView welcomeView;
        private TextView joinView;

        public GameInviteViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageLoadView) findView(R.id.iv_user_avatar);
            nameView = (TextView) findView(R.id.tv_user_name);
            genderView = (ImageView) findView(R.id.iv_user_gender);
            timeView = (TextView) findView(R.id.tv_time);
            welcomeView = (TextView) findView(R.id.tv_room_welcome);
            joinView = (TextView) findView(R.id.tv_room_join);
        }

        @Override
        public void setData(Object data) {
            // A non-ShareRoom item would throw ClassCastException here; null passes on to bind,
            // which stores it and returns early.
            bind((ShareRoom)data);
        }

        public void bind(final ShareRoom shareRoom) {
            super.setData(shareRoom);
            if (null == shareRoom) {
                return;
            }

            ImageLoadHelper.loadRounded(avatarView, shareRoom.avatarUrl);
            nameView.setText(shareRoom.nickname);
            // Only gender 1 gets the boy icon; any other value, 0 included, gets the girl icon.
            genderView.setImageResource((shareRoom.gender == 1) ? R.drawable.cg_gender_boy_icon : R.drawable.cg_gender_girl_icon);
            timeView.setText(TimeUtils.formatRelativeDateTime(shareRoom.shareTime));

            welcomeView.setText("邀请你加入房间一起游戏");
            // Each bind sets a new listener, so the button always acts on the room now shown. It
            // forwards the click to the holder's listener when that is a View.OnClickListener,
            // then enters the room by shareRoom.id with true as the first argument.
            joinView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (getListener() instanceof View.OnClickListener) {
                        ((View.OnClickListener)getListener()).onClick(v);
                    }

                    // 加入房间
                    ServiceLocator.getRoomService().enterRoomWithCallback(true, shareRoom.id, null);
                }
            });
        }
    }
}
