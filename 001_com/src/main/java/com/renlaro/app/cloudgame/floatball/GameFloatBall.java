package com.renlaro.app.cloudgame.floatball;

import com.renlaro.app.cloudgame.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.ui.HostActivity;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.MessageInfo;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.webview.WebDialog;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.libraries.base.floating.FloatView;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.MessageListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.user.User;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏-内-悬浮球 的实现
 */

public class GameFloatBall extends FloatView implements View.OnClickListener, NotificationObserver, GameFloatBallItemLayout.OnItemClickListener, MessageListener {

    private final static int HIDE_DELAY = 3000;
    private final static int ANIM_DURATION = 200;

    private final static int STATUS_NORMAL = 0;
    private final static int STATUS_MESSAGE = 1;
    private final static int STATUS_EXPANDED = 2;

    private final static int ITEM_GAP = DensityUtil.dpToPx(8.0F);
    private final static int ITEMS_PER_ROW = 5;
    private final static int ITEM_WIDTH = DensityUtil.dpToPx(36.0F);
    private final static int ITEM_HEIGHT = DensityUtil.dpToPx(44.0F);

    private final FlexboxLayout flexRoot;
    private final View ballLayout;
    private final View redDot;
    private final View defaultIcon;
    private final View userContainer;
    private final ImageView userIcon;
    private final TextView userText;
    private final ImageView userCornerIcon;
    private final GameFloatBallItemLayout itemsLayout;
    private final View itemsContainer;
    private final ImageView expandIcon;

    private boolean panelOpen;

    private final GameFloatBallItemLayout.ItemData assistItem = new GameFloatBallItemLayout.ItemData();

    private List<GameFloatBallItemLayout.ItemData> items = new ArrayList<>();

    private int status = STATUS_NORMAL;
    private ValueAnimator animator;
    private float savedX;
    private float savedAlpha;
    private boolean positionSaved;
    private boolean animating;

    private long gameId;
    private long groupId;

    private boolean initialized;

    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_MESSAGE) {
                setStatus(STATUS_NORMAL);
            }
        }
    };

    public GameFloatBall(Context context) {
        this(context, null);
    }

    public GameFloatBall(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameFloatBall(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 悬浮球常驻吸附
        setFacingHidePercent(0.5F);
        setFacingThreshold(DensityUtil.dpToPx(32.0F));
        setFacingAlpha(0.3F);
        setFacingWaitTime(HIDE_DELAY);
        setFacingAnticipateTension(3.0F);

        // 布局
        setContentView(R.layout.cg_layout_float_ball);
        int padding = DensityUtil.dpToPx(5.0F);
        setPadding(padding, padding, padding, padding);

        // 初始化 UI 组件
        flexRoot = findViewById(R.id.fl_root);
        ballLayout = findViewById(R.id.ball_layout);
        redDot = findViewById(R.id.ball_red_dot);
        defaultIcon = findViewById(R.id.ball_default_icon);
        userContainer = findViewById(R.id.ball_user_container);
        userIcon = findViewById(R.id.ball_user_icon);
        userText = findViewById(R.id.ball_user_text);
        userCornerIcon = findViewById(R.id.user_corner_icon);
        itemsLayout = findViewById(R.id.fl_items_layout);
        itemsContainer = findViewById(R.id.fl_items_layout_container);
        expandIcon = findViewById(R.id.icon_expand);

        // 初始化属性
        CloudGameRuntime runtime = CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime();
        if (runtime != null) {
            gameId = runtime.getGameId();
            groupId = runtime.getChatGroupId();
        }

        refreshUnreadBadge();
        refreshUserInfo();

        // 注册消息
        Framework.getInstance().getNavigator().addObserver("notification_message_all_single_chat_unread_count_changed", this);
        Framework.getInstance().getNavigator().addObserver("notification_message_group_unread_count_changed", this);
        Framework.getInstance().getNavigator().addObserver("notification_lineme_established", this);
        Framework.getInstance().getNavigator().addObserver("notification_lineme_exited", this);
        Framework.getInstance().getNavigator().addObserver("notify_chat_panel_hide", this);
        Framework.getInstance().getNavigator().addObserver("notify_chat_panel_show", this);
        Framework.getInstance().getNavigator().addObserver("notification_help_status_change", this);
        MessageCenter.getInstance().getConversationStore().addCallback(this);

        // 初始点击
        ballLayout.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        itemsLayout.setOnItemClickListener(this);

        // 隐藏气泡
        hideBall();
    }

    public void release() {
        removeCallbacks(collapseTask);

        // 反注册消息
        Framework.getInstance().getNavigator().removeObserver("notification_message_all_single_chat_unread_count_changed", this);
        Framework.getInstance().getNavigator().removeObserver("notification_message_group_unread_count_changed", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_established", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_exited", this);
        Framework.getInstance().getNavigator().removeObserver("notify_chat_panel_hide", this);
        Framework.getInstance().getNavigator().removeObserver("notify_chat_panel_show", this);
        Framework.getInstance().getNavigator().removeObserver("notification_help_status_change", this);
        MessageCenter.getInstance().getConversationStore().removeCallback(this);
    }

    public void show() {
        if (!initialized) {
            showBall();
            setPositionInContainer(DensityUtil.dpToPx(24.0F), DensityUtil.dpToPx(36.0F));
            setPositionSaveKey("cloud_game_float_ball");
            initialized = true;
        }
    }

    private void showBall() {
        setVisibility(View.VISIBLE);
    }

    private void hideBall() {
        setVisibility(View.INVISIBLE);
    }

    public void onPanelClosed() {
        panelOpen = false;
        if (initialized) {
            postFacing();
        }
    }

    public void onPanelOpened() {
        panelOpen = true;
    }

    /**
     * 如果已展开，则进行折叠操作
     */
    public void collapseIfExpanded() {
        if (status == STATUS_EXPANDED) {
            setStatus(STATUS_NORMAL);
        }
    }

    public void resetStatus() {
        if (status != STATUS_NORMAL) {
            setStatus(STATUS_NORMAL);
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("notification_message_all_single_chat_unread_count_changed".equals(notification.name)) {
            // 单聊已读变化
            //
            // 调用刷新 未读小红点 的方法
            refreshUnreadBadge();
        } else if ("notification_message_group_unread_count_changed".equals(notification.name)) {
            // 房间已读变化
            //
            // 1. 需要和当前聊天房间一致
            // 2. 调用刷新 未读小红点 的方法
            if (BundleUtils.getLong(notification.data, "imGroupId") == groupId) {
                refreshUnreadBadge();
            }
        } else if ("notification_lineme_established".equals(notification.name)
                || "notification_lineme_exited".equals(notification.name)
                || "notification_help_status_change".equals(notification.name)) {
            // 连麦建立；连麦结束；求助状态变化
            //
            // 重新设置主悬浮球
            refreshUserInfo();
        } else if ("notify_chat_panel_show".equals(notification.name)) {
            // 聊天面板显示
            //
            // 隐藏悬浮球
            hideBall();
        } else if ("notify_chat_panel_hide".equals(notification.name)) {
            // 聊天面板隐藏
            //
            // 显示悬浮球
            showBall();
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        long assistUid = ServiceLocator.getCloudGameService().getHelpPlayUserId();
        long linemeUid = ServiceLocator.getLinemeService().getChattingPeerUserId();

        int icon;
        final long uid;
        if (assistUid <= 0 && linemeUid <= 0) {
            assistItem.iconUrl = null;
            userContainer.setVisibility(View.GONE);
            defaultIcon.setVisibility(View.VISIBLE);
            items = buildDefaultItems();
        } else {
            if (assistUid > 0) {
                icon = R.drawable.cg_float_label_assistplay;
                assistItem.title = "帮玩中";
                uid = assistUid;
                if (ServiceLocator.getCloudGameService().getHelpPlayStatus() == 4) {
                    items = buildHelpingItems();
                } else {
                    items = buildHelpItems();
                }
            } else {
                icon = R.drawable.cg_float_label_linkmic;
                assistItem.title = "连麦中";
                uid = linemeUid;
                items = buildDefaultItems();
                items.add(0, assistItem);
            }

            // 获取用户头像
            MessageCenter.getInstance().loadUserById(uid, new UserCallback() {
                @Override
                public void onGetUser(@Nullable User user) {
                    assistItem.iconUrl = user == null ? null : user.avatar;
                    itemsLayout.updateItem(assistItem);
                    ImageLoadHelper.loadImage(userIcon, assistItem.iconUrl);
                }
            });

            userContainer.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.GONE);
            userText.setText(assistItem.title);
            userCornerIcon.setImageResource(icon);
        }

        // 更新 items layout
        updateItemsLayout();
    }

    /**
     * 刷新未读消息小红点
     */
    private void refreshUnreadBadge() {
        int count = MessageCenter.getInstance().getTotalUnreadCount();
        if (groupId > 0) {
            count += MessageCenter.getInstance().getGroupUnreadCount(groupId, true);
        }
        if (count > 0) {
            itemsLayout.setRedDotVisible("聊天", true);
            if (status == STATUS_NORMAL) {
                redDot.setVisibility(View.VISIBLE);
            }
        } else {
            redDot.setVisibility(View.GONE);
            itemsLayout.setRedDotVisible("聊天", false);
        }
    }

    @Override
    protected void onMoveStart() {
        super.onMoveStart();
        positionSaved = false;
        removeCallbacks(collapseTask);
    }

    @Override
    protected void onMoveEnd() {
        super.onMoveEnd();
        if (status == STATUS_MESSAGE) {
            postDelayed(collapseTask, HIDE_DELAY);
        }
    }

    @Override
    protected void onFacingEnd() {
        super.onFacingEnd();

        // 根据吸附方向调整角标位置和排列方向
        int gravity = getFloatGravity();
        if (gravity == Gravity.LEFT) {
            ((FrameLayout.LayoutParams) redDot.getLayoutParams()).gravity = Gravity.RIGHT;
            redDot.requestLayout();
            flexRoot.setFlexDirection(FlexDirection.ROW);
        } else if (gravity == Gravity.RIGHT) {
            ((FrameLayout.LayoutParams) redDot.getLayoutParams()).gravity = Gravity.LEFT;
            redDot.requestLayout();
            flexRoot.setFlexDirection(FlexDirection.ROW_REVERSE);
        }
    }

    @Override
    public void onClick(View v) {
        if (animating) {
            return;
        }

        if (v == ballLayout) {
            // 点击气泡
            setStatus(STATUS_EXPANDED);

            BizLogBuilder.map("ingame_at")
                    .putValue("game_id", gameId)
                    .putValue("type", 1)
                    .commitAsync();
        } else if (v == expandIcon) {
            // 点击收起
            setStatus(STATUS_NORMAL);

            BizLogBuilder.map("ingame_at")
                    .putValue("game_id", gameId)
                    .putValue("type", 0)
                    .commitAsync();
        }
    }

    /**
     * 设置状态
     *
     * @param status 要设置的状态
     */
    private void setStatus(int status) {
        if (this.status == status) {
            return;
        }

        int before = this.status;
        this.status = status;
        switch (status) {
            case STATUS_NORMAL:
                animateToStatusNormal(before);
                break;
            case STATUS_MESSAGE:
                animateToStatusMessage(before);
                break;
            case STATUS_EXPANDED:
                animateToStatusExpanded(before);
                break;
            default:
                break;
        }
    }

    /**
     * 更新 items-layout 的宽高，并以动画过渡
     */
    public void updateItemsLayout() {
        if (status != STATUS_EXPANDED) {
            return;
        }

        // 更新新的
        itemsLayout.setItems(items);

        // 更新宽高
        final int targetWidth;
        final int targetHeight;
        int count = itemsLayout.getItemCount();
        if (count > ITEMS_PER_ROW) {
            targetWidth = ITEM_WIDTH * ITEMS_PER_ROW;
            int rows = (count % ITEMS_PER_ROW == 0) ? (count / ITEMS_PER_ROW) : (count / ITEMS_PER_ROW + 1);
            targetHeight = ITEM_HEIGHT * rows;
        } else {
            targetWidth = ITEM_WIDTH * count;
            targetHeight = ITEM_HEIGHT;
        }

        ViewGroup.LayoutParams lp = itemsLayout.getLayoutParams();
        if (lp.width == targetWidth && lp.height == targetHeight) {
            return;
        }

        // 需要重新计算
        setDisableMove(true);

        // 当前方向
        final int gravity = resolveGravity(STATUS_EXPANDED);

        // 设置宽高
        lp.width = targetWidth;
        lp.height = targetHeight;

        // 当前宽高
        final ViewGroup.LayoutParams clp = itemsContainer.getLayoutParams();
        final int startWidth = clp.width;
        final int endWidth = targetWidth + ITEM_GAP;
        final int startHeight = clp.height;
        final int endHeight = targetHeight;
        clp.width = startWidth;
        clp.height = startHeight;

        // 动画初始位置
        final float[] startPos = getPositionInContainer();
        final float startX = startPos[0];
        final float endX;
        if (gravity == Gravity.LEFT) {
            endX = Math.max(0.0F, startX);
        } else {
            endX = Math.min(startX, getContainerWidth() - getWidth()) - (endWidth - startWidth);
        }

        if (animator != null) {
            animator.end();
        }
        animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = animation.getAnimatedFraction();
                clp.width = (int) (startWidth + (endWidth - startWidth) * p);
                clp.height = (int) (startHeight + (endHeight - startHeight) * p);
                itemsContainer.requestLayout();

                setPositionInContainer(startX + (endX - startX) * p, startPos[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setPositionInContainer(endX, startPos[1]);
                setDisableMove(false);
                animating = false;
            }
        });
        animating = true;
        animator.start();
    }

    /**
     * 转到 普通状态 - 展示气泡，隐藏气泡以外的东西
     *
     * @param before 转换之前的状态
     */
    private void animateToStatusNormal(int before) {
        if (before == status || status != STATUS_NORMAL) {
            return;
        }

        // 禁用拖拽
        setDisableMove(true);

        // 禁用吸附
        setDisableFacing(true);

        if (animator != null) {
            animator.cancel();
        }

        removeCallbacks(collapseTask);

        // 当前方向
        final int gravity = resolveGravity(before);

        // 气泡相关
        final float ballAlpha = ballLayout.getAlpha();
        ballLayout.setVisibility(View.VISIBLE);
        redDot.setVisibility(MessageCenter.getInstance().getTotalUnreadCount() > 0 ? View.VISIBLE : View.GONE);

        // 展开、折叠按钮相关
        final float expandIconAlpha = expandIcon.getAlpha();
        final float itemsAlpha = itemsContainer.getAlpha();
        final ViewGroup.LayoutParams clp = itemsContainer.getLayoutParams();
        final int startWidth = clp.width;
        final int endWidth = 0;
        final int startHeight = clp.height;
        final int endHeight = ITEM_HEIGHT;

        // 控件相关
        final float startAlpha = getAlpha();
        final float endAlpha = positionSaved ? savedAlpha : 1.0F;
        final float[] startPos = getPositionInContainer();
        final float startX = startPos[0];
        final float endX;
        if (positionSaved) {
            endX = savedX;
        } else {
            if (gravity == Gravity.LEFT) {
                endX = startX;
            } else {
                endX = startX + clp.width;
            }
        }

        animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = animation.getAnimatedFraction();
                ballLayout.setAlpha(ballAlpha + (1.0F - ballAlpha) * p);
                expandIcon.setAlpha(expandIconAlpha + (0.0F - expandIconAlpha) * p);
                itemsContainer.setAlpha(itemsAlpha + (0.0F - itemsAlpha) * p);
                clp.width = (int) (startWidth + (endWidth - startWidth) * p);
                clp.height = (int) (startHeight + (endHeight - startHeight) * p);
                itemsContainer.requestLayout();

                setAlpha(startAlpha + (endAlpha - startAlpha) * p);
                setPositionInContainer(startX + (endX - startX) * p, startPos[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(endAlpha);
                setPositionInContainer(endX, startPos[1]);
                itemsContainer.setVisibility(View.GONE);
                expandIcon.setVisibility(View.GONE);

                refreshUnreadBadge();

                setDisableMove(false);
                setDisableFacing(false);
                animating = false;

                // 开始隐藏
                if (!panelOpen) {
                    postFacing();
                }
            }
        });
        positionSaved = false;
        animating = true;
        animator.start();
    }

    /**
     * 转到 消息状态 - 展示气泡旁边的聊天图标
     *
     * @param before 转换之前的状态
     */
    private void animateToStatusMessage(int before) {
        if (before == status || status != STATUS_MESSAGE) {
            return;
        }

        // 禁用拖拽
        setDisableMove(true);

        // 禁用吸附
        setDisableFacing(true);

        if (animator != null) {
            animator.cancel();
        }

        removeCallbacks(collapseTask);

        // 当前方向
        final int gravity = resolveGravity(before);

        if (gravity == Gravity.LEFT) {
            flexRoot.setFlexDirection(FlexDirection.ROW);
        } else {
            flexRoot.setFlexDirection(FlexDirection.ROW_REVERSE);
        }

        // 气泡相关
        final float ballAlpha = ballLayout.getAlpha();
        ballLayout.setVisibility(View.VISIBLE);
        redDot.setVisibility(View.GONE);

        // 展开、折叠按钮相关
        final float expandIconAlpha = expandIcon.getAlpha();
        final float itemsAlpha = itemsContainer.getAlpha();

        if (gravity == Gravity.LEFT) {
            itemsContainer.setPadding(0, 0, ITEM_GAP, 0);
        } else {
            itemsContainer.setPadding(ITEM_GAP, 0, 0, 0);
        }

        // 聊天图标
        itemsLayout.setItems(buildMessageItems());
        ViewGroup.LayoutParams low = itemsLayout.getLayoutParams();
        final int itemWidth = ITEM_WIDTH;
        final int itemHeight = ITEM_HEIGHT;
        low.width = itemWidth;
        low.height = itemHeight;

        final ViewGroup.LayoutParams clp = itemsContainer.getLayoutParams();
        final int startWidth = clp.width;
        final int endWidth = ITEM_GAP + itemWidth;
        final int startHeight = clp.height;
        final int endHeight = itemHeight;
        clp.width = startWidth;
        clp.height = startHeight;
        itemsContainer.setVisibility(View.VISIBLE);

        refreshUnreadBadge();

        // 控件相关
        final float startAlpha = getAlpha();
        final float endAlpha = 1.0F;
        final float[] startPos = getPositionInContainer();
        final float startX = startPos[0];
        final float endX;
        if (gravity == Gravity.LEFT) {
            endX = Math.max(0.0F, startX);
        } else {
            endX = Math.min(startX, getContainerWidth() - getWidth()) - (endWidth - startWidth);
        }

        animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = animation.getAnimatedFraction();
                ballLayout.setAlpha(ballAlpha + (1.0F - ballAlpha) * p);
                expandIcon.setAlpha(expandIconAlpha + (0.0F - expandIconAlpha) * p);
                itemsContainer.setAlpha(itemsAlpha + (1.0F - itemsAlpha) * p);
                clp.width = (int) (startWidth + (endWidth - startWidth) * p);
                clp.height = (int) (startHeight + (endHeight - startHeight) * p);
                itemsContainer.requestLayout();

                setAlpha(startAlpha + (endAlpha - startAlpha) * p);
                setPositionInContainer(startX + (endX - startX) * p, startPos[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(endAlpha);
                setPositionInContainer(endX, startPos[1]);
                expandIcon.setVisibility(View.GONE);

                setDisableMove(false);
                animating = false;

                // 延时收起
                postDelayed(collapseTask, HIDE_DELAY);
            }
        });
        if (before == STATUS_NORMAL) {
            savedAlpha = startAlpha;
            savedX = startX;
            positionSaved = true;
        }
        animating = true;
        animator.start();
    }

    /**
     * 转到 展开状态 - 展示气泡以外的所有东西
     *
     * @param before 转换之前的状态
     */
    private void animateToStatusExpanded(int before) {
        if (before == status || status != STATUS_EXPANDED) {
            return;
        }

        // 禁用拖拽
        setDisableMove(true);

        // 禁用吸附
        setDisableFacing(true);

        if (animator != null) {
            animator.cancel();
        }

        removeCallbacks(collapseTask);

        // 当前方向
        final int gravity = resolveGravity(before);

        if (gravity == Gravity.LEFT) {
            flexRoot.setFlexDirection(FlexDirection.ROW);
        } else {
            flexRoot.setFlexDirection(FlexDirection.ROW_REVERSE);
        }

        // 气泡相关
        final float ballAlpha = ballLayout.getAlpha();

        // 展开、折叠按钮相关
        final float expandIconAlpha = expandIcon.getAlpha();
        final float itemsAlpha = itemsContainer.getAlpha();

        if (gravity == Gravity.LEFT) {
            expandIcon.setImageResource(R.drawable.cg_float_icon_fold_l);
        } else {
            expandIcon.setImageResource(R.drawable.cg_float_icon_fold_r);
        }
        expandIcon.setVisibility(View.VISIBLE);

        itemsContainer.setAlpha(0.0F);
        if (gravity == Gravity.LEFT) {
            itemsContainer.setPadding(0, 0, ITEM_GAP, 0);
        } else {
            itemsContainer.setPadding(ITEM_GAP, 0, 0, 0);
        }

        // 所有功能
        itemsLayout.setItems(items);
        final int w, h;
        int count = itemsLayout.getItemCount();
        if (count > ITEMS_PER_ROW) {
            w = ITEM_WIDTH * ITEMS_PER_ROW;
            int rows = (count % ITEMS_PER_ROW == 0) ? (count / ITEMS_PER_ROW) : (count / ITEMS_PER_ROW + 1);
            h = ITEM_HEIGHT * rows;
        } else {
            w = ITEM_WIDTH * count;
            h = ITEM_HEIGHT;
        }
        ViewGroup.LayoutParams lp = itemsLayout.getLayoutParams();
        lp.width = w;
        lp.height = h;

        final ViewGroup.LayoutParams clp = itemsContainer.getLayoutParams();
        final int startWidth = clp.width;
        final int endWidth = w + ITEM_GAP;
        final int startHeight = clp.height;
        final int endHeight = h;
        clp.width = startWidth;
        clp.height = startHeight;
        itemsContainer.setVisibility(View.VISIBLE);

        refreshUnreadBadge();

        // 控件相关
        final float startAlpha = getAlpha();
        final float endAlpha = 1.0F;
        final float[] startPos = getPositionInContainer();
        final float startX = startPos[0];
        final float endX;
        if (gravity == Gravity.LEFT) {
            endX = Math.max(0.0F, startX);
        } else {
            endX = Math.min(startX, getContainerWidth() - getWidth()) - (endWidth - startWidth);
        }

        animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = animation.getAnimatedFraction();
                ballLayout.setAlpha(ballAlpha + (0.0F - ballAlpha) * p);
                expandIcon.setAlpha(expandIconAlpha + (1.0F - expandIconAlpha) * p);
                itemsContainer.setAlpha(itemsAlpha + (1.0F - itemsAlpha) * p);
                clp.width = (int) (startWidth + (endWidth - startWidth) * p);
                clp.height = (int) (startHeight + (endHeight - startHeight) * p);
                itemsContainer.requestLayout();

                setAlpha(startAlpha + (endAlpha - startAlpha) * p);
                setPositionInContainer(startX + (endX - startX) * p, startPos[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(endAlpha);
                setPositionInContainer(endX, startPos[1]);
                ballLayout.setVisibility(View.GONE);

                setDisableMove(false);
                animating = false;
            }
        });
        if (before == STATUS_NORMAL) {
            savedAlpha = startAlpha;
            savedX = startX;
            positionSaved = true;
        }
        animating = true;
        animator.start();
    }

    /**
     * 解析当前以及目标方位重力
     *
     * @param status 状态
     * @return 方位重力
     */
    private int resolveGravity(int status) {
        if (status != STATUS_MESSAGE && status != STATUS_EXPANDED) {
            // 值是调用 getFloatGravity 方法的返回值，Gravity.LEFT 或 Gravity.RIGHT
            return getFloatGravity();
        }

        // 根据排列方向判断
        if (flexRoot.getFlexDirection() == FlexDirection.ROW) {
            return Gravity.LEFT;
        } else {
            return Gravity.RIGHT;
        }
    }

    @Override
    public boolean onReceiveMessage(MessageInfo msg) {
        if (msg == null
                || !(msg.getChatType() == ChatType.SINGLE
                || (msg.getChatType() == ChatType.GROUP && groupId == msg.getGroupId() && MessageCenter.isAtMessage(msg)))) {
            return false;
        }
        if (TextUtils.equals(msg.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUid()))) {
            return false;
        }

        if (TextUtils.equals(msg.getDataType(), "custom_welcome")) {
            // 过滤欢迎消息
            return false;
        }

        Object obj = msg.getDataObject();
        if (obj instanceof BaseCustomMessage) {
            if (((BaseCustomMessage) obj).ignoreNotification()) {
                // 需要忽略通知的消息
                return false;
            }
        }

        ConversationInfo currentChat = MessageCenter.getInstance().getConversationStore().getCurrentConversation();
        if (currentChat != null) {
            if (TextUtils.equals(ConversationKeys.messageKey(msg), ConversationKeys.conversationKey(currentChat))) {
                // 处于现在的会话界面，不需要气泡提醒
                return false;
            }
        }

        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_NORMAL) {
                    // 进行消息提醒
                    setStatus(STATUS_MESSAGE);
                } else if (status == STATUS_MESSAGE) {
                    // 重新计时
                    removeCallbacks(collapseTask);
                    postDelayed(collapseTask, HIDE_DELAY);
                }
            }
        });
        return false;
    }

    @Override
    public boolean onPersistMessage(MessageInfo msg) {
        return false;
    }

    @Override
    public void onRecallMessage(int code, MessageInfo msg) {
    }

    @Override
    public void onRecallReferMessage(int code, List<MessageInfo> msgs) {
    }

    @Override
    public void onSendMessage(MessageInfo msg) {
    }

    @Override
    public boolean onReceiveMessageList(List<MessageInfo> msgList) {
        if (msgList != null) {
            for (MessageInfo msg : msgList) {
                onReceiveMessage(msg);
            }
        }
        return false;
    }

    @Override
    public void onPersistMessages(List<MessageInfo> msgList) {
    }

    @Override
    public void onItemClick(GameFloatBallItemLayout.ItemData data) {
        if (data == null || TextUtils.isEmpty(data.title)) {
            return;
        }

        // 点击后先重置悬浮球
        resetStatus();

        // 进行功能操作
        Activity activity;
        switch (data.title) {
            case "聊天":
                ServiceLocator.getCloudGameService().openChat();
                break;
            case "求助":
                ServiceLocator.getHelpService().showSeekHelpDialog(gameId);
                break;
            case "帮玩中":
                // 显示当前帮玩详情
                CloudGameControlManager.INSTANCE.showHelpPlayingDialog();
                break;
            case "连麦中":
                ServiceLocator.getLinemeService().hangUp();
                break;
            case "键盘":
                EventRegistry.getInstance().sendEvent("settingstate_show_keyboard");
                break;
            case "设置":
                EventRegistry.getInstance().sendEvent("settingstate_show_settingdialog");
                break;
            case "修复":
                EventRegistry.getInstance().sendEvent("settingstate_btn_reload_game");
                break;
            case "存档":
                EventRegistry.getInstance().sendEvent("settingstate_btn_game_archive");
                break;
            case "游戏手册":
                CloudGameRuntime runtime = CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime();
                if (runtime != null) {
                    String url = runtime.getManualUrl();
                    if (!TextUtils.isEmpty(url)) {
                        activity = Framework.getInstance().getNavigator().getCurrentActivity();
                        if (activity instanceof HostActivity) {
                            WebDialog dialog = new WebDialog(url);
                            dialog.showNow(((HostActivity) activity).getSupportFragmentManager(), "");
                        }
                    }
                }
                break;
            case "挂起":
                getContext().startActivity(new Intent(getContext(), MainActivity.class));
                break;
            case "退出":
                EventRegistry.getInstance().sendEvent("settingstate_ask_exit_game");
                break;
            default:
                break;
        }

        BizLogBuilder.map("ingame_at_click")
                .putValue("game_id", gameId)
                .putValue("type", data.title)
                .commitAsync();
    }

    private List<GameFloatBallItemLayout.ItemData> buildMessageItems() {
        List<GameFloatBallItemLayout.ItemData> items = new ArrayList<>();
        items.add(new GameFloatBallItemLayout.ItemData("聊天", R.drawable.cg_float_icon_chat));
        return items;
    }

    private List<GameFloatBallItemLayout.ItemData> buildHelpingItems() {
        List<GameFloatBallItemLayout.ItemData> items = new ArrayList<>();
        items.add(assistItem);
        items.add(new GameFloatBallItemLayout.ItemData("聊天", R.drawable.cg_float_icon_chat));
        items.add(new GameFloatBallItemLayout.ItemData("键盘", R.drawable.cg_float_icon_kb));
        items.add(new GameFloatBallItemLayout.ItemData("设置", R.drawable.cg_float_icon_set));
        return items;
    }

    private List<GameFloatBallItemLayout.ItemData> buildHelpItems() {
        List<GameFloatBallItemLayout.ItemData> items = new ArrayList<>();
        items.add(assistItem);
        items.add(new GameFloatBallItemLayout.ItemData("聊天", R.drawable.cg_float_icon_chat));
        items.add(new GameFloatBallItemLayout.ItemData("求助", R.drawable.cg_float_icon_help));
        items.add(new GameFloatBallItemLayout.ItemData("设置", R.drawable.cg_float_icon_set));
        items.add(new GameFloatBallItemLayout.ItemData("修复", R.drawable.cg_float_icon_fix));
        CloudGameRuntime runtime = CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime();
        if (runtime != null) {
            if (!TextUtils.isEmpty(runtime.getManualUrl())) {
                items.add(new GameFloatBallItemLayout.ItemData("游戏手册", R.drawable.cg_float_icon_manual));
            }
        }
        return items;
    }

    private List<GameFloatBallItemLayout.ItemData> buildDefaultItems() {
        List<GameFloatBallItemLayout.ItemData> items = new ArrayList<>();
        items.add(new GameFloatBallItemLayout.ItemData("聊天", R.drawable.cg_float_icon_chat));
        items.add(new GameFloatBallItemLayout.ItemData("键盘", R.drawable.cg_float_icon_kb));
        items.add(new GameFloatBallItemLayout.ItemData("设置", R.drawable.cg_float_icon_set));
        items.add(new GameFloatBallItemLayout.ItemData("修复", R.drawable.cg_float_icon_fix));
        items.add(new GameFloatBallItemLayout.ItemData("存档", R.drawable.cg_float_icon_backup));
        CloudGameRuntime runtime = CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime();
        if (runtime != null) {
            if (!TextUtils.isEmpty(runtime.getManualUrl())) {
                items.add(new GameFloatBallItemLayout.ItemData("游戏手册", R.drawable.cg_float_icon_manual));
            }
        }
        items.add(new GameFloatBallItemLayout.ItemData("挂起", R.drawable.cg_float_icon_hold));
        items.add(new GameFloatBallItemLayout.ItemData("退出", R.drawable.cg_float_icon_exit));
        return items;
    }
}
