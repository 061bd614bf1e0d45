/*
 * Shows the one-to-one chat screen for targetId on top of BaseIMMessageListFragment, adding a
 * toolbar with title and status labels, a follow prompt bar and a send bar. onCreate reads the
 * page extras and builds the send bar. onContentViewCreated binds the follow bar and the toolbar,
 * runs the base setup and attaches the send bar view. loadTargetInfo starts separate requests for
 * the user name, follow status, help request, block state and conversation, and each one updates
 * fields or views when it returns. Framework notifications then clear the list, track block and
 * follow changes and refresh the status label, and onDestroy releases the send bar.
 */
package com.renlaro.app.im.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.ModuleRegistration;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.R;
import com.renlaro.app.im.message.sendbar.SendBarPresenter;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ThreadUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

/**
 * The page registration lists notification names that onNotify compares against. The help and
 * lineme names it also checks are registered through EventRegistry in initToolbar.
 */
@ModuleRegistration(value = "targetId")
@PageRegistration(value = {
        "notification_to_one_message_cleared",
        "notification_block_him_change",
        "notify_follow_user",
        "notify_unfollow_user"
})
public class SingleIMMessageListFragment extends BaseIMMessageListFragment {

    // Set from the disable_toolbar extra. When true, the toolbar is hidden, and both the
    // follow-status request and the toolbar event registrations are skipped.
    private boolean toolbarDisabled;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView statusView;
    private LinearLayout followLayout;
    private FollowBtn followBtn;
    private Button closeBtn;
    // Whether the current user has blacklisted the target. It is set by checkBlocked and by
    // block-change notifications, and passed to the settings page as black_status.
    private boolean isBlocked;
    // Statistics bundle from the statInfo extra, always given a status key in onCreate. It is
    // passed to the send bar and returned by getStatInfo.
    private Bundle statInfo;
    // Read from the help_id extra; requestHelp sends it only when it is positive.
    private long helpId;

    @Override
    protected int getLayoutId() {
        return R.layout.im_fragment_message_list;
    }

    @Override
    protected String getForwardName() {
        return ServiceLocator.getAccountService().getUserName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarDisabled = BundleUtils.getBoolean(getExtras(), "disable_toolbar");
        helpId = BundleUtils.getLong(getExtras(), "help_id");
        statInfo = BundleUtils.getBundle(getExtras(), "statInfo");
        // Bundle.EMPTY is unmodifiable, so it is replaced with a new Bundle, as null is, before
        // the status key is written.
        if (statInfo == null || statInfo == Bundle.EMPTY) {
            statInfo = new Bundle();
        }
        // An existing status value is kept; only a missing one defaults to sl.
        if (!statInfo.containsKey("status")) {
            statInfo.putString("status", "sl");
        }

        // A presenter set through setSendBar before onCreate is kept instead of a new one being
        // built. statInfo must already be prepared here because it is passed in.
        if (sendBar == null) {
            sendBar = new SendBarPresenter(this, targetId, chatType, getPageName(), statInfo);
        }
    }

    // Replaces the presenter. Called before onCreate, it stops the default presenter from being
    // created, and onDestroy releases whichever presenter is set.
    public void setSendBar(@NonNull SendBarPresenter sendBar) {
        this.sendBar = sendBar;
    }

    @Override
    public void onContentViewCreated() {

        // The follow bar views and the toolbar are bound before the base setup runs, so
        // followLayout, followBtn and toolbar are assigned by then.
        reportChatShow();
        initToolbar();
        super.onContentViewCreated();

        // The view is attached only when its root has no parent, because ViewGroup.addView throws
        // for a child that already has one.
        if (sendBar != null && sendBar.getRootView().getParent() == null) {
            FrameLayout sendBarContainer = findViewById(R.id.send_bar_container);
            sendBarContainer.addView(sendBar.getRootView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void loadTargetInfo() {

        // With a null targetId, none of the requests below start.
        if (targetId != null) {
            MessageCenter.getInstance().getUser(targetId, new UserCallback() {
                @Override
                public void onGetUser(@Nullable User user) {
                    // titleView stays null when the toolbar is disabled, since only the title
                    // item's getView assigns it, and the callback then returns. A found user
                    // replaces the default title text.
                    if (user == null || titleView == null) {
                        return;
                    }
                    titleView.setText(user.name);
                }
            });
            loadFollowStatus();
            requestHelp();
            checkBlocked();
            loadConversation();
        }
    }

    private void checkBlocked() {

        // A targetId that is not a number is logged and leaves target_id at 0, so the blacklist
        // check is skipped and isBlocked keeps its value.
        long target_id = 0;
        try {
            target_id = Long.parseLong(targetId);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        if (target_id > 0) {
            ServiceLocator.getBlacklistService().checkBlacklistedByMe(target_id, new ServiceResultCallback<BlackCheckResult>() {
                @Override
                public void onSuccess(BlackCheckResult result) {
                    // Only status 1 counts as blocked; an error leaves isBlocked unchanged.
                    isBlocked = result.status == 1;
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }

    }

    private void loadFollowStatus() {
        if (toolbarDisabled) {
            return;
        }
        // Asks the follow-status API about targetId. The result is handled in a Runnable posted
        // through ThreadUtils, so views are updated there rather than directly in the callback.
        HttpClient.create().setHost(ChannelHost.NON_CORE).putString("targetUserId", targetId).setApi("/client/1/relation.follow.followStatus").execute(new DataResultCallback<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject json) {

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json == null) {
                            // A null body is reported through this callback's own onFailure, which
                            // shows a toast built from code 0.
                            onFailure("0", "Null result");
                            return;
                        }
                        int followStatus = json.getIntValue("followStatus");
                        // Long.valueOf throws on a non-numeric targetId here, unlike the guarded
                        // parse in checkBlocked.
                        updateFollowState(Long.valueOf(targetId), followStatus);
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                LogFacade.debugObject("IMMessageList loadFollowInfo onFailure " + errorCode + " " + errorMessage);
            }
        });
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("notification_to_one_message_cleared".equals(notification.name)) {
            // The list and the cached conversation are cleared before reloadIfNoConversation runs,
            // so it sees no conversation.
            adapter.clearItems();
            conversationInfo = null;
            reloadIfNoConversation();
        } else if ("notification_block_him_change".equals(notification.name)) {
            // Block changes for other users are ignored; args carries the new blocked flag.
            if (TextUtils.equals(targetId, BundleUtils.getString(notification.data, "userId"))) {
                isBlocked = BundleUtils.getBoolean(notification.data, "args");
            }
        } else if ("notify_follow_user".equals(notification.name)) {
            long followUserId = BundleUtils.getLong(notification.data, "userId");
            // The boxed Long is unboxed for the comparison, so the ids compare by value. Only the
            // button is hidden here, not the whole follow bar.
            if (followUserId == Long.valueOf(targetId)) {
                followBtn.setVisibility(View.GONE);
            }
        } else if ("notification_help_status_change".equals(notification.name) ||
                "notification_lineme_established".equals(notification.name) ||
                "notification_lineme_exited".equals(notification.name)) {

            // These three names come from the EventRegistry registrations in initToolbar, and they
            // only refresh the status label.
            autoScrollIfAtBottom();
        }
    }

    // Only follow state 2 shows the follow bar and wires the button for userId; any other state
    // hides the bar. A successful follow through the button hides the bar, and a failure shows the
    // server message as a toast.
    private void updateFollowState(final long userId, int followState) {

        if (followState == 2) {
            followLayout.setVisibility(View.VISIBLE);
            followBtn.setFollowUserId(userId);
            followBtn.setEnableForState(true, true, true, true);
            followBtn.setFollowState(followState);
            followBtn.setCallback(new DataResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    followLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(String code, String message) {
                    ToastUtils.showAppShortToast(message);
                }
            });
        } else {
            followLayout.setVisibility(View.GONE);
        }
    }

    private void requestHelp() {
        // The help request runs only for a positive help_id, and its result is only logged.
        if (helpId > 0) {
            HttpClient.create().setHost(ChannelHost.NON_CORE).
                    putObject("helpId", helpId).setApi("/client/1/help.play.toHelp").execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject s) {
                    LogFacade.debugObject("IMMessageList help success");
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    LogFacade.debugObject("IMMessageList help fail");

                }
            });
        } else {
            LogFacade.debugObject("IMMessageList 无帮助id启动");
        }
    }

    private void initToolbar() {
        // Visibility is set before the early return, so a disabled toolbar is hidden and gets no
        // items or event registrations.
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(toolbarDisabled ? View.GONE : View.VISIBLE);
        if (toolbarDisabled) {
            return;
        }

        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        }));

        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                // Inflating with the toolbar as root but without attaching applies the toolbar's
                // layout params while returning an unattached view.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.im_layout_message_toolbar_title, toolbar, false);
                titleView = view.findViewById(R.id.tv_title);
                titleView.setText("聊天");

                statusView = view.findViewById(R.id.tv_status);
                // Fills the status label as soon as it exists, since status changes before this
                // point had no view to update.
                autoScrollIfAtBottom();

                return view;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                // Zero width with weight 1 lets the title take the space left between the back and
                // settings icons.
                return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }

            @Override
            public void setTransparent(float v) {

            }
        });

        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_icon_set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The settings page opens only after the login check succeeds. It receives
                // targetId and the current isBlocked value, so a block check still pending passes
                // the previous value.
                MessageMediaUtil.ensureLoggedIn(new ServiceResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Bundle bundle = new BundleBuilder()
                                .getBundle();
                        bundle.putString("userId", targetId);
                        bundle.putBoolean("black_status", isBlocked);
                        Navigation.jumpToRouteWithParams(PageType.imMessageSettingsPage, bundle);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });

            }
        }));

        // onDestroy calls removeObserver for these same three keys.
        EventRegistry.getInstance().registerForKey("notification_help_status_change", this);
        EventRegistry.getInstance().registerForKey("notification_lineme_established", this);
        EventRegistry.getInstance().registerForKey("notification_lineme_exited", this);
    }

    // Help-play state takes priority over the lineme state: if both match targetId, the label
    // shows the help text. Any other case clears the label.
    private void autoScrollIfAtBottom() {
        if (statusView == null) {
            return;
        }

        if (ServiceLocator.getCloudGameService().getHelpPlayStatus() != 0
                && TextUtils.equals(targetId, String.valueOf(ServiceLocator.getCloudGameService().getHelpPlayUserId()))) {
            statusView.setText("(帮玩中)");
        } else if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.CHATTING
                && TextUtils.equals(targetId, String.valueOf(ServiceLocator.getLinemeService().getChattingPeerUserId()
))) {
            statusView.setText("(连麦中)");
        } else {
            statusView.setText("");
        }
    }

    // Binds the follow prompt views. The close button only hides the bar and does not change the
    // follow state.
    private void reportChatShow() {
        followLayout = findView(R.id.ll_follow);
        followBtn = findView(R.id.btn_follow);
        closeBtn = findView(R.id.btn_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getChatType() {
        return 1;
    }

    @Override
    public void onDestroy() {
        // Releases the presenter whether it was built in onCreate or set through setSendBar.
        super.onDestroy();
        if (sendBar != null) {
            sendBar.release();
        }
        Framework.getInstance().getNavigator().removeObserver("notification_help_status_change", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_established", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_exited", this);
    }

    @Override
    public Bundle getStatInfo() {
        // Returns the bundle prepared in onCreate, so it is null before onCreate and always has a
        // status key afterwards.
        return statInfo;
    }
}
