/*
 * Hosts a floating in-game panel that lists single-chat conversations beside an embedded chat page
 * for the selected one. Conversation snapshots come from the message-center subscription and from
 * onMessage, and both go through the scheduleRefresh debounce. renderConversations then filters
 * and sorts them, and updateList and applyPlayTimes put them in the adapter once play times
 * arrive. targetId is the shared state: item clicks, framework notifications, deletion and
 * automatic first-item selection change it, then reloadChatFragment and refreshFriendState rebuild
 * the chat page, title, follow checkbox, block label and relationship status. A checkbox-driven
 * popup menu offers block/unblock and delete.
 */
package com.renlaro.app.im.message;

import com.renlaro.app.im.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;
import cn.gardero.hradapter.model.ObservableList;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.im.databinding.ImFragmentFloatMessageListBinding;
import com.renlaro.app.im.message.floatstatusbar.PlayTime;
import com.renlaro.app.im.message.floatstatusbar.PlayTimeFetcher;
import com.renlaro.app.im.message.sendbar.SendBarPresenter;
import com.renlaro.app.im.message.viewholder.floatchat.FloatConversationItemViewHolder;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ConversationEntry;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.MessageCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The adapter is given this fragment as its listener, so row events arrive in onItemEvent, while
 * message-center events arrive in onMessage.
 */
public class SingleIMFloatMessageListFragment extends BaseBizRootViewFragment implements com.renlaro.app.im.message.MessageCallback, MessageCallback {

    /**
     * Assigned only in createContentView, so every method that touches views must run after the
     * content view exists.
     */
    ImFragmentFloatMessageListBinding binding;

    /**
     * Created in onContentViewCreated with an empty list. After setData its rows follow the
     * newest-first order from renderConversations, and the pinned flag marks the opened
     * conversation.
     */
    private ReplyAdapter<ConversationEntry> conversationAdapter;

    /**
     * Built in onCreate with the initial target and chatArgs. Its root view is shown in the send
     * bar container, and each loaded chat fragment receives this same instance through setSendBar.
     */
    private SendBarPresenter sendBar;

    /**
     * Looks up play times for the current game by user id. updateList uses it before the adapter
     * is filled.
     */
    private final PlayTimeFetcher playTimeLoader = new PlayTimeFetcher();

    /**
     * Id of the opened conversation, compared against entry titles, which hold target ids. When it
     * is null or empty, reloadChatFragment and refreshFriendState return early, and updateList may
     * pick the first conversation.
     */
    String targetId = null;

    /**
     * Last chat page committed by loadChatFragment. updateList removes it when the filtered list
     * is empty.
     */
    private BaseFragment chatFragment;

    /**
     * The block menu text also serves as state: onBlockClick compares blockText with this label to
     * choose between adding to and removing from the blacklist.
     */
    private static final String blockLabel = "拉黑";
    private static final String unblockLabel = "取消拉黑";

    /**
     * Slide distance in pixels for the menu animation, measured from the menu checkbox's top.
     */
    private static final int animOffset = 100;
    /**
     * Bundle handed to SendBarPresenter. updateChatArgs writes the current targetId into this same
     * object under k1.
     */
    private Bundle chatArgs;

    /**
     * pending delayed refresh of the conversation list
     */
    private Runnable pendingRefresh;

    /**
     * newest conversation event, rendered by the pending refresh
     */
    private ConversationEvent latestEvent;

    /**
     * Read from the extras in onCreate. It is sent with every stat event and with the play-time
     * fetch.
     */
    int gameId;

    /**
     * Rebinds only the first pinned row so that its view picks up relationship changes, then
     * stops. If no row is pinned, nothing is redrawn.
     */
    private void refreshPinnedItem() {
        final ObservableList<ConversationEntry> models = conversationAdapter.getModel();
        final int n = models.size();
        // refresh the pinned conversation item
        for (int i = 0; i < n; i++) {
            final ConversationEntry entry = models.get(i);
            if (entry.pinned) {
                conversationAdapter.notifyDataItem(i);
                break;
            }
        }
    }

    @Override
    public void onItemEvent(int event, Object model) {
        // Only event code 1 with a ConversationEntry model is handled; any other code or model is
        // ignored.
        if (event == 1) {
            if (model instanceof ConversationEntry) {
                final ConversationEntry entry = (ConversationEntry) model;
                // 点击之前打开过的，不做任何处理
                if (Objects.equals(targetId, entry.title)) {
                    return;
                }
                // The stat is logged only for a switch to a different conversation, because the
                // early return above skips re-selection.
                BizLogBuilder.map("ingame_chat_click").putValue("game_id", gameId).putValue("type", "personal").putValue("k1", entry.title).commitAsync();
                final ObservableList<ConversationEntry> models = conversationAdapter.getModel();
                final int n = models.size();
                // A single pass both unpins the old row and pins the new one. For example, with
                // rows A (pinned) and B, selecting B unpins A at i=0, then at i=1 sets targetId to
                // B, reloads the chat and pins B.
                for (int i = 0; i < n; i++) {
                    final ConversationEntry item = models.get(i);
                    // process pinned conversation Chat view;
                    if (item.pinned) {
                        item.pinned = false;
                        conversationAdapter.notifyDataItem(i);
                    }
                    if (Objects.equals(item.title, entry.title)) {
                        // targetId must be set first, because reloadChatFragment and
                        // refreshFriendState both read it.
                        this.targetId = item.title;
                        reloadChatFragment();
                        item.pinned = true;
                        conversationAdapter.notifyDataItem(i);
                        refreshFriendState();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before any view exists. targetId may be absent, and updateList then
        // selects the first conversation.
        this.targetId = BundleUtils.getString(this.getExtras(), "targetId");
        gameId = BundleUtils.getInt(this.getExtras(), "gameId");
        // chatArgs is assigned inside the argument list, so it is non-null by the time
        // updateChatArgs writes "k1" into it.
        sendBar = new SendBarPresenter(this, this.targetId, 1, "ingame_", chatArgs = new BundleBuilder().putInt("gameId", gameId).getBundle());
        updateChatArgs();
        // Four notifications are observed and handled in onNotify; onDestroy removes the same
        // four.
        Framework.getInstance().getNavigator().addObserver("notification_float_chat_new_data", this);

        Framework.getInstance().getNavigator().addObserver("notification_help_status_change", this);
        Framework.getInstance().getNavigator().addObserver("notification_lineme_established", this);
        Framework.getInstance().getNavigator().addObserver("notification_lineme_exited", this);
    }

    /**
     * Does nothing if called before onCreate has built chatArgs.
     */
    private void updateChatArgs() {
        if (chatArgs != null) {
            chatArgs.putString("k1", targetId);
        }
    }

    @Override
    public void onDestroy() {
        // Removes exactly the observers that onCreate added, so this fragment is no longer
        // notified after destruction.
        super.onDestroy();
        Framework.getInstance().getNavigator().removeObserver("notification_float_chat_new_data", this);
        Framework.getInstance().getNavigator().removeObserver("notification_help_status_change", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_established", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_exited", this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the base class places the returned root.
        binding = DataBindingUtil.inflate(inflater, R.layout.im_fragment_float_message_list, container, false);
        return binding.getRoot();
    }

    // 延迟初始化
    @Override
    public void onContentViewCreated() {
        // The adapter is created here, not in onCreate. refreshConversations, and the list callbacks it
        // triggers, must not run before this point.
        final FrameLayout sendPanel = (FrameLayout) findViewById(R.id.send_bar_container);
        // The presenter's root view, created in onCreate, fills the send bar container.
        sendPanel.addView(sendBar.getRootView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This fragment is passed as the item listener, so row events reach onItemEvent.
        conversationAdapter = new ReplyAdapter<>(getContext(), new ArrayList<ConversationEntry>(), R.layout.im_item_view_float_message_conversation, FloatConversationItemViewHolder.class, this);

        binding.listConversation.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.listConversation.setAdapter(conversationAdapter);
        // Without an item animator, notifyDataItem redraws a row in place with no change
        // animation.
        binding.listConversation.setItemAnimator(null);

        // The empty-state button retries by subscribing again.
        binding.stateView.setOnEmptyViewBtnClickListener(this::onEmptyRetry);
        binding.menuCheckBox.setOnCheckedChangeListener(this::toggleFloatPanel);
        binding.blockLayout.setOnClickListener(this::onBlockClick);
        binding.deleteLayout.setOnClickListener(this::onDeleteClick);
        // touching outside the menu closes it
        binding.emptyMenuLayout.setOnTouchListener(this::onPanelTouch);

        // Subscribes for conversations, then loads the chat and friend state for the target from
        // the extras. Both of the latter return early when there is no target.
        refreshConversations();
        reloadChatFragment();
        refreshFriendState();
    }

    private void onEmptyRetry(View view) {
        refreshConversations();
    }

    private void toggleFloatPanel(CompoundButton button, boolean isChecked) {
        // The button is disabled while an animation runs and re-enabled in onAnimationEnd, so taps
        // can't start overlapping show and hide animations.
        button.setClickable(false);
        if (isChecked) {
            ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(binding.menuLayout, "alpha", 0f, 1f);
            // Fades in while sliding from animOffset above the button's top to the top. For
            // example, with top 40 the translation runs from -60 to 40 over 100 ms.
            ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(binding.menuLayout, "translationY", (float)button.getTop() - animOffset, (float)button.getTop());
            AnimatorSet animatorSet = (new AnimatorSet()).setDuration(100L);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(objectAnimatorAlpha, objectAnimatorTranslationY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                    // Alpha is set to zero before the view becomes visible, so the menu does not
                    // appear at full opacity before the first frame.
                    binding.menuLayout.setAlpha(0f);
                    binding.menuLayout.setVisibility(View.VISIBLE);
                }
                public void onAnimationEnd(Animator animator) {
                    button.setClickable(true);
                }
                public void onAnimationCancel(Animator animator) {
                }
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        } else {
            ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(binding.menuLayout, "alpha", 1f, 0f);
            // Reverses the show animation, sliding up by animOffset while fading out.
            ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(binding.menuLayout, "translationY", (float)button.getTop(), (float)button.getTop() - animOffset);
            AnimatorSet animatorSet = (new AnimatorSet()).setDuration(100L);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(objectAnimatorAlpha, objectAnimatorTranslationY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animator) {
                    button.setClickable(true);
                    // Visibility becomes GONE only after the fade, so the hide animation stays
                    // visible.
                    binding.menuLayout.setVisibility(View.GONE);
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
                public void onAnimationStart(Animator animator) {
                }
            });
            animatorSet.start();
        }
    }
    private void onBlockClick(View view) {
        // The label is read after closeMenu; collapsing the menu does not change blockText.
        closeMenu();

        if (Objects.equals(binding.blockText.getText().toString(), blockLabel)) {
            // Calls the blacklist service with targetId parsed as a long user id. On success the
            // label flips, so the next click does the opposite; on error the label stays.
            ServiceLocator.getBlacklistService().addBlacklist(Long.parseLong(targetId), new ServiceResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    closeMenu();
                    BizLogBuilder.map("ingame_man_operate")
                        .putValue("status", "sl")
                        .putValue("game_id", gameId)
                        .putValue("k1", targetId)
                        .putValue("condition", "lh")
                        .commitAsync();
                    ToastUtils.showAppShortToast("你已拉黑对方");
                    // Flipping the label here keeps it matched to the new blacklist state without
                    // another check.
                    binding.blockText.setText(unblockLabel);
                }

                @Override
                public void onError(int code, String message) {
                    closeMenu();
                    ToastUtils.showAppShortToast("拉黑对方失败");
                }
            });
        } else {
            // The unblock branch mirrors the block branch, with its own stat condition and toasts.
            ServiceLocator.getBlacklistService().removeBlacklist(Long.parseLong(targetId), new ServiceResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    closeMenu();
                    BizLogBuilder.map("ingame_man_operate")
                        .putValue("status", "sl")
                        .putValue("game_id", gameId)
                        .putValue("k1", targetId)
                        .putValue("condition", "qxlh")
                        .commitAsync();
                    ToastUtils.showAppShortToast("取消拉黑对方");
                    binding.blockText.setText(blockLabel);
                }

                @Override
                public void onError(int code, String message) {
                    closeMenu();
                    ToastUtils.showAppShortToast("取消拉黑对方失败");
                }
            });
        }
    }

    private void onDeleteClick(View view) {
        // Deleting is refused while the help-play status is nonzero or the line state is not IDLE.
        // Otherwise the user confirms in a dialog.
        if (ServiceLocator.getCloudGameService().getHelpPlayStatus() != 0) {
            ToastUtils.showAppShortToast("正在帮玩，无法删除会话");
        } else if (ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE) {
            ToastUtils.showAppShortToast("正在连麦，无法删除会话");
        } else {
            MessageDialog dialog = new MessageDialog(this.getContext());
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setContent((CharSequence) "是否删除会话?");
            // Confirm deletes the conversation; cancel only collapses the menu.
            dialog.setConfirmListener(this::deleteConversation);
            dialog.setCancelListener(this::onDialogCancel);
            dialog.show();
        }
    }

    private void deleteConversation(View view) {
        // targetId is cleared before deleting. On the next render no entry matches it, so
        // updateList selects the first remaining conversation.
        final String conversationId = this.targetId;
        this.targetId = null;
        MessageCenter.getInstance().getChatApi().deleteConversation(ConversationIdentity.obtain(1, conversationId));
        // collapse the menu
        binding.menuCheckBox.setChecked(false); }


    private void onDialogCancel(View view) {
        // Collapses the menu after the dialog is cancelled.
        closeMenu();
    }

    private boolean onPanelTouch(View view, MotionEvent event) {
        // The result of closeMenu decides whether the touch is consumed. It is consumed only when
        // an open menu was closed; otherwise the touch passes through.
        return closeMenu();
    }

    /**
     * Collapses the menu if it is open.
     *
     * @return true if the menu was open
     */
    private boolean closeMenu () {
        // Unchecking fires toggleFloatPanel, which animates the menu out.
        if (binding.menuCheckBox.isChecked()) {
            binding.menuCheckBox.setChecked(false);
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Registration here is paired with removal in onBackground. The refresh is posted to the
        // UI thread.
        MessageCenter.getInstance().addMessageCallback(this);
        AppTaskExecutor.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleIMFloatMessageListFragment.this.refreshConversations();
            }
        });
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        MessageCenter.getInstance().removeMessageCallback(this);
    }

    @Override
    public void onMessage(ConversationEvent event) {
        // Every incoming event goes through the debounce rather than rendering directly.
        this.scheduleRefresh(event);
    }

    /**
     * refresh conversations
     */
    private void refreshConversations () {
        // Subscription results share the debounce with onMessage, so bursts from both sources
        // collapse into one render.
        MessageCenter.getInstance().getChatApi().subscribeSummaries((QueryCallback<ConversationEvent>) event -> this.scheduleRefresh(event));
    }

    private void renderConversations (ConversationEvent event) {
        // The render runs after a delay, by which time the fragment may already be detached.
        if (isAdded() && getActivity() != null) {
            // A null or empty event shows the empty state without touching the adapter or the chat
            // page.
            if (event == null || event.isEmpty()) {
                binding.stateView.setState(StateView.ContentState.EMPTY);
                return;
            }
            LogFacade.infoObject("IMMessageList loadConversationList", new Object[0]);
            // Set by toListItem when any entry matches targetId. updateList reads it to decide
            // whether to select a conversation automatically.
            final ObservableBoolean ob = new ObservableBoolean(false);
            final List<ConversationEntry> list = ((List<ConversationInfo>) event.snapshot()).stream()
                .filter(new Predicate<ConversationInfo>(){
                    @Override
                    public boolean test (ConversationInfo o){
                        return isChatConversation(o);
                    };

                    public boolean isChatConversation(ConversationInfo info) {
                        // Keeps single-chat conversations whose target id is non-empty and not
                        // "0".
                        return info.getChatType() == ChatType.SINGLE && !TextUtils.isEmpty(info.getTargetId()) && !TextUtils.equals(info.getTargetId(), "0");
                    }
                })
                .sorted(SingleIMFloatMessageListFragment::compareByModifyTime)
                .map((i) -> toListItem(ob, i))
                .collect(Collectors.toList());
            // The adapter and views are updated on the UI thread.
            AppTaskExecutor.runOnUiThread(() -> { updateList(list, ob); });

        }

    }

    private static int compareByModifyTime(ConversationInfo a, ConversationInfo b) {
        // Negating the comparison gives descending order. For example, times 200 and 100 give
        // Long.compare = 1, negated to -1, so the newer conversation sorts first.
        return - Long.compare(a.getModifyTime(), b.getModifyTime());
    }

    private ConversationEntry toListItem(ObservableBoolean ob, ConversationInfo item) {
        final ConversationEntry entry = new ConversationEntry();
        entry.conversation = item;
        // The title holds the target id, which selection and play-time lookup match against.
        entry.title = item.getTargetId();
        // mark the currently opened conversation
        entry.pinned = Objects.equals(entry.title, this.targetId);
        entry.unreadCount = item.getUnreadCount();
        if (entry.pinned) {
            ob.set(true);
        }
        return entry;
    }

    private void updateList(List<ConversationEntry> list, ObservableBoolean ob) {
        // Re-checks attachment, because this runs from a posted task.
        if (isAdded() && getActivity() != null) {
            if (list.isEmpty()) {
                // Events that are empty never reach here, so this branch runs when the filter
                // leaves no single-chat conversation. The chat page is then removed.
                if (chatFragment != null) {
                    getChildFragmentManager().beginTransaction()
                        .remove(chatFragment).commitAllowingStateLoss();
                }
                binding.stateView.setState(StateView.ContentState.EMPTY);
                return;
            } else {
                binding.stateView.setState(StateView.ContentState.CONTENT);
            }
            // Selects a conversation automatically only when no entry matched and no target is
            // set. For example, with targetId null and rows [X, Y], X becomes the target, is
            // pinned, and its chat loads. A set target that is missing from the list selects
            // nothing.
            if (!ob.get() && !list.isEmpty() && TextUtils.isEmpty(targetId)) {
                targetId = list.get(0).title;
                list.get(0).pinned = true;
                reloadChatFragment();
                refreshFriendState();
            }
            if (list.isEmpty()) {
                conversationAdapter.clearItems();
            } else {
                // Ids are collected in list order. The adapter receives the new rows only when the
                // play-time callback runs applyPlayTimes.
                List<String> idList = list.stream()
                    .map((o) -> o.title)
                    .collect(Collectors.toList());
                final SingleIMFloatMessageListFragment f = this;
                playTimeLoader.fetchPlayTimes(gameId, idList, ((playTimes) -> f.applyPlayTimes(list, playTimes)));
            }
        }
    }

    private void applyPlayTimes(final List<ConversationEntry> list, Map<String, PlayTime> playTimes) {
        // show the play time for entries that have no text yet
        for (int i = 0; i < list.size(); i ++) {
            ConversationEntry entry = list.get(i);
            if (TextUtils.isEmpty(entry.lastMessage) && playTimes.containsKey(entry.title)) {
                final long time = playTimes.get(entry.title).playedTime;
                entry.lastMessage = TimeUtils.formatHours(time) + "小时";
            }
        }
        // Replaces the adapter data with this list, including the pinned flags set in toListItem
        // or updateList.
        conversationAdapter.setData(list);
    }

    /**
     * For example, events e1 at 0 ms and e2 at 200 ms post one runnable at 0 ms, which runs at 500
     * ms and renders e2. An event at 600 ms starts a new cycle.
     */
    private void scheduleRefresh(final ConversationEvent event) {
        // At most one delayed refresh runnable exists at a time. It renders the newest event
        // received and then clears itself, so the next call builds a new one.
        latestEvent = event;
        if (pendingRefresh == null) {
            pendingRefresh = new Runnable() {
                @Override
                public void run() {
                    // Cleared before rendering, so events that arrive during the render schedule a
                    // fresh run.
                    pendingRefresh = null;
                    renderConversations(latestEvent);
                }
            };
            // The render happens 500 ms after the first call of a burst.
            AppTaskExecutor.postDelayed(500L, pendingRefresh);
        }
    }

    private void updateRelationshipStatus() {
        // Help play with this target takes priority, then a line chat with this target, else the
        // default text. User ids are compared as strings with targetId.
        if (ServiceLocator.getCloudGameService().getHelpPlayStatus() != 0 && TextUtils.equals(String.valueOf(ServiceLocator.getCloudGameService().getHelpPlayUserId()), targetId)) {
            binding.relationshipStatusText.setText("帮玩中");
            binding.relationshipStatusText.setTextColor(getResources().getColor(R.color.color_main_blue));
        } else if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.CHATTING && TextUtils.equals(String.valueOf(ServiceLocator.getLinemeService().getChattingPeerUserId()), targetId)) {
            binding.relationshipStatusText.setText("连麦中");
            binding.relationshipStatusText.setTextColor(getResources().getColor(R.color.color_main_blue));
        } else {
            binding.relationshipStatusText.setText("聊天中");
            binding.relationshipStatusText.setTextColor(getResources().getColor(R.color.color_accent_alpha_2));
        }
    }


    /**
     * when change id, should reset some fields like follow status, title etc
     */
    private void refreshFriendState() {
        // Without a target there is nothing to query, and the views keep their previous state.
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // The title is updated asynchronously. updateTitle ignores users that no longer match
        // targetId.
        MessageCenter.getInstance().queryUser(targetId, (user) -> this.updateTitle(user));
        // The listener is detached so that setChecked from the follow-status reply does not send a
        // follow request. Both the success and failure paths put it back.
        binding.addCheckBox.setOnCheckedChangeListener(null);
        // update the relationship status text
        updateRelationshipStatus();
        // Captured so the reply can tell whether the user switched conversations while the request
        // was in flight.
        final String target = targetId;
        HttpClient.newRequest()
            .setHost(ChannelHost.NON_CORE)
            .putString("targetUserId", targetId)
            .setApiName("/client/1/relation.follow.followStatus")
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject object) {
                    AppTaskExecutor.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (object == null) {
                                // A null body takes the failure path, which shows a toast and
                                // restores the listener.
                                onFailure("0", "Null result");
                            } else {
                                final int followState = object.getIntValue("followStatus");
                                if (Objects.equals(target, targetId)) {
                                    // Applied only if the target is unchanged. The box is checked
                                    // for status values 1 and 3 and unchecked for any other value.
                                    binding.addCheckBox.setChecked(followState == 1 || followState == 3);
                                }
                            }
                            // restore listener
                            binding.addCheckBox.setOnCheckedChangeListener(SingleIMFloatMessageListFragment.this::onFollowToggle);
                        }

                    });
                }
                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    AppTaskExecutor.postOnUiThread(() -> binding.addCheckBox.setOnCheckedChangeListener(SingleIMFloatMessageListFragment.this::onFollowToggle));
                    ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                    LogFacade.debugObject("IMMessageList loadFollowInfo onFailure " + errorCode + " " + errorMessage, new Object[0]);
                }
            });

        // The menu is not clickable while the blacklist check is pending; success makes it
        // clickable and sets the matching label.
        binding.menuLayout.setClickable(false);
        ServiceLocator.getBlacklistService().checkBlacklistedByMe(Long.parseLong(targetId), new ServiceResultCallback<BlackCheckResult>() {
            /**
             * 判断用户是否是拉黑状态
             *
             * @param result
             */
            @Override
            public void onSuccess(BlackCheckResult result) {
                binding.menuLayout.setClickable(true);
                boolean blocked = result.status == 1;
                if (blocked) {
                    binding.blockText.setText(unblockLabel);
                } else {
                    binding.blockText.setText(blockLabel);
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // Each target change collapses the menu.
        binding.menuCheckBox.setChecked(false);
    }

    /**
     * perform the follow/unfollow
     *
     * @param view
     * @param value
     */
    private void onFollowToggle(CompoundButton view, boolean value) {
        // Disabled during the request and re-enabled on either success or failure, so a second
        // toggle can't overlap the first.
        binding.addCheckBox.setClickable(false);

        // The follow state comes from the checkbox value: true follows and false unfollows
        // targetId.
        ServiceLocator.getBlacklistService().follow(value, Long.parseLong(targetId), new DataResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                binding.addCheckBox.setClickable(true);
                BizLogBuilder.map("ingame_man_operate")
                    .putValue("status", "sl")
                    .putValue("game_id", gameId)
                    .putValue("k1", targetId)
                    .putValue("condition", value ? "gz" : "qxgz")
                    .commitAsync();
                ToastUtils.showAppShortToast(value ? "关注成功" : "取消关注成功");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                binding.addCheckBox.setClickable(true);
            }
        });
    }

    private void updateTitle(User user) {
        // The user id is compared as a string with the current target, so replies for a previous
        // target are dropped.
        if (user != null && Objects.equals(targetId, String.valueOf(user.userId))) {
            binding.relationshipNameText.setText(" " + user.name + " ");
        }
    }

    // load the chat fragment for the current target
    private void reloadChatFragment () {
        // Loads with help id 0. Only a float-chat notification passes a real help id.
        loadChatFragment(0L);
    }

    private void loadChatFragment(final long helpId) {
        // The target is captured so that a page loaded after a switch is ignored.
        final String target = this.targetId;
        if (TextUtils.isEmpty(target)) {
            return;
        }
        // The chat page is obtained through a page listener keyed by its class name, and the
        // loaded instance arrives in onLoadFragment.
        Framework.getInstance().getNavigator().addPageListener("com.renlaro.app.im.message.SingleIMMessageListFragment", new PageListener() {
            @Override
            public void onLoadFragment(BaseFragment fragment) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // the target may have changed while the fragment was loading
                if (!TextUtils.equals(target, targetId)) {
                    return;
                }
                final Bundle statInfo = new Bundle();
                statInfo.putString("statPrefix", "in_game_");
                // Refreshes k1 in the shared chatArgs before the page is configured.
                updateChatArgs();
                // Extras set the target, help id, stat prefix and display flags for the embedded
                // chat.
                fragment.setExtras(new BundleBuilder()
                    .putString("targetId", target)
                    .putBoolean("shrink_mode", true)
                    .putBoolean("disable_toolbar", true)
                    .putBundle("statInfo", statInfo)
                    .putLong("help_id", helpId)
                    .putBoolean("isTransparent", true)
                    .getBundle()
                );
                ((SingleIMMessageListFragment) fragment).setSendBar(sendBar);
                // Replacing the page keeps a single chat page in the container.
                // commitAllowingStateLoss does not throw if the state was already saved.
                getChildFragmentManager().beginTransaction()
                    .replace(R.id.single_chat_fragment_container, fragment)
                    .commitAllowingStateLoss();
                // Stored so that updateList can remove it when no conversations remain.
                chatFragment = fragment;
            }
        });
    }

    @Override
    public void onNotify(FrameworkNotification n) {
        super.onNotify(n);
        // The notification's targetId overrides the current one before the chat page, list and
        // friend state reload. Its help_id is passed to the new chat page.
        if ("notification_float_chat_new_data".equals(n.name)) {
            final long helpId = BundleUtils.getLong(n.data, "help_id");
            targetId = BundleUtils.getString(n.data, "targetId");
            loadChatFragment(helpId);
            refreshConversations();
            refreshFriendState();
        } else if ("notification_help_status_change".equals(n.name) ||
            "notification_lineme_established".equals(n.name) ||
            "notification_lineme_exited".equals(n.name)) {
            // refresh the relationship status and the selected item
            updateRelationshipStatus();
            // Relationship changes redraw only the pinned row; the list itself is not reloaded.
            refreshPinnedItem();
        }
    }

    @Override
    public boolean isKeepAlive() {

        // The view is cached, so onContentViewCreated setup is not repeated on every show.
        return true;
    }
}
