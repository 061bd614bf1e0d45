package com.renlaro.app.cloudgame.manager;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.businessbase.modelapi.room.RoomEventListener;
import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;
import com.renlaro.app.cloudgame.R;
import com.renlaro.app.cloudgame.view.DanmakuItemViewHolder;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageListener;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class RoomChatManager
    implements View.OnClickListener, RoomEventListener, DanmakuInputDialog.OnSendListener,
    MessageListener {

  private static final int rollDelayMs = 1000; // 1s滚动一次
  private static final int idleRollDelayMs = 5000; // 无消息时空转轮询间隔

  private final Context context;
  private final ViewGroup liveContainer;
  private final TextView viewCountView;
  private final ImageView openListButton;
  private final TextView danmakuCountView;
  private final ViewSwitcher msgSwitcher;
  private final ImageLoadView firstAvatarView;
  private final ImageLoadView secondAvatarView;
  private final TextView firstDanmakuView;
  private final TextView secondDanmakuView;
  private final View danmakuListContainer;
  private final View applyContainer;
  private final TextView applyCountView;
  private final TextView newApplyCountView;
  private final RecyclerView recyclerView;
  private final LinearLayoutManager layoutManager;
  private final ReplyAdapter<MessageInfo> adapter;

  private final ArrayDeque<MessageInfo> pendingMessages = new ArrayDeque<>();
  private final Runnable rollTask = new Runnable() {
    @Override
    public void run() {
      rollNextMessage();
    }
  };

  private DanmakuInputDialog sendDialog;
  private Dialog applyDialog;
  private CloudGameRuntime roomData;

  private boolean barrageOpen;
  private boolean listInitialized;
  private int unreadDanmakuCount;
  private boolean rolling;
  private long lastRollTime;
  private int newApplyCount;

  public RoomChatManager(ViewGroup container, CloudGameRuntime roomData) {
    this.roomData = roomData;
    context = container.getContext();

    liveContainer = container.findViewById(R.id.live_container);
    viewCountView = findView(R.id.tv_view_count);
    openListButton = findView(R.id.btn_open_list);
    danmakuCountView = findView(R.id.tv_danmaku_count);
    msgSwitcher = findView(R.id.msg_switcher);
    msgSwitcher.reset();
    firstAvatarView = findView(R.id.user_avatar_iv1);
    secondAvatarView = findView(R.id.user_avatar_iv2);
    firstDanmakuView = findView(R.id.tv_danmaku1);
    secondDanmakuView = findView(R.id.tv_danmaku2);
    danmakuListContainer = findView(R.id.danmaku_list_container);
    applyContainer = findView(R.id.ll_apply_container);
    applyCountView = findView(R.id.tv_apply_count);
    newApplyCountView = findView(R.id.tv_new_apply_count);
    recyclerView = findView(R.id.recycler_view);
    // Overrides smooth scrolling so scrolls to the newest message use the slower speed set below.
    layoutManager = new LinearLayoutManager(context) {
      @Override
      public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
            new LinearSmoothScroller(recyclerView.getContext()) {
              @Override
              protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Smooth scroll speed of 250 / densityDpi ms per pixel; at 480 dpi that is about
                // 0.52 ms per pixel.
                return 250f / displayMetrics.densityDpi;
              }
            };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
      }
    };
    recyclerView.setLayoutManager(layoutManager);

    adapter = new ReplyAdapter<>(context,
        new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory()
            .register(0, R.layout.cloudgame_play_live_danmaku_list_item, DanmakuItemViewHolder.class));
    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0: 滚动停止
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
              onListIdle();
            }
          }
        });

    findView(R.id.btn_open_send).setOnClickListener(this);
    openListButton.setOnClickListener(this);
    danmakuCountView.setOnClickListener(this);

    ServiceLocator.getRoomService().addRoomListener(this);
    MessageCenter.getInstance().getConversationStore().addCallback(this);

    // 拉取最近100条消息
    MessageCenter.getInstance().getConversationStore().fetchMessages(2, String.valueOf(this.roomData.getChatGroupId()), 100, new QueryCallback<MessageList>() {
      @Override
      public void onQueryFinish(MessageList data) {
        List<MessageInfo> messageInfos = data;
        if (messageInfos != null && messageInfos.size() > 0) {
          // True when the last visible item is the last adapter item, i.e. the reader is at the
          // bottom; with an empty list this compares against -1.
          boolean scrollToBottom = (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1);

          adapter.addAllItems(messageInfos);

          // 如果在底部，滑动到最底部
          if (scrollToBottom) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
          }
        }
      }
    });

    liveContainer.setVisibility(View.VISIBLE);
    refreshHeader();
    onViewReady();
  }

  private void refreshHeader() {
    viewCountView.setText(String.valueOf(roomData.getLookNumber()));
    if (roomData.isRoomAdmin()) {
      applyCountView.setText(String.valueOf(roomData.getApplyCount()));
      applyContainer.setVisibility(View.VISIBLE);
      applyContainer.setOnClickListener(this);
    } else {
      // A user who is no longer admin loses the apply entry, and any open apply dialog is closed
      // with it.
      applyContainer.setVisibility(View.GONE);
      applyContainer.setOnClickListener(null);
      dismissApplyDialog();
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (v == liveContainer) {
      closeBarrage();
    } else if (viewId == R.id.btn_open_list || viewId == R.id.tv_danmaku_count) {
      if (barrageOpen) {
        closeBarrage();
        trackClick("btn_click").putValue("element", "comments").putValue("position", "0").commitAsync();
      } else if (roomData.isRoomReady()) {
        openBarrage();
        trackClick("btn_click").putValue("element", "comments").putValue("position", "1").commitAsync();
      }
    } else if (viewId == R.id.msg_switcher) {
      if (roomData.isRoomReady()) {
        openBarrage();
      }
    } else if (viewId == R.id.ll_apply_container) {
      if (isApplyDialogShowing()) {
        dismissApplyDialog();
      } else {
        showApplyDialog();
      }
    } else if (viewId == R.id.btn_open_send) {
      // The input dialog is created lazily once and reused; it opens only after a room id above
      // zero is known.
      if (roomData.getRoomId() > 0) {
        if (sendDialog == null) {
          sendDialog = new DanmakuInputDialog(context);
          sendDialog.setSendListener(this);
        }
        sendDialog.show();
      }
    }
  }

  private boolean isApplyDialogShowing() {
    return applyDialog != null && applyDialog.isShowing();
  }

  private void showApplyDialog() {
    if (isApplyDialogShowing()) {
      return;
    }
    if (!roomData.isRoomAdmin()) {
      return;
    }
    applyDialog = ServiceLocator.getRoomService().showQueueDialog(roomData.getRoomId(), true);
    // Opening the apply list counts as seeing all new applications, so the badge resets.
    newApplyCount = 0;
    updateNewApplyBadge();
  }

  private void dismissApplyDialog() {
    if (isApplyDialogShowing()) {
      applyDialog.dismiss();
    }
    applyDialog = null;
  }

  /**
   * Badge text caps at "99" for any count above 99, and the badge hides when the count is zero or
   * below.
   */
  private void updateNewApplyBadge() {
    if (newApplyCount <= 0) {
      newApplyCountView.setText(null);
      newApplyCountView.setVisibility(View.GONE);
    } else if (newApplyCount > 99) {
      newApplyCountView.setText("99");
      newApplyCountView.setVisibility(View.VISIBLE);
    } else {
      newApplyCountView.setText(String.valueOf(newApplyCount));
      newApplyCountView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called when scrolling stops; reaching the bottom of the open list counts as having read
   * everything.
   */
  private void onListIdle() {
    if (barrageOpen && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
      // 在底部
      clearUnreadDanmaku();
    }
  }

  private void clearUnreadDanmaku() {
    pendingMessages.clear();
    unreadDanmakuCount = 0;
    updateDanmakuCountBadge();
  }

  /**
   * Same capping rule as the apply badge: above 99 shows "99", zero or below hides the badge.
   */
  private void updateDanmakuCountBadge() {
    if (unreadDanmakuCount <= 0) {
      danmakuCountView.setText(null);
      danmakuCountView.setVisibility(View.GONE);
    } else if (unreadDanmakuCount > 99) {
      danmakuCountView.setText("99");
      danmakuCountView.setVisibility(View.VISIBLE);
    } else {
      danmakuCountView.setText(String.valueOf(unreadDanmakuCount));
      danmakuCountView.setVisibility(View.VISIBLE);
    }
  }

  private void startRolling() {
    if (!rolling) {
      msgSwitcher.setVisibility(View.VISIBLE);
      msgSwitcher.reset();
      rolling = true;
      rollNextMessage();
    }
  }

  private void stopRolling() {
    if (rolling) {
      AppTaskExecutor.removeCallbacks(rollTask);
      msgSwitcher.setVisibility(View.GONE);
      msgSwitcher.reset();
      rolling = false;
    }
  }

  /**
   * Shows the next queued message in the ticker and schedules itself again. An empty queue stops
   * the ticker, so a fresh message restarts it through startRolling.
   */
  private void rollNextMessage() {
    if (!rolling) {
      // 已暂停
      return;
    }
    MessageInfo messageInfo = pendingMessages.poll();
    if (messageInfo == null) {
      stopRolling();
    } else {
      // Clears any pending tick first so a direct call from enqueueForRoll cannot leave two
      // rollTask posts alive and roll twice as fast.
      AppTaskExecutor.removeCallbacks(rollTask);

      // The child not displayed now (index 1 when 0 is showing, and the reverse) is filled before
      // showNext makes it visible.
      final int viewIndex = msgSwitcher.getDisplayedChild();
      // The tag marks the message currently on screen; the async user lookup below checks it so a
      // late reply for an older message does not set the wrong avatar.
      msgSwitcher.setTag(messageInfo);

      MessageCenter.getInstance().getUser(messageInfo.getAppUid(), new UserCallback() {
        @Override
        public void onGetUser(@android.support.annotation.Nullable User user) {
          MessageInfo tagMessage = (MessageInfo) msgSwitcher.getTag();
          if (user != null && tagMessage != null && TextUtils.equals(tagMessage.getAppUid(), user.userIdString())) {
            if (viewIndex == 0) {
              ImageLoadHelper.loadImage(secondAvatarView, user.avatar);
            } else {
              ImageLoadHelper.loadImage(firstAvatarView, user.avatar);
            }
          }
        }
      });

      TextView messageView;
      if (viewIndex == 0) {
        messageView = secondDanmakuView;
      } else {
        messageView = firstDanmakuView;
      }

      messageView.setText(MessageCenter.getSummaryText(messageInfo));

      msgSwitcher.showNext();
      lastRollTime = SystemClock.uptimeMillis();

      // 队列为空，待机
      int delayMs = pendingMessages.isEmpty() ? idleRollDelayMs : rollDelayMs;
      AppTaskExecutor.postDelayed(delayMs, rollTask);
    }
  }

  /**
   * Opening the list replaces the ticker: the queue is dropped and rolling stops, because the same
   * messages are now visible in the list.
   */
  private void openBarrage() {
    if (!barrageOpen) {
      danmakuListContainer.setVisibility(View.VISIBLE);
      openListButton.setImageResource(R.drawable.ng_yy_live_icon_barrage_close);
      // While the list is open, a tap on the live container outside it closes the list.
      liveContainer.setOnClickListener(this);
      liveContainer.setClickable(true);
      barrageOpen = true;
      // On the first open the list jumps straight to the newest item and all unread is cleared;
      // later opens clear unread only if the list is still at the bottom.
      if (!listInitialized) {
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        clearUnreadDanmaku();
        listInitialized = true;
      } else {
        onListIdle();
      }
      pendingMessages.clear();
      stopRolling();
    }
  }

  private void closeBarrage() {
    if (barrageOpen) {
      danmakuListContainer.setVisibility(View.GONE);
      openListButton.setImageResource(R.drawable.ng_yy_live_icon_barrage);
      liveContainer.setOnClickListener(null);
      liveContainer.setClickable(false);
      barrageOpen = false;
    }
  }

  private <T extends View> T findView(int id) {
    return liveContainer.findViewById(id);
  }

  private void onViewReady() {

  }

  /**
   * Drops anything that is not a group (type 2) message for this room's chat group, so listener
   * callbacks for other conversations never reach the list or the ticker.
   */
  private void handleIncomingMessage(MessageInfo message, boolean scrollToBottom) {
    if (message == null
        || message.getChatType() != ChatType.GROUP
        || TextUtils.isEmpty(message.getTargetId())
        || !TextUtils.equals(message.getTargetId(), String.valueOf(roomData.getChatGroupId()))) {
      return;
    }

    // Must be sampled before addItem: after insertion the last index moves, so checking afterwards
    // would always see the list as not at the bottom.
    boolean listIdle = (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1);

    adapter.addItem(message);
    if (listIdle) {
      recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    // With the list open, a reader already at the bottom sees the message directly, so unread is
    // cleared; otherwise only the badge grows. With the list closed the message also goes to the
    // one-line ticker.
    if (barrageOpen) {
      // 展开列表弹幕模式
      if (listIdle) {
        clearUnreadDanmaku();
      } else if (scrollToBottom) {
        unreadDanmakuCount++;
        updateDanmakuCountBadge();
      }
    } else {
      if (scrollToBottom) {
        unreadDanmakuCount++;
        updateDanmakuCountBadge();
        enqueueForRoll(message);
      }
    }
  }

  private void enqueueForRoll(MessageInfo message) {
    if (message != null) {
      pendingMessages.add(message);
      if (rolling) {
        // Rolls at once only when the current line has been shown for more than rollDelayMs;
        // otherwise the already posted rollTask picks the message up, keeping at least 1000 ms
        // between lines.
        if (SystemClock.uptimeMillis() - lastRollTime > rollDelayMs) {
          rollNextMessage();
        }
      } else {
        startRolling();
      }
    }
  }

  /**
   * Unregisters both listeners and cancels any pending ticker tick so no callback touches views
   * after teardown.
   */
  public void onDestroy() {
    ServiceLocator.getRoomService().removeRoomListener(this);
    MessageCenter.getInstance().getConversationStore().removeCallback(this);
    stopRolling();
  }

  private BizLogBuilder trackClick(String event) {
    return BizLogBuilder.map(event)
        .putValue("room_id", roomData.getRoomId())
        .putValue("game_id", roomData.getGameId())
        .putValue("page", "cloud_game_ingame")
        .putValue("column", "cloud_game_ingame");
  }

  @Override
  public boolean onReceiveMessage(MessageInfo messageInfo) {
    LogFacade.warnObject("RoomChatManager onReceiveMessage " + messageInfo);
    List<MessageInfo> messages = new ArrayList<>();
    messages.add(messageInfo);
    return handleMessages(messages);
  }

  @Override
  public boolean onReceiveMessageList(List<MessageInfo> messages) {
    return handleMessages(messages);
  }

  private boolean handleMessages(final List<MessageInfo> messages) {
    if (messages == null || messages.isEmpty()) {
      return false;
    }
    // Incoming callbacks may arrive off the UI thread, so all view and queue work is moved to the
    // UI thread. Always returns false.
    AppTaskExecutor.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        for (MessageInfo message : messages) {
          handleIncomingMessage(message, true);
        }
      }
    });
    return false;
  }

  @Override
  public void onRecallMessage(int i, MessageInfo messageInfo) {
    // A recall only refreshes the whole list; the recalled item is not removed here.
    AppTaskExecutor.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onRecallReferMessage(int i, List<MessageInfo> list) {
    AppTaskExecutor.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onPositionApplied(RoomInfo roomInfo, UserDetail userDetail) {
    refreshRoom(roomInfo);

    // 更新未处理申请计数
    if (roomInfo != null && roomData.getRoomId() == roomInfo.id && !isApplyDialogShowing()) {
      newApplyCount++;
      updateNewApplyBadge();
    }
  }

  @Override
  public void onApplyQueueChanged(RoomInfo roomInfo) {
    refreshRoom(roomInfo);
  }

  @Override
  public void onUserEnteredRoom(UserDetail userDetail, RoomInfo roomInfo) {
    // Builds a local text entry announcing the user joining, addressed to this room's group so it
    // passes the filter in handleIncomingMessage.
    if (userDetail != null && !TextUtils.isEmpty(userDetail.name) && roomInfo != null && roomData.getRoomId() == roomInfo.id) {
      MessageInfo messageInfo = new MessageInfo();
      messageInfo.setData(JsonUtils.toJson(new MessageTextData(userDetail.name + "进入了房间")));
      messageInfo.setTargetId(ChatType.GROUP, String.valueOf(roomInfo.groupId));
      messageInfo.setDataType("text");
      messageInfo.setAppUid(userDetail.userIdString());
      handleIncomingMessage(messageInfo, true);
    }
  }

  @Override
  public void onSelfAdminChanged(RoomInfo roomInfo) {
    refreshRoom(roomInfo);
  }

  @Override
  public void onRoomInfoUpdated(RoomInfo roomInfo) {
    refreshRoom(roomInfo);
  }

  private void refreshRoom(RoomInfo roomInfo) {
    if (roomInfo != null && roomData.getRoomId() == roomInfo.id) {
      roomData.updateRoomInfo(roomInfo);
      refreshHeader();
    }
  }

  @Override
  public void onTextSubmitted(String text) {
	LogFacade.infoObject("RoomChatManager send msg: " + text);
    // Blank or whitespace-only input shows a toast and sends nothing; other text is sent trimmed.
    if (text == null || TextUtils.isEmpty(text.trim())) {
      ToastUtils.showAppShortToast("不能发为空的弹幕");
      return;
    }
    text = text.trim();

    MessageTextData textData = new MessageTextData();
    textData.content = text;

    String targetId = String.valueOf(roomData.getChatGroupId());
    MessageInfo messageInfo = new MessageInfo(2, targetId);
    messageInfo.setDataType("text");
    messageInfo.setData(JsonUtils.toJson(textData));

    MessageCenter.getInstance().sendMessage(messageInfo, "game_room", null, new MessageStatusListener() {
      @Override
      public void onMessageSent(@NonNull MessageInfo messageInfo) {
    	LogFacade.infoObject("RoomChatManager onMessageSendSuccess!!!!!!!!!");
        // The sent message is added locally without raising unread counts; the dialog is cleared
        // and closed only on success, so failed text stays for retry.
        handleIncomingMessage(messageInfo, false);
        if (sendDialog != null) {
          sendDialog.clearInput();
          sendDialog.dismiss();
        }
      }

      @Override
      public void onMessageFailed(@NonNull MessageInfo messageInfo, int type, @NonNull String errorMessage) {
    	  LogFacade.warnObject("RoomChatManager onMessageSendFailed, " + type + " " + errorMessage);
      }
    });
  }

  @Override
  public void onUserExited(long roomId, UserDetail userDetail, String reason) {

  }

  @Override
  public void onSendMessage(MessageInfo messageInfo) {

  }

  @Override
  public boolean onPersistMessage(MessageInfo messageInfo) {
    return false;
  }

  @Override
  public void onPersistMessages(List<MessageInfo> messageInfos) {

  }
}
