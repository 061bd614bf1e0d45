/*
 * Runs the entry page of a social group: it reads the group detail, group model and a hide-top
 * flag from the page extras, builds a toolbar, a banner background, a small horizontal menu and a
 * collapsible menu panel, and embeds a group-chat fragment that the IM detail provider delivers
 * later. Whether the panel is open is held in menuExpanded, and toggleMenu and setMenuExpanded
 * change it by running animateMenu, which interpolates panel height, background height and several
 * alphas. The heights that animation needs are measured once by a global-layout listener. In
 * landscape the menu, toolbar and background views are hidden and their setup returns early. Back
 * presses collapse the menu before the chat fragment sees them.
 */
package com.renlaro.app.socialgroup.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.AdsManager;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.container.SizeLimitLinearLayout;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageLongPressMenuItem;
import com.renlaro.app.model.socialgroup.MsgInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.ads.ui.AdsServingView;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.SocialStatHelper;
import com.renlaro.app.socialgroup.dialog.StartGameDialog;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialMenuItem;
import com.renlaro.app.socialgroup.view.SocialMenuPanelView;
import com.renlaro.app.socialgroup.view.SocialToolbar;
import com.renlaro.app.socialgroup.viewholder.SimpleMenuViewHolder;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.ContentMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 社群入口的首页
 */
public class ChannelMainFragment extends BaseBizRootViewFragment {

    /**
     * Returned by getPageName.
     */
    private static final String pageName = "social_group_main";

    /**
     * Read from the extras in onCreate; the setup methods dereference it without a null check,
     * while toggleMenu and the user-click listener test it for null first.
     */
    private SocialDetail socialDetail;
    private SocialGroupModel groupModel;
    /**
     * The chat fragment last placed into social_container; interceptBackPress offers it the back
     * press only after the menu is collapsed.
     */
    private BaseFragment childFragment;
    /**
     * Set by the toolbar back button so that interceptBackPress goes straight to the base class
     * instead of collapsing the menu first.
     */
    private boolean exiting;
    private View socialContainer;
    private View tvNotMember;

    // 动画相关
    private View menuMask;
    private View btnClose;
    private View btnOpen;
    private View bgContainer;
    private View bgMask;
    private View closeMask;
    private LinearLayout smallMenuContainer;
    private SizeLimitLinearLayout menuContainer;
    private ImageLoadView bgImage;
    private SocialMenuPanelView menuDetailPanel;
    private RecyclerView menuList;
    private SocialToolbar toolbar;
    /**
     * True from animator start to end; toggleMenu ignores taps while it is set, but
     * setMenuExpanded does not check it.
     */
    private boolean animating = false;
    /**
     * Starts true because the panel is laid out open; toggleMenu, setMenuExpanded and the hide-top
     * path change it.
     */
    private boolean menuExpanded = true;
    /**
     * Measured height of menuContainer, 0 until the layout listener has run; the posted hide-top
     * collapse is skipped while it is 0.
     */
    private int menuHeight;
    /**
     * menuHeight plus toolbar height minus 19dp, e.g. 600 + 150 - 57 = 693 px at density 3.
     */
    private int expandedHeight;
    /**
     * Status bar height plus 48dp, e.g. 72 + 144 = 216 px at density 3; the banner shrinks to this
     * when collapsed.
     */
    private int collapsedHeight;
    /**
     * When true the page opens with the menu collapsed.
     */
    private boolean hideTop = false;
    /**
     * Captured once in onCreate from the current configuration.
     */
    private boolean landscape = false;
    /**
     * Bound lazily when a collapse animation ends and unbound in onDestroyView.
     */
    private AdsServingView opServingView;

    //接收页面参数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group detail and model arrive as parcelables under "socialGroup" and
        // "socialGroupModel".
        socialDetail = (SocialDetail) BundleUtils.getParcelable(getExtras(), "socialGroup");
        groupModel = (SocialGroupModel) BundleUtils.getParcelable(getExtras(), "socialGroupModel");
        hideTop = BundleUtils.getBoolean(getExtras(), "socialGroupHideTop");

        // Without a context, landscape stays false and the portrait layout is used.
        if (getContext() != null) {
            // The orientation is read here, once, and every setup method then branches on this
            // flag.
            landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both keys arrive in onNotify; onDestroyView unregisters them.
        EventRegistry.getInstance().registerForKey("social_group_member_status_change", this);
        EventRegistry.getInstance().registerForKey("notification_group_chat_at_one_user", this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SocialStatHelper.createStatEvent("association_module_show", socialDetail).commitAsync();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops member-status and @-user events from reaching views that are
        // being torn down.
        EventRegistry.getInstance().unregister(this);
        // Stays null if no collapse animation has finished yet, or in landscape.
        if (opServingView != null) {
            opServingView.unbindServingPoint();
        }
        super.onDestroyView();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_group_main, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // setupToolbar and setupBackground must run before initMenuPanel, because its layout
        // listener reads toolbar.getHeight() and writes bgContainer's height.
        setupToolbar();
        setupBackground();
        setupSmallMenu();
        initMenuPanel();
        setupMenuItems();
        // Starting collapsed is posted so it runs after the current layout pass; the guard skips
        // it if the fragment was detached meanwhile, if the menu is already collapsed, or if the
        // menu is not measured yet, in which case the layout listener collapses it once measured.
        // In landscape the menu views are hidden, so nothing is animated.
        if (hideTop && !landscape) {
            AppTaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || getActivity() == null || menuHeight <= 0 || !menuExpanded) {
                        return;
                    }
                    setMenuExpanded(false);
                }
            });
        }

        socialContainer = findViewById(R.id.social_container);

        // In portrait the chat is pushed down by status bar plus 93dp, e.g. 72 + 279 = 351 px at
        // density 3, to sit below the toolbar and small menu.
        if (!landscape) {
            ((ViewGroup.MarginLayoutParams) socialContainer.getLayoutParams()).topMargin =
                DensityUtil.getStatusBarHeight() + DensityUtil.dp2px(getContext(), 93);
        }

        tvNotMember = findViewById(R.id.tv_not_member);
        tvNotMember.setOnClickListener(this);
        // Initial visibility from the detail; onNotify updates it when membership changes.
        tvNotMember.setVisibility(socialDetail.isMember() ? View.GONE : View.VISIBLE);
    }

    /**
     * All four background views are hidden in landscape, but the banner image is still requested.
     */
    private void setupBackground() {
        bgContainer = findViewById(R.id.iv_menu_bg_container);
        bgContainer.setVisibility(landscape ? View.GONE : View.VISIBLE);
        closeMask = findViewById(R.id.btn_close_mask);
        closeMask.setVisibility(landscape ? View.GONE : View.VISIBLE);
        bgImage = (ImageLoadView)findViewById(R.id.iv_menu_bg);
        bgImage.setVisibility(landscape ? View.GONE : View.VISIBLE);
        ImageLoadHelper.loadImage(bgImage, socialDetail.getSocialBanner());
        bgMask = findViewById(R.id.iv_menu_bg_mask);
        bgMask.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    private void setupToolbar() {
        // 初始化工具栏
        toolbar = (SocialToolbar) findViewById(R.id.tool_bar);
        toolbar.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (landscape) {
            return;
        }

        // 设置相关数据
        toolbar.bindDetail(socialDetail);
        // Only portrait gets a listener, because the method returns early in landscape.
        toolbar.setActionListener(new SocialToolbar.ToolbarListener() {
            @Override
            public void onSettingClick() {
                // 发送点击通知
                EventRegistry.getInstance().sendEvent("toggle_setting");
            }

            @Override
            public void onStartGameClick() {
                // A group with no linked game gets a toast instead of the start-game dialog.
                if (socialDetail.gameInfo != null) {
                    new StartGameDialog(getContext(), socialDetail.gameInfo).show();
                    BizLogBuilder.map("association_game_create")
                        .putValue("game_id", socialDetail.getGameId()).commitAsync();
                } else {
                    ToastUtils.showAppShortToast("未关联游戏，无法启动。");
                }
            }

            @Override
            public void onSocialDetailClick() {
                // 跳转到游戏详情
                Navigation.navigate(socialDetail.buildGameDetailsUrl(), (Bundle) null);
            }

            @Override
            public void onBackClick() {
                // 返回上一页
                exiting = true;
                Navigation.goBack();
            }
        });
    }

    /**
     * The null check makes the binding happen only once per fragment; it runs at the end of each
     * collapse animation.
     */
    private void initOpView() {
        if (opServingView == null) {
            opServingView = (AdsServingView) findViewById(R.id.social_op_view);
            // The serving point comes from the detail and admin status is pushed right after
            // binding.
            opServingView.bindServingPoint(socialDetail.getServingPointInfo());

            // 绑定状态。
            opServingView.setAdminStatus(socialDetail.isAdmin());
        }
    }

    /**
     * Builds the long-press items, the forward menu and the avatar-click listener; they are only
     * captured here and reach the chat when the provider calls onLoadFragment, which packs them
     * into the child's extras.
     */
    private void setupMenuItems() {
        // 构建聊天的长按菜单
        final List<MessageLongPressMenuItem> list = new ArrayList<>();

        // 超级管理员可以设置社群的运营位推广。
        if (socialDetail.isSuperAdmin()) {
            // 第一个是社群运营位
            MessageLongPressMenuItem longPressMenuItem = new MessageLongPressMenuItem();
            // Without super-admin rights this item is never added and the long-press list stays
            // empty.
            longPressMenuItem.title = "社群运营位";
            longPressMenuItem.drawableId = R.drawable.cg_im_longpre_run;
            longPressMenuItem.statName = "sg_op_pos";
            longPressMenuItem.callback = new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    // 拿到点击菜单的事件。
                    long messageId = BundleUtils.getLong(bundle, "message_id");
                    MessageInfo messageInfo = (MessageInfo) BundleUtils.getParcelable(bundle, "message_info");

                    // 看是否有业务 Id 情况，有业务 Id 用业务 Id，否则使用传递过来的 messageId。
                    MsgInfo msgInfo = null;
                    // Only content-card messages carry a nested business id; e.g. a plain message
                    // with id 42 falls through and becomes MsgInfo(3, "42").
                    if (TextUtils.equals(messageInfo.getDataType(), "custom_content_card")) {
                        ContentMessageData data = (ContentMessageData) messageInfo.getDataObject();

                        if (data != null && data.content != null && data.content.content != null) {
                            msgInfo = new MsgInfo(3, data.content.content.getMessageId());
                        }
                    }

                    if (msgInfo == null) {
                        msgInfo = new MsgInfo(3, String.valueOf(messageId));
                    }

                    // Success logs the operation and shows a toast; failure shows the text
                    // ChannelKeyParser.rewriteKey builds from the code and message.
                    AdsManager.getInstance()
                        .publishAd(socialDetail.getServingPointInfo(), msgInfo,
                            new DataResultCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject data) {

                                    BizLogBuilder.map("association_mes_operate_suc")
                                        .putValue("status", "sq")
                                        .putValue("type", "lt")
                                        .putValue("game_id", socialDetail.getGameId())
                                        .putValue("condition", "sg_op_pos")
                                        .commitAsync();

                                    ToastUtils.showAppShortToast("设置成功");
                                }

                                @Override
                                public void onFailure(String code, String message) {
                                    ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(code, message));
                                }
                            });
                    return;
                }
            };

            list.add(longPressMenuItem);
        }

        // Shared by the forward callback and the chat bundle, so both report the same game id,
        // status and type.
        final Bundle statInfo = new BundleBuilder().putLong("game_id", socialDetail.getGameId())
            .putString("status", "sq").putString("type", "lt").getBundle();

        //转发按钮
        final MessageForwardMenu forwardMenu = new MessageForwardMenu();

        // Each converted channel item runs this listener; the main channel id and stat info are
        // added only when group info exists, then the forward page is opened with the bundle.
        forwardMenu.mMenuItems = SocialChannel.convert(socialDetail.socialChannelInfo, new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                if (socialDetail.socialGroupInfo != null) {
                    bundle.putLong("socialChannelId", socialDetail.socialGroupInfo.mainChannelId);
                    bundle.putBundle("statInfo", statInfo);
                }
                // 通过 PageType 跳转到频道转发页面
                Navigation.dispatch(PageType.contentChannelForwardPage.createActionWithParams(bundle));
            }
        });

        // Appended after the converted channel items, so it is the last forward option.
        forwardMenu.mMenuItems.add(socialDetail.buildForwardItem());

        //点击用户头像的动作
        final IResultListener userClickListener = new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                if (socialDetail == null) {
                    // 已经被销毁
                    return;
                }
                // Without group info there is no main channel id to pass, so the dialog is not
                // shown.
                if (socialDetail.socialGroupInfo == null) {
                    return;
                }
                long userId = BundleUtils.getLong(bundle, "userId");
                // Opens the member-info dialog for the tapped userId within this group, its IM
                // group, and the current user's role.
                SocialGroupManager.getInstance().showAssociationUserInfoDialog(true,
                    true,
                    socialDetail.getGameId(),
                    socialDetail.socialGroupInfo.mainChannelId,
                    socialDetail.getImGroupId(),
                    socialDetail.getUserRole(),
                    "social_group",
                    userId,
                    socialDetail.getSocialGroupId(),
                    groupModel);
            }
        };

        // 加载聊天界面并放入容器
        ServiceLocator.getImDetailProvider().registerGroupChatListener(new PageListener() {
            @Override
            public void onLoadFragment(BaseFragment fragment) {
                // The provider may answer after this page left its activity; committing a
                // transaction then would fail, so the fragment is dropped.
                if (!isAdded() || getActivity() == null) {
                    // 已经被销毁
                    return;
                }
                // 塞进去配置参数
                Bundle bundle = new BundleBuilder().putBoolean("fullscreen", true)
                    .putString("imGroupId", String.valueOf(socialDetail.getImGroupId()))
                    .putInt("userRole", socialDetail.getUserRole())
                    .putInt("imSpeakStatus", socialDetail.getSpeakStatus())
                    .putLong("imSpeakBanLeftTime", socialDetail.getSpeakLeftTime())
                    .putParcelableArrayList("imLongPressMenuItemList", (ArrayList)list)
                    .putParcelable("imForwardMenu", forwardMenu)
                    .putBoolean("imIsNewGroupMember", socialDetail.currentUserInfo.isFirstEnter())
                    .putParcelable("imUserClick", userClickListener)
                    .putString("page_name", "social_group_main")
                    .putBundle("statInfo", statInfo)
                    .putString("statPrefix", "association_")
                    .putBoolean("shrink_mode", landscape)
                    .putBoolean("disable_toolbar", true)
                    .putBoolean("isTransparent", landscape)
                    .getBundle();
                fragment.setExtras(bundle);
                // commitAllowingStateLoss lets the replace go through even if the activity has
                // already saved its state.
                getChildFragmentManager().beginTransaction().replace(R.id.social_container, fragment).commitAllowingStateLoss();

                // Kept so interceptBackPress can forward back presses to the chat.
                childFragment = fragment;
            }
        });
    }

    /**
     * The small menu is the collapsed-state counterpart of the panel and fades in as the panel
     * closes.
     */
    private void setupSmallMenu() {
        smallMenuContainer = (LinearLayout)findViewById(R.id.small_menu_container);
        smallMenuContainer.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (landscape) {
            return;
        }
        ((ViewGroup.MarginLayoutParams) smallMenuContainer.getLayoutParams()).topMargin =
            DensityUtil.getStatusBarHeight() + DensityUtil.dp2px(getContext(), 48);
        // Starts invisible because the panel starts open; animateMenu sets its alpha to 1 - value.
        smallMenuContainer.setAlpha(0);
        List<SocialMenuItem> menuItems = SocialMenuItem.createMenuItems(socialDetail);
        menuList = (RecyclerView) findViewById(R.id.menu_list);

        MultiTypeHolderFactory<SocialMenuItem> factory = new MultiTypeHolderFactory<>();
        factory.register(0, SimpleMenuViewHolder.LAYOUT_ID, SimpleMenuViewHolder.class,
            new ServiceResultCallback<SocialMenuItem>() {
                @Override
                public void onSuccess(SocialMenuItem data) {
                    // Taps are ignored while the panel is open, since the small menu is
                    // transparent then.
                    if (menuExpanded) {
                        return;
                    }

                    // 通过 url 跳转
                    Navigation.navigate(data.jumpUrl, (Bundle) null);
                    // Only the item titled "详情" logs an extra click event.
                    if ("详情".equals(data.title)) {
                        BizLogBuilder.map("asstitle_ch_all")
                            .putValue("game_id", socialDetail.getGameId()).commitAsync();
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });

        menuList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        menuList.addItemDecoration(
            new DividerItemDecoration(DensityUtil.dp2px(getContext(), 14), false, false));
        // Items come from SocialMenuItem.createMenuItems and all use view type 0.
        ReplyAdapter adapter = new ReplyAdapter<>(getContext(), menuItems, factory);
        menuList.setAdapter(adapter);
    }

    /**
     * In landscape the panel is hidden and no listeners are set, so menuMask, btnClose and btnOpen
     * stay null.
     */
    private void initMenuPanel() {
        menuDetailPanel = (SocialMenuPanelView) findViewById(R.id.menu_detail);
        menuContainer = (SizeLimitLinearLayout) findViewById(R.id.menu_container);
        menuContainer.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (landscape) {
            return;
        }
        menuDetailPanel.bind(socialDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        // Caps the panel at 70% of the screen, e.g. 1400 px on a 2000 px screen.
        int maxHeight = (int)(DensityUtil.getScreenHeight() * 0.7);
        menuContainer.setMaxHeight(maxHeight);
        menuContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before both views have a height are ignored, leaving every height
                // at 0.
                if (menuContainer.getHeight() <= 0 || toolbar.getHeight() <= 0) {
                    return;
                }
                menuHeight = menuContainer.getHeight();
                // The 19dp is subtracted from the sum of panel and toolbar heights to get the
                // expanded banner height.
                expandedHeight = menuHeight + toolbar.getHeight() - DensityUtil.dp2px(getContext(), 19);
                bgContainer.getLayoutParams().height = expandedHeight;
                collapsedHeight = DensityUtil.getStatusBarHeight() + DensityUtil.dp2px(getContext(), 48);
                // Removing the listener fixes the heights at their first measured values.
                menuContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Covers the case where the posted hide-top collapse ran before the panel was
                // measured and returned early.
                if (hideTop && menuExpanded) {
                    setMenuExpanded(false);
                }
            }
        });
        menuMask = findViewById(R.id.menu_mask);
        menuMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the panel is open, a touch down on the mask closes it and every event is
                // consumed; when closed, events pass through to the chat below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!menuExpanded) {
                        // 把事件进行往下传递
                        return false;
                    }
                    toggleMenu();
                }
                // 拦截
                return true;
            }
        });
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        // The delegate rect starts from the button's current hit rect, is stretched left to x = 0
        // and raised by 50 px.
        Rect touchRect = new Rect();
        btnClose.getHitRect(touchRect);
        touchRect.left = 0;
        touchRect.top -= 50;
        TouchDelegate delegate = new TouchDelegate(touchRect, btnClose);
        btnClose.setTouchDelegate(delegate);

        btnOpen = findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both buttons toggle the same state, so whichever is visible closes or opens the panel.
        if (v == btnClose || v == btnOpen) {
            toggleMenu();
        } else if (v == tvNotMember) {
            // A non-member tapping the notice gets the join dialog for this group.
            groupModel.showNotMemberDialog(socialDetail.getSocialGroupId(), null);
        }
    }

    @Override
    public void onNotify(FrameworkNotification notice) {
        super.onNotify(notice);
        // Events for other groups are ignored; only a matching socialGroupId updates the notice.
        if ("social_group_member_status_change".equals(notice.name)
            && socialDetail != null) {
            long socialGroupId = BundleUtils.getLong(notice.data, "socialGroupId");
            if (socialDetail.getSocialGroupId() == socialGroupId) {
                boolean isMember = BundleUtils.getBoolean(notice.data, "socialMember");
                tvNotMember.setVisibility(isMember ? View.GONE : View.VISIBLE);
            }
        } else if ("notification_group_chat_at_one_user".equals(notice.name)) {
            // Being @-mentioned in the chat collapses the panel through setMenuExpanded, which
            // does not check animating.
            setMenuExpanded(false);
        }
    }

    /**
     * Flips the state before logging, so the event name reflects the new state, then animates to
     * it; taps during an animation or with no detail do nothing.
     */
    private void toggleMenu() {
        if (animating || socialDetail == null) {
            return;
        }
        menuExpanded = !menuExpanded;

        BizLogBuilder.map(menuExpanded ? "asstitle_module_all" : "association_chat_show")
            .putValue("game_id", socialDetail.getGameId())
            .putValue("status", "sq").commitAsync();

        animateMenu(menuExpanded);
    }

    /**
     * Sets the state and always animates, even if it already had that value.
     */
    private void setMenuExpanded(boolean menuExpanded) {
        this.menuExpanded = menuExpanded;
        animateMenu(this.menuExpanded);
    }

    private void animateMenu(boolean expand) {
        // 1 means open and 0 closed; expanding runs 0 to 1 and collapsing runs 1 to 0 over 240 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(expand ? 0f : 1f, expand ? 1f : 0f);
        animator.setDuration(240);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // btnClose is only assigned in portrait, so in landscape every update stops here.
                if (btnClose == null) {
                    // 视图已经销毁
                    return;
                }

                float value = (float)animation.getAnimatedValue();

                // Panel height scales with the value; banner height goes from collapsed to
                // expanded, e.g. at 0.5 with 693 and 216 it is 693 - 477 * 0.5, giving 454.
                menuContainer.getLayoutParams()
                    .height = (int)(menuHeight * value);
                bgContainer.getLayoutParams()
                    .height = (int)(expandedHeight - (expandedHeight - collapsedHeight) * (1f - value));
                bgImage.setAlpha(value);
                toolbar.setRatio(value);
                btnClose.setAlpha(value);
                closeMask.setAlpha(value);
                // The small menu fades opposite to the panel, so only one is visible at each end.
                smallMenuContainer.setAlpha(1f - value);
                bgMask.setAlpha(value);
                // Changing layout-param heights has no visible effect until a layout is requested.
                menuContainer.requestLayout();
                menuMask.setAlpha(value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Checks the field, not the animation direction, so the ad view is bound after
                // each finished collapse.
                if (menuExpanded == false) {
                    initOpView();
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean interceptBackPress() {
        // After the toolbar back button, back presses are not intercepted here.
        if (exiting) {
            return super.interceptBackPress();
        }
        // An open menu takes the first back press and closes.
        if (menuExpanded) {
            toggleMenu();
            return true;
        }
        // Only with the menu closed does the chat fragment get a chance to consume the press.
        if (childFragment != null && childFragment.interceptBackPress()) {
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }
}
