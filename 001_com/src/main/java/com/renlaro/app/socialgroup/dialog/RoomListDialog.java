/*
 * Shows a social group's rooms for one game in a bottom sheet, with an invite banner, a
 * create-room button and a quick-join button. onCreate reads the group, game, room and user-name
 * extras. onSheetViewCreated wires the views, runs setupViews, starts the first page load and logs
 * an exposure event. The holder factory's created listener copies gameId and socialGroupId into
 * every new RoomViewHolder. The first page's room count is kept in roomCount and sent in the
 * "room_list_close" event when the sheet view is destroyed. The dialog itself handles clicks for
 * the banner and both buttons.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.RoomListModel;
import com.renlaro.app.socialgroup.model.pojo.SocialRoom;
import com.renlaro.app.socialgroup.view.DialogToolBar;
import com.renlaro.app.socialgroup.view.ItemClickListener;
import com.renlaro.app.stat.BizLogBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for inviteText, createRoomButton and joinRoomButton, and
 * onClick tells them apart by view identity.
 */
public class RoomListDialog extends BaseBizBottomSheetFragment implements View.OnClickListener {

    private long socialGroupId;
    private long gameId;
    private long roomId;
    private String userName;

    private RecyclerView recyclerView;
    private StateView stateView;
    private DialogToolBar toolBar;
    private LoadMoreView loadMoreView;
    private TextView inviteText;

    private TextView createRoomButton;
    private TextView joinRoomButton;

    private ReplyAdapter adapter;
    private RoomListModel model;
    /**
     * Set only by a successful first page; it stays 0 if none succeeds, and that value is what the
     * close event reports.
     */
    private int roomCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getExtras();
        socialGroupId = BundleUtils.getLong(bundle, "socialGroupId");
        gameId = BundleUtils.getLong(bundle, "gameId");
        roomId = BundleUtils.getLong(bundle, "roomId");
        userName = BundleUtils.getString(bundle, "userName");
    }

    @Override
    protected void onSheetViewDestroyed() {
        super.onSheetViewDestroyed();
        // The event carries the last stored roomCount, for example 0 when the first load failed.
        EventRegistry.getInstance().sendEvent("room_list_close", new BundleBuilder().putInt("roomCount", roomCount).getBundle());
    }

    @Override
    protected View createSheetContent(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(
            R.layout.dialog_room_list, container, false);
    }

    @Override
    protected View createSheetHeader(ViewGroup container) {
        View view = LayoutInflater.from(getContext()).inflate(
            R.layout.view_room_list_bottom, container, false);
        // These buttons are looked up in the inflated header view itself; onSheetViewCreated later
        // attaches this dialog as their click listener.
        createRoomButton = (TextView)view.findViewById(R.id.btn_create_room);
        joinRoomButton = (TextView)view.findViewById(R.id.btn_join_room);
        return view;
    }

    @Override
    protected boolean isContentScrolled() {
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    protected boolean canDragDown() {
        return recyclerView.canScrollVertically(1);
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);
        inviteText = (TextView) findViewById(R.id.tv_room_invite);
        toolBar = (DialogToolBar) findViewById(R.id.tool_bar);

        recyclerView = (RecyclerView) findViewById(R.id.rv_room_list);

        stateView = (StateView) findViewById(R.id.state_view);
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

        inviteText.setOnClickListener(this);
        createRoomButton.setOnClickListener(this);
        joinRoomButton.setOnClickListener(this);

        // The banner shows only for a non-empty userName; with userName "A" the text starts with
        // "A" followed by the invite wording.
        if (null != userName && !TextUtils.isEmpty(userName)) {
            inviteText.setVisibility(View.VISIBLE);
            inviteText.setText(userName + "发起了开黑邀请，点击进入一起玩吧");
        } else {
            inviteText.setVisibility(View.GONE);
        }

        setupViews();
        loadFirstPage();

        // Exposure log sent on each sheet view creation, carrying status "sq" and the gameId from
        // the extras.
        BizLogBuilder.map("association_module_room_all")
            .putValue("status", "sq")
            .putValue("game_id", gameId)
            .commitAsync();
    }

    private void setupViews() {
        toolBar.setTitle("房间开黑");
        toolBar.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        MultiTypeHolderFactory typeHolderFactory = new MultiTypeHolderFactory();
        typeHolderFactory.register(0, RoomViewHolder.LAYOUT_RES,
            RoomViewHolder.class, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //nothing for now
                }
            });
        // The factory builds holders from the class, so the ids are stored right after each holder
        // is created; RoomViewHolder reads gameId when it logs a row click.
        typeHolderFactory.setCreatedListener(new MultiTypeHolderFactory.OnViewHolderCreatedListener() {
            @Override
            public void onCreated(int viewType, BaseViewHolder holder) {
                if (holder instanceof RoomViewHolder) {
                    ((RoomViewHolder)holder).gameId = gameId;
                    ((RoomViewHolder)holder).socialGroupId = socialGroupId;
                }
            }
        });
        adapter = new ReplyAdapter(getContext(), new ArrayList(), typeHolderFactory);
        recyclerView.setAdapter(adapter);

        // Unlike the invite list, this uses the default recycler footer, which is likewise reset
        // to idle before each next-page request.
        loadMoreView = LoadMoreView.createRecyclerDefault(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreView.showIdle();
                loadMore();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == inviteText) {
            // Opens the invite list with this socialGroupId under the same "socialGroupId" key
            // that RoomInviteListDialog reads in its onCreate.
            Bundle bundle = new BundleBuilder().putLong("socialGroupId", socialGroupId).getBundle();
            PageType.socialGroupRoomInviteListDialog.jumpWithParams(bundle);
        } else if (view == createRoomButton) {
            ServiceLocator.getRoomService().createRoom("", gameId, null);
        } else if (view == joinRoomButton) {
            // The cast keeps only the low 32 bits of gameId, so an id above Integer.MAX_VALUE
            // arrives as a different number.
            ServiceLocator.getRoomService().quickJoin((int)gameId);
        }
    }

    private void loadFirstPage() {
        stateView.setState(StateView.ContentState.LOADING);
        getModel().loadFirstPage(true, new PagedCallback<List<SocialRoom>, Integer>() {
            @Override
            public void onSuccess(List<SocialRoom> list, Integer roomCount) {
                // Even an empty first page shows CONTENT and is passed to setData. roomCount is
                // auto-unboxed here, so a null count would throw NullPointerException.
                stateView.setState(StateView.ContentState.CONTENT);
                RoomListDialog.this.roomCount = roomCount;
                adapter.setData(list);

                if (model.hasNext()) {
                    loadMoreView.showLoadingMore();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                stateView.setState(StateView.ContentState.ERROR);
                stateView.setErrorTxt(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
            }
        });
    }

    private void loadMore() {
        getModel().loadNextPage(new PagedCallback<List<SocialRoom>, Integer>() {
            @Override
            public void onSuccess(List<SocialRoom> list, Integer roomCount) {
                // Appends whatever the page returns and then sets the footer from hasNext alone,
                // without checking whether the list was empty.
                adapter.addAllItems(list);
                if (model.hasNext()) {
                    loadMoreView.showLoadingMore();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                loadMoreView.showLoadFailed();
            }
        });
    }

    /**
     * Factory hook that getModel calls once, using socialGroupId as read in onCreate.
     */
    protected RoomListModel createModel() {
        return new RoomListModel(socialGroupId);
    }

    /**
     * Lazily creates one model shared by loadFirstPage and loadMore, so hasNext reflects the pages
     * already fetched.
     */
    protected RoomListModel getModel() {
        if (null == model) {
            model = createModel();
        }
        return model;
    }

    @Override
    public void onContentViewCreated() {

    }

    public static class RoomViewHolder extends BaseViewHolder {

        public static final int LAYOUT_RES = R.layout.vh_socialgroup_room_item;

        /**
         * Public so the factory's created listener can fill both ids after the holder is built;
         * both stay 0 until that happens.
         */
        public long gameId;
        public long socialGroupId;

        private ImageLoadView avatarView;
        private ImageView roomIconView;
        private TextView nameView;
        private TextView statusView;
        private TextView positionView;
        private LottieAnimationView liveView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageLoadView) findView(R.id.iv_user_avatar);
            roomIconView = (ImageView) findView(R.id.iv_room_icon);
            nameView = (TextView) findView(R.id.tv_room_name);
            statusView = (TextView) findView(R.id.tv_room_status);
            positionView = (TextView) findView(R.id.tv_room_pos);
            liveView = (LottieAnimationView) findView(R.id.lottie_live);
        }

        @Override
        public void setData(Object data) {
            // A non-SocialRoom item would throw ClassCastException; null is stored by bind, which
            // then returns without touching the views.
            bind((SocialRoom)data);
        }

        public void bind(final SocialRoom socialRoom) {
            super.setData(socialRoom);
            if (null == socialRoom) {
                return;
            }

            ImageLoadHelper.loadRounded(avatarView, socialRoom.avatarUrl);
            // The official icon is checked first, so an official room that is also live gets the
            // official icon while liveView below still shows.
            roomIconView.setImageResource(socialRoom.isOfficialRoom() ? R.drawable.cg_room_room_official_icon :
                socialRoom.isLiveRoom() ? R.drawable.cg_room_room_video_icon :
                    R.drawable.cg_room_room_voice_icon);
            liveView.setVisibility(socialRoom.isLiveRoom() ? View.VISIBLE : View.GONE);
            nameView.setText(socialRoom.name);
            // MessageFormat applies locale number formatting, so 1234 onlookers may show as
            // "1,234". The position text reads current/total, for example "3/5".
            statusView.setText(MessageFormat.format("{0}人正在围观，{1}人正在游戏中", socialRoom.onlookNumber, socialRoom.currentGamePositionNumber));
            positionView.setText(MessageFormat.format("{0}/{1}", socialRoom.currentGamePositionNumber, socialRoom.gamePositionNumber));
            // The whole row is clickable. It forwards to the holder's listener when that is a
            // View.OnClickListener, then enters the room by socialRoom.roomId with false as the
            // first argument, and logs the click with the injected gameId.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (getListener() instanceof View.OnClickListener) {
                        ((View.OnClickListener)getListener()).onClick(v);
                    }

                    // 加入房间
                    ServiceLocator.getRoomService().enterRoomWithCallback(false, socialRoom.roomId, null);

                    BizLogBuilder.map("association_roomlist_click")
                        .putValue("game_id", gameId)
                        .putValue("room_id", socialRoom.roomId)
                        .putValue("status", "sq")
                        .commitAsync();
                }
            });
        }
    }
}
