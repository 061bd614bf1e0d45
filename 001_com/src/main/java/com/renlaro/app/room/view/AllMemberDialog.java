/*
 * Shows a paged list of everyone in the current room, visitors included, inside the UserListDialog
 * frame, and opens a member's profile when their row is tapped. It overrides UserListDialog's
 * initRecyclerView, initLoadMore and loadData hooks. loadData fills the first page from the
 * RoomUserPager that createModel returns, and the load-more footer pulls later pages through
 * loadMore. From construction until dismissal the dialog listens for the "dialog_exit_self"
 * notification, and it cancels itself when that notification arrives.
 */
package com.renlaro.app.room.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;

import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.gundamadapter.NotificationHub;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.UserManager;
import com.renlaro.app.room.fragment.viewholder.UserRoomViewHolder;
import com.renlaro.app.room.model.RoomUserPager;
import com.renlaro.app.room.stat.RoomStatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AllMemberDialog extends UserListDialog implements NotificationObserver {

    /**
     * Room whose members are listed; it is passed both to the pager and to the profile dialog
     * opened on a tap.
     */
    private long roomId;

    public AllMemberDialog(Context context, long roomId) {
        super(context, false);
        this.roomId = roomId;
        // Records a "room_allmen" stat action for the current room each time the dialog is built.
        RoomStatUtil.addAction("room_allmen", RoomManager.getInstance().getCurrentRoom());

        NotificationHub.getInstance().registerNotification("dialog_exit_self", this);

        // The dismiss listener removes the registration made just above; without it the dialog
        // would stay registered with the hub after it closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NotificationHub.getInstance().unregisterNotification(AllMemberDialog.this);
            }
        });
    }

    @Override
    void initRecyclerView() {
        titleText.setText("全部用户包含游客 ");
        // The count comes from the room's getRoomLookNum, not from the loaded pages, so it can
        // differ from the number of rows shown.
        userNumText.setText("(" + FormatUtils.formatCount(RoomManager.getInstance().getCurrentRoom().getRoomLookNum()) + ")");
    }

    @Override
    void initLoadMore() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory multiTypeHolderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        // Only view type 0 is registered, so every row uses UserRoomViewHolder; the callback
        // receives the UserDetail of the tapped row.
        multiTypeHolderFactory.register(0, UserRoomViewHolder.layoutId, UserRoomViewHolder.class, new ServiceResultCallback<UserDetail>() {
            @Override
            public void onSuccess(UserDetail userDetail) {
                // Tapping your own entry does not open the profile dialog
                if (userDetail.userId != ServiceLocator.getAccountService().getUserId()) {
                    UserManager.INSTANCE.showUserInfoDialog(roomId, userDetail.userId);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });

        // The adapter starts empty; loadData replaces its contents with the first page.
        adapter = new ReplyAdapter<>(getContext(), new ArrayList<>(), multiTypeHolderFactory);

        recyclerView.setAdapter(adapter);

        loadMoreView = LoadMoreView.createRecyclerDefault(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    void loadData() {
        // Shows the loading state before the request; the callback then switches it to CONTENT or
        // ERROR.
        stateView.setState(StateView.ContentState.LOADING);

        ((RoomUserPager) getModel()).loadFirstPage(true, new PagedCallback<List<UserDetail>, Object>() {
            @Override
            public void onSuccess(List<UserDetail> data, Object raw) {
                stateView.setState(StateView.ContentState.CONTENT);

                // setData replaces any rows already shown; the raw Collection cast is needed
                // because the adapter is built without a concrete item type.
                adapter.setData((Collection) data);

                // hasNext decides the footer: idle lets another page load through loadMore,
                // no-more stops further loading.
                if (((RoomUserPager) getModel()).hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed first page turns the whole list into the error state; the footer is
                // left as it was.
                stateView.setState(StateView.ContentState.ERROR);
            }
        });
    }

    /**
     * Appends the next page; a failure only marks the footer as failed and keeps the rows already
     * loaded.
     */
    void loadMore() {
        ((RoomUserPager) getModel()).loadNextPage(new PagedCallback<List<UserDetail>, Object>() {
            @Override
            public void onSuccess(List<UserDetail> data, Object raw) {
                adapter.addAllItems((Collection) data);

                if (((RoomUserPager) getModel()).hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                loadMoreView.showLoadFailed();
            }
        });
    }

    protected RoomUserPager createUserListModel() {
        // Builds the pager for this room against the "/client/1/room.listUser" path.
        return new RoomUserPager(roomId, "/client/1/room.listUser");
    }

    @Override
    protected PagedDataSource createModel() {
        return createUserListModel();
    }

    @Override
    public void onNotify(FrameworkNotification msg) {
        // Other notification names are ignored; cancel closes the dialog, which also fires the
        // dismiss listener that unregisters it.
        if ("dialog_exit_self".equals(msg.name)) {
            cancel();
        }
    }
}
