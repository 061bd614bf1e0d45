/*
 * Shows a group chat member's profile card as a full-window dialog, with counts, follow button and
 * a grid of actions. On start, a fade-in runs; when it ends, the local group-member cache and a
 * batched pair of server requests are both queried, and the server data wins. The bound SocialUser
 * then drives the header, the action list and a countdown status line. Later ban and kick
 * notifications from EventRegistry change that user and its OperationItem entries in place.
 * Closing the dialog stops the countdown, and dismissal unregisters the observer.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.AppSettings;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.BatchCallback;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.model.SocialUserModerator;
import com.renlaro.app.socialgroup.model.pojo.SocialUser;
import com.renlaro.app.socialgroup.view.ItemClickListener;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群聊点击用户头像弹出的用户信息面板
 */
public class IMUserInfoDialog extends Dialog implements View.OnClickListener, NotificationObserver {
    /**
     * Action ids stored in OperationItem.type and switched on by the grid's click callback; ban
     * and unban swap in place on the same item.
     */
    private static final int TYPE_CHAT = 1;
    private static final int TYPE_HOME = 2;
    private static final int TYPE_BAN_SPEAK = 3;
    private static final int TYPE_UNBAN_SPEAK = 4;
    private static final int TYPE_KICK_OUT = 5;

    /**
     * Short keys sent as the "condition" value of the "man_operate" log event for the matching
     * action.
     */
    private static final String CHAT_KEY = "sl";
    private static final String HOME_KEY = "zy";
    private static final String BAN_KEY = "jy";
    private static final String UNBAN_KEY = "qxjy";
    private static final String KICK_KEY = "tcql";

    /**
     * Thresholds for formatCount, which divides by the larger one that fits and appends its suffix
     * letter.
     */
    private static final int THOUSAND = 1000;
    private static final int TEN_THOUSAND = 10000;

    private int layoutId = R.layout.dialog_user_info;

    /**
     * Set when the constructor's type is 2, 3 or 4; it adds the ban and kick actions and turns on
     * the status line.
     */
    private boolean manageMode;
    private boolean landscape;
    
    private long targetUserId;
    private long groupId;
    private String from;
    private long ownerId;
    private String statPrefix;
    private Bundle statBundle;


    /**
     * Stays null until fetchUserInfo succeeds; loadUser, onNotify and the avatar click use that to
     * tell whether server data is bound.
     */
    private SocialUser user;

    private RecyclerView recyclerView;
    private ImageLoadView avatarView;
    private TextView nameView;
    private TextView followCountView;
    private TextView fansCountView;
    private TextView banStatusView;
    private FollowBtn followButton;
    private View closeButton;
    private View moreButton;
    /**
     * At most one countdown runs at a time; startCountdown cancels the old one, and dismiss and
     * cancel stop it.
     */
    private CountDownTimer countDownTimer;

    private ReplyAdapter<OperationItem> operationAdapter;

    private View containerView;
    private View contentView;
    /**
     * The same list instance goes to the adapter, so onNotify can change entries and refresh them
     * by index.
     */
    private List<OperationItem> operationItems;

    /**
     * Created lazily on the first ban or kick tap and then reused, with setup called again before
     * each show.
     */
    private TimeSelectDialog operationDialog;

    private View userContentView;
    private View userExtraView;
    private View loadingView;
    private View errorView;
    private View stateView;

    /**
     * Carries out ban, unban and kick requests for the chosen user and group.
     */
    private SocialUserModerator moderator;

    public IMUserInfoDialog(@NonNull Context context, long targetUserId, long groupId, long ownerId,
                            int type, String from, String statPrefix, Bundle statBundle) {
        // Picks the fullscreen translucent theme when the app runs in full-screen mode, so the
        // dialog matches the host window.
        super(context, AppSettings.getInstance().isFullScreenMode() ?
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
                android.R.style.Theme_Translucent_NoTitleBar);
        // Types 1 and any other value give a read-only card with only the chat and home actions,
        // if private letters are allowed.
        this.manageMode = type == 4 || type == 2 || type == 3;
        this.targetUserId = targetUserId;
        this.groupId = groupId;
        this.from = from;
        this.ownerId = ownerId;
        // A null prefix becomes empty so that event names built as statPrefix + "man_operate"
        // never start with "null".
        this.statPrefix = null == statPrefix ? "" : statPrefix;
        this.statBundle = statBundle;

        // Orientation is read once, at construction, and chooses both the dialog layout and the
        // grid item layout; rotating later does not switch them.
        this.landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            this.layoutId = R.layout.dialog_user_info_small;
        } else {
            this.layoutId = R.layout.dialog_user_info;
        }

        this.moderator = new SocialUserModerator();
    }

    /**
     * Hides the content and error views at once, but shows the spinner only after one second, so
     * fast responses never flash it.
     */
    private void showLoadingState() {
        stateView.setVisibility(View.VISIBLE);
        // The delayed task checks only the error view, so a failure within the first second keeps
        // the spinner hidden.
        AppTaskExecutor.postDelayed(1000L, new Runnable() {
            @Override
            public void run() {
                if (errorView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });

        errorView.setVisibility(View.GONE);
        userContentView.setVisibility(View.GONE);
    }

    /**
     * Turns the whole state view into a retry button: tapping it calls fetchUserInfo again, which
     * shows the loading state.
     */
    private void showErrorState() {
        stateView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        userContentView.setVisibility(View.GONE);

        // showContentState clears this listener, so taps stop retrying once data is shown.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchUserInfo();
            }
        });
    }

    /**
     * Fades the content in from the alpha of 0 set in onCreate.
     */
    private void showContentState() {
        stateView.setVisibility(View.GONE);
        userContentView.setVisibility(View.VISIBLE);
        userContentView.animate().alpha(1).setDuration(360).start();
        stateView.setOnClickListener(null);
    }

    /**
     * Sets up a full-window, centred window that can be cancelled by back or by touch outside,
     * then finds views and registers for notifications.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(layoutId);

        recyclerView = findViewById(R.id.recycler_view);
        contentView = findViewById(R.id.dialog_content);
        // The card starts transparent; onStart fades it in, and the end of that fade starts the
        // data loading.
        contentView.setAlpha(0);
        containerView = findViewById(R.id.dialog_container);
        // The container fills the window around the card, so a tap on it is handled in onClick as
        // a close.
        containerView.setOnClickListener(this);

        avatarView = findViewById(R.id.iv_user_icon);
        nameView = findViewById(R.id.tv_user_name);
        followCountView = findViewById(R.id.tv_follow_number);
        fansCountView = findViewById(R.id.tv_fans_number);
        banStatusView = findViewById(R.id.tv_ban_speak_status);
        followButton = findViewById(R.id.btn_follow);
        closeButton = findViewById(R.id.btn_close);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        userContentView = findViewById(R.id.user_content_view);
        userExtraView = findViewById(R.id.user_content_view_2);

        errorView = findViewById(R.id.tv_error_msg);
        loadingView = findViewById(R.id.loading_view);
        stateView = findViewById(R.id.dialog_state_view);

        // Both content blocks start invisible: the cached data from loadUser fades in the extra
        // block, and showContentState fades in the main one.
        userContentView.setAlpha(0);
        userExtraView.setAlpha(0);

        // Both keys go to onNotify, which acts only once a user is bound and only when the changed
        // user's id matches.
        EventRegistry.getInstance().registerForKey("social_user_ban_status_change", this);
        EventRegistry.getInstance().registerForKey("room_user_kickout", this);

        // Unregistering here undoes both registrations, whether the dialog closes by dismiss or
        // cancel.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventRegistry.getInstance().unregister(IMUserInfoDialog.this);
            }
        });
    }

    /**
     * Runs each time the dialog is shown, so each show plays the fade again and then reloads the
     * user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Loading starts in onAnimationEnd, after the 240 ms linear fade, rather than at once.
        contentView.animate().alpha(1).setDuration(240).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadUser();
                fetchUserInfo();
            }
        }).start();
    }

    /**
     * Fills the name and avatar quickly from the local group-member data keyed by ownerId and
     * targetUserId, before the server answers.
     */
    private void loadUser() {
        MessageCenter.getInstance().loadGroupMember(ownerId, targetUserId, new UserCallback() {
            @Override
            public void onGetUser(@Nullable User user) {
                // Cached data is applied only if the server result has not been bound yet, so a
                // late callback never overwrites fresher server data; the group nickname is
                // preferred to the plain name.
                if (user != null && IMUserInfoDialog.this.user == null) {
                    nameView.setText(TextUtils.isEmpty(user.groupNickname) ? user.name : user.groupNickname);

                    ImageLoader.ImageOptions options = ImageLoadHelper.getDefaultOptions()
                            .circle(true)
                            .placeholder(R.drawable.cg_default_avatar);
                    ImageLoadHelper.loadImage(avatarView, user.avatar, options);

                    userExtraView.animate().alpha(1).setDuration(240).start();
                }
            }
        });
    }

    /**
     * Sends the profile request and the follow-status request as one batch and binds the user only
     * if both succeed; any failure shows the retry state.
     */
    private void fetchUserInfo() {
        showLoadingState();

        // The profile request goes to the core host with the source tag, user id and group id; the
        // follow request goes to the non-core host.
        final HttpClient userRequest = HttpClient.create()
                .setHost(ChannelHost.CORE).setApiName("/client/1/socialGroup.getUserInfoByUserId")
                .putStringParam("from", from)
                .put("userId", targetUserId)
                .put("socialGroupId", groupId);

        final HttpClient followRequest = HttpClient.create()
                .setHost(ChannelHost.NON_CORE).setApiName("/client/1/relation.follow.followStatus")
                .put("targetUserId", targetUserId);

        List<HttpClient> builders = new ArrayList<>();
        builders.add(userRequest);
        builders.add(followRequest);

        // The callback gets a map keyed by the same HttpClient instances, which is why both are
        // final and used as lookup keys below.
        NetClient.getInstance().batchRequest(builders, new BatchCallback() {
            @Override
            public void onComplete(Map<HttpClient, NetResponse> result) {
                NetResponse response = result.get(userRequest);
                NetResponse followStatusResp = result.get(followRequest);

                // A missing or failed response for either request counts as an overall failure;
                // partial data is never shown.
                if (response == null || !response.isSuccess()
                        || followStatusResp == null || !followStatusResp.isSuccess()) {
                    showErrorState();

                    return;
                }

                // The profile response is turned into a SocialUser by round-tripping its data
                // through a JSON string.
                SocialUser user = JSON.parseObject(response.getData().toJSONString(), SocialUser.class);

                // Follow fields override the profile's values only where present; for example, a
                // response holding only followStatus leaves followCount and fansCount from the
                // profile.
                JSONObject data = JSON.parseObject(followStatusResp.getData().toJSONString());
                if (null != data) {
                    if (data.getInteger("followStatus") != null) {
                        user.followStatus = data.getInteger("followStatus");
                    }
                    if (data.getInteger("followCount") != null) {
                        user.followCount = data.getInteger("followCount");
                    }
                    if (data.getInteger("fansCount") != null) {
                        user.fansCount = data.getInteger("fansCount");
                    }
                }

                if (user == null) {
                    showErrorState();
                } else {
                    bindUser(user);
                    showContentState();
                }
            }
        }, false);
    }

    /**
     * Order matters: operationItems must exist before setupOperationList hands the list to the
     * adapter, and this.user must be set before bindHeader and updateBanStatus read it.
     */
    private void bindUser(SocialUser user) {
        this.user = user;

        // 填充操作项列表数据
        this.operationItems = loadOperationItem(this.user);
        // 填充头部数据
        bindHeader();
        // 填充操作项数据
        setupOperationList();
        // 更新禁言状态
        updateBanStatus();
    }

    /**
     * Builds the action list: chat and home only if the user allows private letters, then
     * ban-or-unban and kick in manage mode, both disabled if the user is already kicked out.
     */
    private List<OperationItem> loadOperationItem(SocialUser socialUser) {
        List<OperationItem> items = new ArrayList<>();

        // 判断用户是否支持私聊
        if (socialUser.isAllowPrivateLetter()) {
            // 设置聊天跟主页数据
            items.add(OperationItem.chatItem());
            items.add(OperationItem.homeItem());
        }

        // The current ban state chooses which of the two ban actions is shown; for example, a
        // banned user gets TYPE_UNBAN_SPEAK with UNBAN_KEY and the unban icon.
        if (manageMode) {
            boolean kickOut = socialUser.isKickOut();
            boolean banSpeak = socialUser.isBanSpeak();

            // 设置禁言/取消禁言数据
            items.add(new OperationItem(
                    banSpeak ? TYPE_UNBAN_SPEAK : TYPE_BAN_SPEAK,
                    banSpeak ? "取消禁言" : "禁言",
                    banSpeak ? UNBAN_KEY : BAN_KEY,
                    banSpeak ? R.drawable.cg_social_unban_speak : R.drawable.sg_social_ban_speak,
                    !kickOut
            ));

            // 设置踢出数据
            items.add(new OperationItem(
                    TYPE_KICK_OUT,
                    "踢出群聊",
                    KICK_KEY,
                    R.drawable.sg_social_kick_out,
                    !kickOut
            ));
        }

        return items;
    }

    /**
     * Fills the header from the bound user; gender 2 picks the girl icon and any other value the
     * boy icon, drawn at the end of the name.
     */
    private void bindHeader() {
        // 设置用户名
        nameView.setText(user.getName());
        // 设置关注数量
        followCountView.setText(formatCount(user.followCount));
        // 设置粉丝数量
        fansCountView.setText(formatCount(user.fansCount));

        // 设置性别图标
        Drawable drawable = getContext().getDrawable(user.gender == 2 ?
                R.drawable.cg_gender_girl_icon :
                R.drawable.cg_gender_boy_icon);
        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        // 设置头像
        ImageLoader.ImageOptions options = ImageLoadHelper.getDefaultOptions()
                .circle(true)
                .placeholder(R.drawable.cg_default_avatar);
        ImageLoadHelper.loadImage(avatarView, user.avatar, options);

        // 设置关注按钮
        followButton.setEnableForState(true, true, true, true);
        followButton.setFollowUserId(user.userId);
        followButton.setFollowState(user.followStatus);
        // On success the returned state is stored in user.follow and logged; results 1 and 3 log
        // as one condition key and any other result as the other.
        followButton.setCallback(new DataResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                user.follow = result;

                BizLogBuilder.map(statPrefix + "man_operate")
                        .addBundle(statBundle)
                        .putValue("condition", (result == 1 || result == 3) ? "gz" : "qxgz")
                        .putValue("k1", targetUserId)
                        .commitAsync();
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtils.ignoreMessage(ChannelKeyParser.rewriteKey(code, message));
            }
        });
    }

    /**
     * Shows the actions in a two-column grid, with one view type whose callback runs the tapped
     * action and then logs it.
     */
    private void setupOperationList() {
        operationItems.size();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        MultiTypeHolderFactory<OperationItem> holderFactory = new MultiTypeHolderFactory<>();
        // Registering view type 0 with a ServiceResultCallback matters: OperationViewHolder passes
        // taps only to a listener of that type.
        holderFactory.register(0, landscape ? OperationViewHolder.LAYOUT_ITEM_SMALL : OperationViewHolder.LAYOUT_ITEM, OperationViewHolder.class, new ServiceResultCallback<OperationItem>() {
                    @Override
                    public void onSuccess(final OperationItem item) {
                        switch (item.type) {
                            case TYPE_CHAT:
                                // The phone-binding check runs asynchronously; on success it opens
                                // the message list for this user and sends "dialog_exit_self".
                                ServiceLocator.getAccountService().checkBindPhone(LoginOptions.create("room"), new BindPhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Navigation.jumpToRouteWithParams(PageType.imMessageListPage,
                                                (new BundleBuilder()).putLong("targetId", targetUserId).getBundle());
                                        EventRegistry.getInstance().sendEvent("dialog_exit_self");
                                    }

                                    @Override
                                    public void onError(String errorCode, int resId, String resStr) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                // The dialog is cancelled at once, without waiting for the phone
                                // check, so the check's callbacks can run after it has closed.
                                cancel();
                                break;
                            case TYPE_HOME:
                                Navigation.jumpToRouteWithParams(PageType.userPage,
                                        (new BundleBuilder()).putLong("userId", targetUserId).getBundle());
                                cancel();
                                EventRegistry.getInstance().sendEvent("dialog_exit_self");
                                break;
                            case TYPE_BAN_SPEAK:
                                // Banning needs a duration: the chosen time goes to
                                // moderator.banSpeak and is logged with the action key, so the
                                // generic log below skips this type.
                                if (operationDialog == null) {
                                    operationDialog = new TimeSelectDialog(getContext());
                                }

                                // The same TimeSelectDialog serves both ban and kick, so setup
                                // must run before each show to replace the mode and listener.
                                operationDialog.setup(1001, user.name, new TimeSelectDialog.TimeSelectListener() {
                                    @Override
                                    public void onTimeSelected(int time) {
                                        moderator.banSpeak(groupId, user, time);
                                        BizLogBuilder.map(statPrefix + "man_operate")
                                                .addBundle(statBundle)
                                                .putValue("condition", item.key)
                                                .putValue("time", time)
                                                .putValue("k1", targetUserId)
                                                .commitAsync();
                                    }
                                });

                                operationDialog.show();
                                break;
                            case TYPE_UNBAN_SPEAK:
                                // Unbanning needs no duration and runs right away; the item swaps
                                // to ban when the change notification arrives in onNotify.
                                moderator.cancelBanSpeak(groupId, user);
                                break;
                            case TYPE_KICK_OUT:
                                if (operationDialog == null) {
                                    operationDialog = new TimeSelectDialog(getContext());
                                }

                                // Kicking also asks for a time first, but it is logged at tap time
                                // by the generic log below, not when a time is chosen.
                                operationDialog.setup(1002, user.name, new TimeSelectDialog.TimeSelectListener() {
                                    @Override
                                    public void onTimeSelected(int time) {
                                        moderator.kickOutUser(groupId, user, time);
                                    }
                                });

                                operationDialog.show();
                                break;
                            default:
                                break;

                        }

                        // Every action except banning is logged here when tapped, even if the user
                        // then cancels the time picker or the phone check.
                        if (item.type != TYPE_BAN_SPEAK) {
                            BizLogBuilder.map(statPrefix + "man_operate")
                                    .addBundle(statBundle)
                                    .putValue("condition", item.key)
                                    .putValue("k1", targetUserId)
                                    .commitAsync();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // No op
                    }
                });
        operationAdapter = new ReplyAdapter<>(getContext(), operationItems, holderFactory);
        recyclerView.setAdapter(operationAdapter);
    }

    /**
     * In manage mode the status line shows a live countdown; being kicked out takes priority over
     * being banned, and otherwise the line is hidden.
     */
    private void updateBanStatus() {
        if (!manageMode) {
            banStatusView.setVisibility(View.GONE);
            return;
        }

        // Both fields are passed straight to startCountdown as CountDownTimer durations in
        // milliseconds.
        if (user.isKickOut()) {
            // 设置成员踢出状态
            startCountdown(banStatusView, "用户已被踢出，{0}后可再次加入", user.kickoutTime);
        } else if (user.isBanSpeak()) {
            // 设置成员禁言状态
            startCountdown(banStatusView, "用户已被禁言，剩余 {0}", user.banLeftTime);
        } else {
            // 隐藏禁言状态显示
            banStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the view and counts down, putting the remaining time into the {0} slot of the
     * MessageFormat pattern on each tick, and hides the view when done.
     */
    private void startCountdown(final TextView view, final String pattern, long time) {
        // A zero or negative time returns early and leaves the view's visibility as it was.
        if (view == null || time <= 0 || pattern == null || pattern.isEmpty()) {
            return;
        }

        final long updateInterval = TimeUtils.getUpdateInterval(time);
        view.setVisibility(View.VISIBLE);
        // Cancelling first keeps only one timer writing to the view, for example when onNotify
        // calls updateBanStatus again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The tick interval comes from TimeUtils based on the total duration, so long durations
        // can tick less often than short ones.
        countDownTimer = new CountDownTimer(time, updateInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                String formatTime = TimeUtils.formatDurationCompact(millisUntilFinished);
                view.setText(MessageFormat.format(pattern, formatTime));
            }

            @Override
            public void onFinish() {
                view.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Formats counts compactly with at most one decimal, rounded half up: 999 gives "999", 1550
     * gives "1.6K", 12345 gives "1.2W" and 10000 gives "1W".
     */
    private String formatCount(int count) {
        StringBuilder pattern = new StringBuilder("#######.#");
        int divisor;

        // Values of 10000 and above use the larger divisor first, so 25000 gives "2.5W", not
        // "25K".
        if (count >= TEN_THOUSAND) {
            pattern.append("W");
            divisor = TEN_THOUSAND;
        } else if (count >= THOUSAND) {
            pattern.append("K");
            divisor = THOUSAND;
        } else {
            return String.valueOf(count);
        }

        // Dividing by 1000 or 10000 always ends in a finite decimal, so the unscaled BigDecimal
        // divide gives an exact quotient for the format to round.
        BigDecimal bigDecimalCount = new BigDecimal(count)
                .divide(new BigDecimal(divisor));

        DecimalFormat format = new DecimalFormat(pattern.toString());
        format.setRoundingMode(RoundingMode.HALF_UP);

        return format.format(bigDecimalCount);
    }

    /**
     * Handles taps on the close button, the backdrop, the avatar and the more button.
     */
    @Override
    public void onClick(View v) {
        // The backdrop container and the close button both cancel, so closing from outside the
        // card behaves like the back key.
        if (closeButton == v || containerView == v) {
            cancel();
        } else if (avatarView == v) {
            // The avatar opens the profile page only after server data is bound and only if the
            // user allows private letters, the same rule that shows the home action.
            if (user == null || !user.isAllowPrivateLetter()) {
                return;
            }

            Navigation.jumpToRouteWithParams(PageType.userPage,
                    (new BundleBuilder()).putLong("userId", targetUserId).getBundle());
            cancel();
            EventRegistry.getInstance().sendEvent("dialog_exit_self");
        } else if (moreButton == v) {
            // The more button opens a secondary sheet; its report option opens the report page for
            // this user and then dismisses this dialog.
            UserExtOpDialog userExtOpDialog = new UserExtOpDialog(getContext());
            userExtOpDialog.setListener(new UserExtOpDialog.ReportListener() {
                @Override
                public void onReportClick() {
                    PageType.reportPage.jumpWithParams(new BundleBuilder().putLong("userId", targetUserId).getBundle());
                    dismiss();
                }
            });
            userExtOpDialog.show();
        }
    }

    /**
     * Updates the bound user and the affected action items when a ban or kick change arrives for
     * the same user id, then refreshes the status line.
     */
    @Override
    public void onNotify(FrameworkNotification notification) {
        // Returning before data is bound also skips updateBanStatus, which reads user fields.
        if (user == null) {
            return;
        }
        if ("social_user_ban_status_change".equals(notification.name)) {
            // 禁言状态变化
            SocialUser changedUser = (SocialUser) BundleUtils.getParcelable(notification.data, "socialUserDetail");

            // Only the speak status and remaining ban time are copied; the first ban-type item is
            // changed in place to the new state and only that row is refreshed.
            if (changedUser != null && changedUser.userId == user.userId && operationItems != null) {
                user.speakStatus = changedUser.speakStatus;
                user.banLeftTime = changedUser.banLeftTime;

                boolean banSpeak = user.isBanSpeak();
                int index = 0;
                // 更新禁言状态
                for (OperationItem item : operationItems) {
                    if (item.type == TYPE_BAN_SPEAK || item.type == TYPE_UNBAN_SPEAK) {
                        item.type = banSpeak ? TYPE_UNBAN_SPEAK : TYPE_BAN_SPEAK;
                        item.label = banSpeak ? "取消禁言" : "禁言";
                        item.key = banSpeak ? UNBAN_KEY : BAN_KEY;
                        item.iconRes = banSpeak ? R.drawable.cg_social_unban_speak : R.drawable.sg_social_ban_speak;
                        operationAdapter.notifyDataItem(index);
                        break;
                    }
                    index++;
                }
            }
        } else if ("room_user_kickout".equals(notification.name)) {
            // 成员踢出状态变化
            SocialUser changedUser = (SocialUser) BundleUtils.getParcelable(notification.data, "socialUserDetail");

            // Only kickoutTime is copied; each ban, unban and kick item is enabled or disabled to
            // match, while labels stay as they are.
            if (changedUser != null && changedUser.userId == user.userId && operationItems != null) {
                user.kickoutTime = changedUser.kickoutTime;

                boolean kickOut = user.isKickOut();
                // 更新禁言、踢出状态
                int index = 0;
                for (OperationItem item : operationItems) {
                    if (item.type == TYPE_KICK_OUT || item.type == TYPE_BAN_SPEAK || item.type == TYPE_UNBAN_SPEAK) {
                        item.enabled = !kickOut;
                        operationAdapter.notifyDataItem(index);
                    }
                    index++;
                }
            }
        }

        // Runs after every notification once the user is bound, including unrelated ones, so the
        // status line and the countdown always match the current user fields.
        updateBanStatus();
    }

    /**
     * Stops the countdown before dismissing so its ticks no longer write to the closed dialog's
     * views.
     */
    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.dismiss();
    }

    /**
     * Stops the countdown the same way; cancel and dismiss both need this because either can close
     * the dialog.
     */
    @Override
    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }

    /**
     * One grid action; its fields can be changed so onNotify can switch ban and unban or enable
     * and disable an item in place.
     */
    private static class OperationItem {

        public int type;
        private int iconRes;
        private String key;
        private String label;
        private boolean enabled;

        public OperationItem(int type, String label, String key, int iconRes, boolean enabled) {
            this.type = type;
            this.key = key;
            this.label = label;
            this.iconRes = iconRes;
            this.enabled = enabled;
        }

        public static OperationItem chatItem() {
            return new OperationItem(
                    TYPE_CHAT,
                    "聊天",
                    CHAT_KEY,
                    R.drawable.cg_social_information_chat_icon,
                    true
            );
        }

        public static OperationItem homeItem() {
            return new OperationItem(
                    TYPE_HOME,
                    "主页",
                    HOME_KEY,
                    R.drawable.cg_social_information_home_icon,
                    true
            );
        }
    }

    /**
     * Grid cell for one OperationItem; it shows the label and icon and sends taps on enabled items
     * to the registered ServiceResultCallback.
     */
    public static class OperationViewHolder extends BaseViewHolder {
        public static final int LAYOUT_ITEM = R.layout.vh_social_user_operation;
        public static final int LAYOUT_ITEM_SMALL = R.layout.vh_social_user_operation_small;

        private TextView labelView;
        private ImageView iconView;

        public OperationViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_operation);
            iconView = itemView.findViewById(R.id.iv_operation);
        }

        @Override
        public void setData(Object model) {
            bindItem((OperationItem) model);
        }

        /**
         * super.setData must run first so the base holder keeps the model before the views are
         * filled.
         */
        public void bindItem(final OperationItem item) {
            super.setData(item);

            labelView.setText(item.label);
            iconView.setImageResource(item.iconRes);

            // Disabled items have their label and icon disabled and no click listener; enabled
            // ones get a fresh listener on each bind, holding the current item.
            if (!item.enabled) {
                labelView.setEnabled(false);
                iconView.setEnabled(false);
                itemView.setOnClickListener(null);
            } else {
                labelView.setEnabled(true);
                iconView.setEnabled(true);
                itemView.setOnClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        // Only a ServiceResultCallback listener receives the tapped item. Any other
                        // listener type is ignored.
                        if (getListener() instanceof ServiceResultCallback) {
                            ((ServiceResultCallback) getListener()).onSuccess(item);
                        }
                    }
                });
            }
        }
    }
}
