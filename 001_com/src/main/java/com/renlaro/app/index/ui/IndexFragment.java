/*
 * Drives the home feed page: a presenter built in onAttach over the HomeDataLoader singleton
 * fetches pages, and its callbacks fill a multi-type RecyclerView, the large community card holder
 * and the card-update cache. A VerticalSlideLayout switches between two pages, and its page
 * callbacks turn video auto-play, the toolbar spacer, the divider and the toolbar background on or
 * off. Foreground and background transitions post idle/active messages to a main-thread Handler
 * that resumes or pauses videos. The toolbar gets a title, optional entrances and a double-tap
 * that scrolls to the top and refreshes.
 */
package com.renlaro.app.index.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.airbnb.lottie.LottieAnimationView;
import com.renlaro.app.businessbase.modelapi.account.bean.OperateAccountConfig;
import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ItemSpace;
import com.renlaro.app.businessbase.ui.toolbar.ItemText;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.index.model.entity.BannerData;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.index.model.entity.LiveCardItem;
import com.renlaro.app.index.ui.view.VerticalSlideLayout;
import com.renlaro.app.index.ui.viewholder.BannerViewHolder;
import com.renlaro.app.index.ui.viewholder.CommunityCardViewHolder;
import com.renlaro.app.index.ui.viewholder.CommunityLargeCardViewHolder;
import com.renlaro.app.index.ui.viewholder.GameCardViewHolder;
import com.renlaro.app.index.ui.viewholder.LiveCardViewHolder;
import com.renlaro.app.index.video.VideoAutoPlayManager;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.CardItemUpdateModel;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.HomeDataLoader;
import com.renlaro.app.libraries.channel.IndexPresenter;
import com.renlaro.app.libraries.channel.NoticeBadgeCounter;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TiltView;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.RefreshHandler;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.hradapter.model.TypedItem;

public class IndexFragment extends TemplateListFragment implements IndexListCallback, VerticalSlideLayout.PageScrollListener, NoticeBadgeCounter.BadgeCountListener {
    /**
     * Notification name registered in onContentViewCreated and removed in onDestroy; onNotify
     * reacts to it by clearing the slide layout's page-ready listener.
     */
    public static final String TAB_RECLICK_EVENT = "INDEX_FRAGMENT_TAB_RECLICK";

    /**
     * Tilt effect over the dynamic background view, started in onForeground and stopped in
     * onBackground, so onContentViewCreated must run before either.
     */
    private TiltView dynamicBgHelper;
    private VerticalSlideLayout slideLayout;
    private CommunityLargeCardViewHolder largeCardHolder;
    private VideoAutoPlayManager videoPlayer;
    /**
     * Main-looper handler whose message codes are stateIdle and stateActive; created in onCreate,
     * before any lifecycle method that posts to it.
     */
    private Handler messageHandler;

    IndexPresenter presenter;
    /**
     * Handler message codes: stateIdle (0) means resume auto-play and stateActive (1) means pause
     * every video; being final ints with initializers they are constants and can serve as switch
     * labels.
     */
    private final int stateIdle = 0;
    private final int stateActive = 1;
    private View dynamicBgView;
    /**
     * Set only when the toolbar inflates the notice item, so badge updates that arrive earlier are
     * ignored by the null check.
     */
    private TextView noticeBadge;

    @Override
    public void showResult(List<TypedItem> o) {
        appendItems(o);
    }

    @Override
    protected PagedDataSource createModel() {
        return HomeDataLoader.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cg_fragment_layout_indexpage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches check videoPlayer because it is only created in initRecyclerView, and a
        // message may be handled before that or after teardown.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case stateIdle:
                        if (videoPlayer != null) {
                            videoPlayer.autoPlay();
                        }
                        break;

                    case stateActive:
                        if (videoPlayer != null) {
                            videoPlayer.pauseAll();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.createContentView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        addListener(TAB_RECLICK_EVENT, this);
        dynamicBgView = findView(R.id.dynamic_bg_iv);
        // Only a Lottie view gets looping and hardware acceleration; any other view type is passed
        // to TiltView unchanged.
        if (dynamicBgView instanceof LottieAnimationView) {
            ((LottieAnimationView) dynamicBgView).loop(true);
            ((LottieAnimationView) dynamicBgView).useHardwareAcceleration(true);
        }
        dynamicBgHelper = new TiltView(getContext(), dynamicBgView);

        slideLayout = (VerticalSlideLayout) findViewById(R.id.vertical_slide);
        slideLayout.setOnShowPageListener(this);
        largeCardHolder = new CommunityLargeCardViewHolder(findViewById(R.id.community_largecard_layout));
        // The large card's "more" action flips the slide layout to its other page.
        largeCardHolder.setMoreClickListener(view -> collapseSlide(view));
    }

    private void collapseSlide(View view) {
        slideLayout.switchPage();
    }

    @Override
    protected void onToolbarReady() {
        ItemText itemText = new ItemText(getContext(), "首页");
        itemText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        itemText.setPadding(DensityUtil.dip2px(getContext(), 20), 0, 0, 0);
        itemText.setTextSize(20);
        itemText.setTextColor(getResources().getColor(R.color.color_accent));
        toolbar.addItem(itemText)
            .addItem(new ItemSpace(getContext()));

        OperateAccountConfig config =
            ConfigManager.getInstance().get("smurf_enable", OperateAccountConfig.class);
        // The operator-account entrance appears only when the "smurf_enable" config exists and its
        // showEntrance flag is set; a missing config hides it.
        if (config != null && config.showEntrance) {
            ItemIcon operateAccountEntrance = new ItemIcon(getContext(), R.drawable.cg_bar_operate_account_entrance,
                view -> onEntranceClick(view));
            toolbar.addItem(operateAccountEntrance);
        }

        toolbar
            .addItem(new ToolbarItem() {
                @Override
                public View getView() {
                    // Inflated with the toolbar as parent but not attached, so the toolbar can add
                    // it with the layout params from getBarLayoutParam.
                    View bar = LayoutInflater.from(getContext()).inflate(R.layout.cg_index_nav_notice_icon, toolbar, false);
                    noticeBadge = bar.findViewById(R.id.v_badge);
                    bar.findViewById(R.id.btn_icon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigation.dispatch(PageType.imFollowMomentsPage.createAction()
                                .setResultListener(new IResultListener() {
                                    @Override
                                    public void onResult(Bundle result) {

                                    }
                                }));
                            BizLogBuilder.map("top_notice_click").putValue("column", "top")
                                .commitAsync();
                        }
                    });

                    return bar;
                }

                @Override
                public LinearLayout.LayoutParams getBarLayoutParam() {
                    return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void setTransparent(float progress) {

                }
            })
            .addItem(new ItemIcon(getContext(), R.drawable.cg_nav_home_area_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceLocator.getRoomService().enterOrCreateRoom();
                    BizLogBuilder.map("top_room_click").putValue("column", "top").commitAsync();
                }
            }))
            .addItem(new ItemIcon(getContext(), R.drawable.cg_nav_home_search_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.jumpToRoute(PageType.searchPage);
                    BizLogBuilder.map("top_search").putValue("column", "top").commitAsync();
                }
            }));
        // set the double tap to scroll top
        AtomicInteger clickStatus = new AtomicInteger();
        Runnable resetClickRunable = () -> resetClickCount(clickStatus);
        // The counter and reset runnable are captured per toolbar setup, so every tap on the
        // toolbar goes through handleDoubleClick with the same shared state.
        toolbar.setOnClickListener(v -> handleDoubleClick(clickStatus, resetClickRunable, v));
    }

    private static void onEntranceClick(View view) {
        if (ServiceLocator.getAccountService().isLogin()) {
            PageType.switchAccountListPage.jump();
        } else {
            ToastUtils.showAppShortToast("请先登录你的账号，再查看小号列表");
        }
    }

    private static void resetClickCount(AtomicInteger clickStatus) {
        clickStatus.set(0);
    }

    /**
     * A first tap sets the counter to 1 and posts a reset 200 ms later; a second tap before the
     * reset fires sees 1, scrolls to position 0, starts an auto refresh and cancels the pending
     * reset. Example: taps 150 ms apart trigger the action, while taps 250 ms apart each count as
     * a first tap.
     */
    private void handleDoubleClick(AtomicInteger clickStatus, Runnable resetClickRunable, View v) {
        if (clickStatus.get() == 1) {
            // 触发双击触发事件
            clickStatus.set(0);
            recyclerView.scrollToPosition(0);
            if (ptrFrameLayout != null) {
                ptrFrameLayout.autoRefresh();
            }
            toolbar.removeCallbacks(resetClickRunable);
        } else {
            toolbar.postDelayed(resetClickRunable, 200);
            clickStatus.set(1);
        }

    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        ViewGroup.LayoutParams layoutParams = ptrFrameLayout.getHeaderView().getLayoutParams();
        // Header height is 1.5 times the 85dp keep-offset plus the toolbar spacer; if 85dp gives
        // 255 px and the spacer is 0, the height is (int) 382.5 = 382 px while the loading offset
        // stays 255 px.
        layoutParams.height = (int) (1.5 * DensityUtil.dip2px(getContext(), 85) + toolbar.getSpaceHeight());
        ptrFrameLayout.setOffsetToKeepHeaderWhileLoading(DensityUtil.dip2px(getContext(), 85) + toolbar.getSpaceHeight());
        ptrFrameLayout.setResistance(1.2f);
        ptrFrameLayout.setPinContent(true);
        ptrFrameLayout.setPtrHandler(new RefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A user pull is a head refresh that was triggered, so loadPage logs it and clears
                // the cached card updates.
                loadPage(true, true);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        MultiTypeHolderFactory factory =
            new MultiTypeHolderFactory(IndexFragment::resolveCardType);
        // Each view type number matches a value returned by resolveCardType: 1 game, 2 live, 3
        // banner, 4 community. Live cards also get a callback that swaps a finished live card for
        // a game card.
        factory.register(2, LiveCardViewHolder.LAYOUT_RES,
            LiveCardViewHolder.class, (LiveCardViewHolder.LiveOverListener<LiveCardItem>) this::replaceLiveCard);
        factory.register(1, GameCardViewHolder.layoutId, GameCardViewHolder.class);
        factory.register(4, CommunityCardViewHolder.LAYOUT_ID,
            CommunityCardViewHolder.class);
        factory.register(3, BannerViewHolder.LAYOUT_ID,
            BannerViewHolder.class);
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList<>(), factory);
        recyclerView.setAdapter(listHelper);
        loadMoreView = LoadMoreView.createWithTips(listHelper, () -> reloadFeed());

        videoPlayer = new VideoAutoPlayManager(recyclerView);
    }

    /**
     * Picks a view type from the wrapped entry: an IndexItem supplies its own card type, a
     * BannerData is always 3 and any other entry yields 0.
     */
    private static int resolveCardType(List list, int position) {
        if (((TypedItem) list.get(position)).getEntry() instanceof IndexItem) {
            return ((IndexItem) ((TypedItem) list.get(position)).getEntry()).getCardType();
        } else if (((TypedItem) list.get(position)).getEntry() instanceof BannerData) {
            return 3;
        }
        return 0;
    }

    /**
     * Ignores positions outside the current list, otherwise removes the live card and inserts its
     * game-card form at the same index, keeping the list length unchanged.
     */
    private void replaceLiveCard(int postion, LiveCardItem entry) {
        if (postion >= 0 && listHelper.getModel().size() > postion) {
            listHelper.removeItemAt(postion);
            listHelper.insertItem(TypedItem.wrap(entry.convToGameCardItem()), postion);
            // Calls pauseVideo after 500 ms, and that method restarts auto-play rather than
            // pausing.
            AppTaskExecutor.postDelayed(500, IndexFragment.this::pauseVideo);
        }
    }

    private void pauseVideo() {
        videoPlayer.autoPlay();
    }

    /**
     * Retry path of the load-more footer: shows the loading footer and requests the next page,
     * which loadPage logs as "index_more".
     */
    private void reloadFeed() {
        showLoadingMore();
        loadPage(false, false);
    }

    @Override
    protected void loadData() {
        showLoading();
        // Head refresh without the trigger flag, so the first load neither logs "index_refresh"
        // nor clears cached card updates.
        loadPage(true, false);
        BizLogBuilder.map("app_index_load_start").commitAsync();
        // A non -1 value marks a first load still being timed; the success or failure callback
        // logs it once and resets it to -1.
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * headRefresh picks a first-page reload or the next page. The trigger flag matters only for
     * head refreshes and marks a user pull, which also clears CardItemUpdateModel's cards. The
     * presenter must already be attached by onAttach.
     */
    @Override
    public void loadPage(boolean headRefresh, boolean headRefreshTrigger) {
        if (headRefresh) {
            if (headRefreshTrigger) {
                BizLogBuilder.map("index_refresh").commitAsync();
                CardItemUpdateModel.getInstance().clearCards();
            }
        } else {
            BizLogBuilder.map("index_more").commitAsync();
        }
        presenter.loadHomeData(headRefresh);
    }

    @Override
    public void onRefreshFailed(String errorCode, String msg) {
        if (ptrFrameLayout != null) {
            ptrFrameLayout.refreshComplete(false, false);
            // After a failed pull refresh the layout is moved to its second page, the same page a
            // successful updateResult lands on.
            slideLayout.slideToSecondPage();
        }
        if (loadStartTime != -1) {
            BizLogBuilder.map("app_index_load_fail").putValue("code", errorCode).putValue("message", msg)
                .commitAsync();
            loadStartTime = -1;
        }
        showError();
    }

    @Override
    public void onLoadMoreFailed(String errorCode, String msg) {
        showLoadFailed();
    }

    @Override
    public void showEmpty() {
        showNoMore();
    }

    /**
     * A non-empty result feeds the large card holder and the card-update cache; the slide layout
     * fades to alpha 0, then after 320 ms fades back to 1 over 280 ms.
     */
    @Override
    public void onItemsLoaded(List<TypedItem> items) {
        if (items == null || items.size() == 0) {
            showEmptyView();
        } else {
            if (loadStartTime != -1) {
                BizLogBuilder.map("app_index_load_success").putValue("duration",
                    System.currentTimeMillis() - loadStartTime).commitAsync();
                loadStartTime = -1;
            }

            largeCardHolder.bindData(items);
            CardItemUpdateModel.getInstance().appendVisibleItems(items);

            slideLayout.animate().alpha(0).start();
            AppTaskExecutor.postDelayed(320, IndexFragment.this::fadeInSlide);

            showContent();
        }
    }

    private void fadeInSlide() {
        slideLayout.animate().alpha(1).setDuration(280).start();
    }

    @Override
    public void updateResult(List<TypedItem> items) {
        if (items == null || items.size() == 0) {
            showEmptyView();
        } else {
            if (ptrFrameLayout != null) {
                ptrFrameLayout.refreshComplete(false, true);
                slideLayout.slideToSecondPage();
            }
            CardItemUpdateModel.getInstance().appendVisibleItems(items);
            listHelper.setData((Collection) items);
            resetLoadMore();
        }
    }

    /**
     * An empty page means no more data and shows the no-more footer; otherwise the footer resets
     * before the new items are cached and appended.
     */
    public void appendItems(List<TypedItem> data) {
        if (data == null || data.size() == 0) {
            showEmpty();
        } else {
            resetLoadMore();
            CardItemUpdateModel.getInstance().appendVisibleItems(data);
            listHelper.addAllItems((Collection) data);
        }
    }

    @Override
    public void onFirstPageScrolled(float percent) {
    }

    @Override
    public void onSecondPageShow() {
        // Auto-play is switched off at once, but the pause of running videos is delayed 500 ms
        // through pauseAllVideos.
        videoPlayer.setAutoPlayEnabled(false);
        largeCardHolder.setTitle("下滑查看更多游戏", false);

        findViewById(R.id.tool_bar_space).setVisibility(View.GONE);
        AppTaskExecutor.postDelayed(500, IndexFragment.this::pauseAllVideos);
        findViewById(R.id.divider_toolbar).setVisibility(View.GONE);
        // Clearing the background also stops onSecondPageScrolled from fading it until
        // onFirstPageShow sets a colour again.
        toolbar.setBackground(null);

        BizLogBuilder.map("indexmodule_change").putValue("type", 0).commitAsync();
    }

    private void pauseAllVideos() {
        videoPlayer.pauseAll();
    }

    @Override
    public void onFirstPageShow() {
        videoPlayer.setAutoPlayEnabled(true);
        largeCardHolder.setTitle("上滑返回游戏社群专题", true);
        // The spacer is resized to the toolbar's current height before it becomes visible, so
        // first-page content starts below the toolbar.
        findViewById(R.id.tool_bar_space).getLayoutParams().height = toolbar.getHeight();
        findViewById(R.id.tool_bar_space).requestLayout();
        findViewById(R.id.tool_bar_space).setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_bg));
        findViewById(R.id.divider_toolbar).setVisibility(View.VISIBLE);
        videoPlayer.autoPlay();

        BizLogBuilder.map("indexmodule_change").putValue("type", 1).commitAsync();
    }

    @Override
    public void onSecondPageScrolled(float percent) {
        if (toolbar.getBackground() != null) {
            // Fades the background as the second page scrolls in: percent 0.25 gives alpha
            // (int)(255 × 0.75) = 191, and percent 1 gives 0.
            toolbar.getBackground().setAlpha((int) (255 * (1 - percent)));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built on attach so loadPage can reach it; getOrCreateModel supplies the data source, and
        // onDetach detaches the view again.
        presenter = new IndexPresenter(getOrCreateModel());
        presenter.attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.detachView();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        dynamicBgHelper.startTilt();
        if (videoPlayer != null) {
            videoPlayer.setAutoPlayEnabled(true);
            // Auto-play resumes only when the second page is showing; a pending delayed pause from
            // onBackground is cancelled first so it can't stop the videos just resumed.
            if (slideLayout.isSecondPageShown()) {
                if (messageHandler.hasMessages(stateActive)) {
                    messageHandler.removeMessages(stateActive);
                }
                messageHandler.sendEmptyMessage(stateIdle);
            }
        }
        largeCardHolder.resume();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        dynamicBgHelper.stopTilt();
        if (videoPlayer != null) {
            videoPlayer.setAutoPlayEnabled(false);
            videoPlayer.pauseAll();
            // Cancels a pending resume and queues a pause 800 ms later; videos are already paused
            // directly above, so the delayed message repeats that pause.
            if (messageHandler.hasMessages(stateIdle)) {
                messageHandler.removeMessages(stateIdle);
            }
            messageHandler.sendEmptyMessageDelayed(stateActive, 800);
        }
        largeCardHolder.pause();
    }

    /**
     * Start time of the first load in milliseconds, or -1 when no first-load timing is pending.
     */
    long loadStartTime = -1;

    @Override
    public String getPageName() {
        return "index";
    }

    @Override
    public void onBadgeCountChanged(int count) {
        if (noticeBadge != null) {
            // Any positive count shows the badge dot; zero or a negative count hides it.
            noticeBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeListener(TAB_RECLICK_EVENT, this);
        if (videoPlayer != null) {
            // Pauses all videos through the handler, so the pause runs on the main looper after
            // destruction.
            messageHandler.sendEmptyMessage(stateActive);
        }
        CardItemUpdateModel.getInstance().destroy();
    }

    @Override
    public void onNotify(FrameworkNotification msg) {
        super.onNotify(msg);
        if (IndexFragment.TAB_RECLICK_EVENT.equals(msg.name)) {
            // A repeated tap on this tab clears the slide layout's page-ready listener.
            slideLayout.setOnPageReadyListener(null);
        }
    }
}
