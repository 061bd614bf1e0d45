/*
 * Shows the room's game-position apply queue as a paged list and lets the viewer switch position
 * applications on or off and allow or forbid users taking game positions freely. initRecyclerView
 * inflates the header controls and hides them; they appear only once a first page loads, and
 * loadData is throttled and also refreshes the queue count over HTTP. Live events keep the list
 * current: "room_user_apply_position" appends a row, "room_user_apply_result" removes one, and
 * RoomManager's mic-listener callbacks update row flags, the switch and the header count. The
 * constructor registers with RoomManager and the notification hub, and the dismiss listener
 * removes both.
 */
package com.renlaro.app.room.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.gundamadapter.NotificationHub;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.MicStateListener;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.PositionManager;
import com.renlaro.app.room.R;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.viewholder.UserQueueViewHolder;
import com.renlaro.app.room.model.RoomQueuePager;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.QueueCount;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.UserItem;
import com.renlaro.app.room.pojo.UserQueueBo;
import com.renlaro.app.room.stat.RoomStatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QueueDialog extends UserListDialog implements View.OnClickListener, NotificationObserver, MicStateListener {

    private TextView queueSwitchText;
    private Switch queueSwitch;

    private TextView refreshText;
    private View refreshIcon;

    /**
     * Time in milliseconds of the last loadData call that passed the throttle; starting at 0 lets
     * the first call through.
     */
    private long lastRefreshTime = 0;

    private long roomId;
    /**
     * Room captured at construction; it is used only to tag the stat actions.
     */
    private RoomDetail roomDetail;

    private Switch autoPositionSwitch;
    private TextView autoPositionSwitchText;

    public QueueDialog(Context context, long roomId, boolean horizontal) {
        super(context, horizontal);

        this.roomId = roomId;
        // Snapshot of the current room; other methods re-read the current room from RoomManager
        // instead of using this field.
        roomDetail = RoomManager.getInstance().getCurrentRoom();

        // Registers for mic-state callbacks such as onEnabledChanged and onQueueSizeChanged; the
        // dismiss listener removes the registration.
        registerRoomListener();

        NotificationHub.getInstance().registerNotification("dialog_exit_self", this);
        NotificationHub.getInstance().registerNotification("room_user_apply_result", this);
        NotificationHub.getInstance().registerNotification("room_user_apply_position", this);

        RoomStatUtil.addAction("pos_list", roomDetail);

        // Both the RoomManager listener and the hub registrations are undone here, so the dialog
        // gets no further callbacks once dismissed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unregisterRoomListener();
                NotificationHub.getInstance().unregisterNotification(QueueDialog.this);
            }
        });
    }

    private void registerRoomListener() {
        RoomManager.getInstance().addMicListener(this);
    }

    private void unregisterRoomListener() {
        RoomManager.getInstance().removeMicListener(this);
    }

    /**
     * Called at the end of initRecyclerView, so the refresh and switch controls stay hidden until
     * a first page has loaded successfully.
     */
    private void hideControls() {
        refreshIcon.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);

        queueSwitch.setVisibility(View.GONE);
        queueSwitchText.setVisibility(View.GONE);

        autoPositionSwitch.setVisibility(View.GONE);
        autoPositionSwitchText.setVisibility(View.GONE);
    }

    private void showControls() {
        refreshIcon.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.VISIBLE);

        queueSwitch.setVisibility(View.VISIBLE);
        queueSwitchText.setVisibility(View.VISIBLE);

        // The auto-position pair is shown only in rooms that are not official, the same rule
        // initRecyclerView uses.
        if (!RoomManager.getInstance().getCurrentRoom().isOfficialRoom()) {
            autoPositionSwitch.setVisibility(View.VISIBLE);
            autoPositionSwitchText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void initRecyclerView() {

        titleText.setText("排队用户");
        // The header count is taken from the room's queue size, not from the number of loaded
        // rows.
        int queueNum = RoomManager.getInstance().getCurrentRoom().getQueueSize();
        userNumText.setText("(" + FormatUtils.formatCount(queueNum) + ")");

        // Attaching into titleContainer lets the findViewById calls below find the refresh views
        // inside the dialog.
        LayoutInflater.from(getContext()).inflate(R.layout.view_queue_title, titleContainer, true);

        refreshIcon = findViewById(R.id.iv_refresh);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshIcon.setOnClickListener(this);
        refreshText.setOnClickListener(this);

        LayoutInflater.from(getContext()).inflate(R.layout.view_queue_title_2, titleContainer2, true);
        queueSwitch = (Switch) findViewById(R.id.s_queue);
        queueSwitchText = (TextView) findViewById(R.id.tv_queue_switch);
        queueSwitch.setOnClickListener(this);
        queueSwitchText.setOnClickListener(this);

        // Label and checked state both come from the room's getPositionSwitch, so they start in
        // agreement.
        queueSwitchText.setText(RoomManager.getInstance().getCurrentRoom().getPositionSwitch() ? "游戏位申请开启" : "游戏位申请关闭");
        queueSwitch.setChecked(RoomManager.getInstance().getCurrentRoom().getPositionSwitch());

        autoPositionSwitchText = (TextView) findViewById(R.id.tv_auto_position_switch);
        autoPositionSwitch = (Switch) findViewById(R.id.s_auto_position);

        // Official rooms never show the auto-position controls.
        autoPositionSwitchText.setVisibility(RoomManager.getInstance().getCurrentRoom().isOfficialRoom() ? View.GONE : View.VISIBLE);
        autoPositionSwitch.setVisibility(RoomManager.getInstance().getCurrentRoom().isOfficialRoom() ? View.GONE : View.VISIBLE);
        autoPositionSwitchText.setText(RoomManager.getInstance().getCurrentRoom().isGameAutoPosition() ? "用户自由上游戏位开启" : "用户自由上游戏位关闭");

        autoPositionSwitchText.setOnClickListener(this);
        autoPositionSwitch.setOnClickListener(this);

        autoPositionSwitch.setChecked(RoomManager.getInstance().getCurrentRoom().isGameAutoPosition());

        // All header controls start hidden; showControls reveals them after the first page
        // arrives.
        hideControls();
    }

    @Override
    void initLoadMore() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory multiTypeHolderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        // Unlike the member list, the queue rows are registered without a click callback.
        multiTypeHolderFactory.register(0, UserQueueViewHolder.layoutId, UserQueueViewHolder.class);

        adapter = new ReplyAdapter<>(getContext(), new ArrayList<>(), multiTypeHolderFactory);

        recyclerView.setAdapter(adapter);

        loadMoreView = LoadMoreView.createRecyclerDefault(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * Example: a call at 1000 ms proceeds; a call at 1300 ms returns early since 300 < 500; one at
     * 1600 ms proceeds. The time is stored before the request, so a failed request still blocks
     * calls for the next 500 ms.
     */
    @Override
    void loadData() {

        // Ignore refresh requests that come within 500 ms of the previous one
        if (System.currentTimeMillis() - lastRefreshTime < 500) {
            return;
        }

        lastRefreshTime = System.currentTimeMillis();

        stateView.setState(StateView.ContentState.LOADING);
        // The refresh controls stay disabled until the request answers; both the success and the
        // failure branch enable them again.
        refreshIcon.setEnabled(false);
        refreshText.setEnabled(false);

        ((RoomQueuePager) getModel()).loadFirstPage(true, new PagedCallback<List<UserQueueBo>, Object>() {
            @Override
            public void onSuccess(List<UserQueueBo> userQueueItems, Object raw) {

                stateView.setState(StateView.ContentState.CONTENT);
                // Shows the header controls only after data has arrived; after a failure they keep
                // whatever visibility they had.
                showControls();

                // Queue entries are converted first, which drops entries without user info.
                adapter.setData((Collection) toUserItems(userQueueItems));

                refreshIcon.setEnabled(true);
                refreshText.setEnabled(true);

                if (((RoomQueuePager) getModel()).hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    loadMoreView.showNoMore();
                }

            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.debugObject("QueueDialog### onFailure");
                stateView.setState(StateView.ContentState.ERROR);
                refreshIcon.setEnabled(true);
                refreshText.setEnabled(true);
            }
        });

        // The queue count request runs alongside the page request and does not depend on its
        // result.
        refreshQueueCount();

    }

    /**
     * Appends the next page after the same conversion as the first page; a failure only marks the
     * footer as failed.
     */
    void loadMore() {
        ((RoomQueuePager) getModel()).loadNextPage(new PagedCallback<List<UserQueueBo>, Object>() {
            @Override
            public void onSuccess(List<UserQueueBo> userQueueItems, Object raw) {
                adapter.addAllItems((Collection) toUserItems(userQueueItems));

                if (((RoomQueuePager) getModel()).hasNext()) {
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

    protected RoomQueuePager createQueueModel() {
        return new RoomQueuePager(roomId);
    }

    @Override
    protected PagedDataSource createModel() {
        return createQueueModel();
    }

    /**
     * Builds one UserItem per usable entry, skipping null entries and entries with null userInfo;
     * for example three entries where one has null userInfo give two rows.
     */
    private List<UserItem> toUserItems(List<UserQueueBo> items) {
        List<UserItem> users = new ArrayList<>(items.size());
        for (UserQueueBo userQueueItem : items) {
            if (userQueueItem == null || userQueueItem.userInfo == null) {
                continue;
            }

            UserItem player = new UserItem(userQueueItem.userInfo, true, true);
            users.add(player);
        }
        return users;
    }

    /**
     * Sets enabledThree on every loaded row and redraws the whole list; the switch follows the
     * argument while the label is re-read from the room.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        // The cast holds because every item this dialog puts into the adapter is a UserItem.
        for (Object user : adapter.getModel()) {
            ((UserItem) user).enabledThree = enabled;
        }

        adapter.notifyDataSetChanged();

        queueSwitch.setChecked(enabled);
        queueSwitchText.setText(RoomManager.getInstance().getCurrentRoom().getPositionSwitch() ? "游戏位申请开启" : "游戏位申请关闭");
    }

    /**
     * Scans for the row whose userId matches, clears its enabledOne and enabledTwo flags and
     * removes it. removePosition counts the rows before the match: with three rows and a match at
     * index 1 it is 1; with no match it ends at 3, equal to the size, and nothing is removed.
     */
    private void removeUserFromQueue(UserDetail userDetail) {
        List userItemList = adapter.getModel();
        int removePosition = 0;

        for (UserItem userItem : (List<UserItem>) userItemList) {
            if (userItem.user.userId == userDetail.userId) {
                userItem.enabledOne = false;
                userItem.enabledTwo = false;
                break;
            }
            removePosition++;
        }

        if (removePosition < userItemList.size()) {
            adapter.removeItemAt(removePosition);
        }
    }

    /**
     * The argument is ignored; the count is re-read from the current room, and the null check
     * skips the update while the header view does not exist yet.
     */
    @Override
    public void onQueueSizeChanged(int queueSize) {
        if (userNumText != null) {
            userNumText.setText("(" + FormatUtils.formatCount(RoomManager.getInstance().getCurrentRoom().getQueueSize()) + ")");
        }
    }

    @Override
    public void onClick(View view) {
        // Refresh taps go through loadData, so the 500 ms throttle applies to them.
        if (view == refreshIcon || view == refreshText) {
            loadData();
        } else if (view == queueSwitch || view == queueSwitchText) {
            // Requests the opposite of the room's current apply setting and logs the matching
            // stat; this branch does not change the switch or its label itself.
            if (RoomManager.getInstance().getCurrentRoom().getPositionSwitch()) {
                PositionManager.INSTANCE.switchApplyPosition(false);
                RoomStatUtil.addAction("pos_list_close", roomDetail);
            } else {
                PositionManager.INSTANCE.switchApplyPosition(true);
                RoomStatUtil.addAction("pos_list_open", roomDetail);
            }
        } else if (view == autoPositionSwitch || view == autoPositionSwitchText) {
            final RoomDetail room = RoomManager.getInstance().getCurrentRoom();

            // The new value is the opposite of the room's current setting; the room, switch and
            // label are updated only when the request succeeds, and an error changes nothing here.
            final boolean newAutoPosition = !room.isGameAutoPosition();
            PositionManager.INSTANCE.switchAutoGamePosition(newAutoPosition, new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    room.setAutoPosition(newAutoPosition);

                    autoPositionSwitch.setChecked(newAutoPosition);
                    autoPositionSwitchText.setText(newAutoPosition ? "用户自由上游戏位开启" : "用户自由上游戏位关闭");

                }

                @Override
                public void onError(int errorCode, String msg) {

                }
            });

        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onNotify(FrameworkNotification msg) {
        // Any other notification name is ignored.
        if ("dialog_exit_self".equals(msg.name)) {
            cancel();
        } else if ("room_user_apply_position".equals(msg.name)) {
            handleApplyPosition(msg.data);
        } else if ("room_user_apply_result".equals(msg.name)) {
            handleApplyResult(msg.data);
        }
    }

    /**
     * Appends the applying user to the end of the list, but only when the event's game position
     * belongs to this room and both the adapter and user exist.
     */
    private void handleApplyPosition(Bundle bundle) {
        UserDetail userDetail = (UserDetail) BundleUtils.getParcelable(bundle, "userDetail");
        GamePosition gamePosition = (GamePosition) BundleUtils.getParcelable(bundle, "gamePosition");

        if (gamePosition != null && gamePosition.roomId == roomId) {

            if (adapter == null || userDetail == null) {
                return;
            }
            adapter.addItem(new UserItem(userDetail, true, true));
        }
    }

    /**
     * Removes the user from the list when an apply result arrives for a game position in this
     * room; events without a user or for another room are ignored.
     */
    private void handleApplyResult(Bundle bundle) {
        UserDetail userDetail = (UserDetail) BundleUtils.getParcelable(bundle, "userDetail");
        GamePosition gamePosition = (GamePosition) BundleUtils.getParcelable(bundle, "gamePosition");

        if (gamePosition != null && gamePosition.roomId == roomId) {

            if (userDetail == null) {
                return;
            }

            removeUserFromQueue(userDetail);

        }

    }

    /**
     * Fetches the apply-queue count for the room that is current at call time; request failures
     * are ignored.
     */
    private void refreshQueueCount() {
        final RoomDetail room = RoomManager.getInstance().getCurrentRoom();
        HttpClient.create()
            .channel(ChannelHost.CORE)
            .path("/client/1/room.countGamePositionApplyQueue")
            .param("roomId", Long.valueOf(room.getRoomId()))
            .execute(new DataResultCallback<QueueCount>() {
                @Override
                public void onSuccess(QueueCount result) {
                    // Applies the count only if the user is still in the same room, so an answer
                    // that arrives after a room switch is discarded.
                    if (RoomManager.getInstance().getCurrentRoomId() == room.getRoomId()) {
                        room.setQueueSize(result.count);
                        // Other listeners learn of the new count through this call. onQueueSizeChanged
                        // then re-reads the count into the header.
                        RoomManager.getInstance().notifyApplyQueueChanged(room.roomInfo);
                    }
                }

                @Override
                public void onFailure(String code, String msg) {

                }
            });
    }
}
