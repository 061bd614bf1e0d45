/*
 * Builds the screen where a user picks where to forward a chat message or a content card: group
 * rows come from a forward menu passed in the extras, and friend rows are paged in through a
 * FriendListPager. The list always goes group title, group rows, an optional show-more row, friend
 * title, then friend rows, and each row wraps a ForwardItem whose viewType picks its view holder.
 * A tap sends to one target, while multi-select mode gathers the selected rows from groupItems and
 * friendItems. Group targets are checked for membership and joined over HTTP before a confirmation
 * dialog appears, and confirming sends one message per target, plus any typed text, through
 * MessageCenter. Each step also writes stat events named with the optional prefix.
 */
package com.renlaro.app.im.forward;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.hradapter.model.ObservableList;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageForwardingData;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ItemText;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.R;
import com.renlaro.app.im.forward.viewHolder.IMForwardShowMoreViewHolder;
import com.renlaro.app.im.forward.viewHolder.IMGroupForwardFriendViewHolder;
import com.renlaro.app.im.forward.viewHolder.IMGroupForwardGroupViewHolder;
import com.renlaro.app.im.forward.viewHolder.IMGroupForwardTitleViewHolder;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.im.friend.model.FriendListPager;
import com.renlaro.app.im.group.GroupMemberValidator;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ForwardItem;
import com.renlaro.app.libraries.channel.ForwardDialog;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.ThrowableUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.ContentMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息转发界面
 */

public class IMGroupForwardFragment extends TemplateListFragment {
    private static final String TAG = "IMGroupForwardFragment";

    /**
     * 只显示6个群
     */
    private final int maxVisibleGroups = 6;

    /**
     * 转发群项
     */
    private final List<ForwardItem> groupItems = new ArrayList<>();
    /**
     * 我的好友
     */
    private final List<ForwardItem> friendItems = new ArrayList<>();

    /**
     * 转发菜单
     */
    private MessageForwardMenu forwardMenu;
    /**
     * 转发消息
     */
    private MessageInfo forwardMessage;
    /**
     * 消息ID列表
     */
    private ArrayList<String> messageIds;
    /**
     * 要转发的内容
     */
    private ContentMessageContent contentMessage;

    /**
     * 统计附加字段
     */
    private Bundle statInfo;
    /**
     * 是否多选
     */
    private boolean multiSelectMode;
    /**
     * 多选父布局
     */
    private View multiSelectLayout;
    /**
     * 多选按钮
     */
    private TextView multiSelectButton;

    /**
     * 统计前缀
     */
    private String statPrefix;

    /**
     * The loaders cast getOrCreateModel() to FriendListPager, so this must keep returning that
     * type.
     */
    @Override
    protected PagedDataSource createModel() {
        return createFriendLoader();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_layout_group_forward_list;
    }

    /**
     * 创建好友列表加载器
     */
    protected FriendListPager createFriendLoader() {
        return new FriendListPager(0);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        // Items are added in order back icon, title, multi-select button, which gives their
        // left-to-right position on the bar.
        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, v -> onBackClicked(v)));
        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View titleView = LayoutInflater.from(getContext()).inflate(R.layout.im_layout_message_toolbar_title, toolbar, false);
                TextView tvTitle = titleView.findViewById(R.id.tv_title);
                tvTitle.setText("选择转发对象");
                return titleView;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                // Zero width with weight 1 lets the title take all bar space left between the back
                // icon and the 90dp multi-select button.
                return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }

            @Override
            public void setTransparent(float transparent) {

            }
        });

        // The ItemText is stored in a TextView field and cast back when added, so ItemText is a
        // TextView subclass.
        multiSelectButton = new ItemText(getContext(), "多选", v -> onMultiSelectClicked(v)) {
            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 90), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        };
        multiSelectButton.setTextColor(getResources().getColor(R.color.color_main_blue));
        multiSelectButton.setPadding(0, 0, DensityUtil.dpToPx(getContext(), 16), 0);
        multiSelectButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        toolbar.addItem((ItemText) multiSelectButton);
    }

    private void onBackClicked(View view) {
        handleBackPress();
    }

    private void onMultiSelectClicked(View view) {
        // Either toggle direction sets selected to false on every row, so entering or leaving the
        // mode drops all earlier choices; new rows read multiSelectMode when created.
        multiSelectMode = !multiSelectMode;
        multiSelectButton.setText(multiSelectMode ? "取消多选" : "多选");
        multiSelectLayout.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        ObservableList model = listHelper.getModel();
        if (model != null && model.size() > 0) {
            int size = model.size();
            for (int i = 0; i < size; i++) {
                // The cast assumes every model entry is a TypedEntry wrapping a ForwardItem, which
                // holds because rebuildList and appendFriends only add such wrappers; title and
                // show-more rows get the flags too.
                ForwardItem item = (ForwardItem) ((TypedEntry) model.get(i)).getEntry();
                item.selectable = multiSelectMode;
                item.selected = false;
            }
            model.notifyChanged();
        }
    }


    /**
     * 初始化头部
     */
    private void initHeader() {
        // The layout may lack this header, and then no header listeners are set.
        View headerView = findView(R.id.fl_top_header);
        if (headerView == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Pushes the header down by the status bar height so it does not draw under the status
        // bar.
        layoutParams.topMargin = DensityUtil.getStatusBarHeight();
        headerView.setLayoutParams(layoutParams);
        headerView.findViewById(R.id.iv_back).setOnClickListener(v -> onHeaderBackClicked(v));

        TextView multiOptionButton = (TextView) headerView.findViewById(R.id.tv_multi_option_button);
        // Does the same toggle as onMultiSelectClicked, but relabels this header button instead of
        // the toolbar button; the shared multiSelectMode flag drives both.
        multiOptionButton.setOnClickListener(v -> {
            multiSelectMode = !multiSelectMode;
            multiOptionButton.setText(multiSelectMode ? "取消多选" : "多选");
            multiSelectLayout.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
            ObservableList model = listHelper.getModel();
            if (model != null && model.size() > 0) {
                int size = model.size();
                for (int i = 0; i < size; i++) {
                    ForwardItem item = (ForwardItem) ((TypedEntry) model.get(i)).getEntry();
                    item.selectable = multiSelectMode;
                    item.selected = false;
                }
                model.notifyChanged();
            }
        });
    }

    private void onHeaderBackClicked(View view) {
        handleBackPress();
    }

    @Override
    protected void initStateView() {
        super.initStateView();
        // Both retry and the empty-view button restart from the first friend page behind the
        // loading view.
        stateView.setOnErrorToRetryClickListener(v -> onRetryClicked(v));
        stateView.setOnEmptyViewBtnClickListener(v -> onEmptyButtonClicked(v));
    }

    private void onRetryClicked(View view) {
        showLoading();
        loadFriends();
    }

    private void onEmptyButtonClicked(View view) {
        showLoading();
        loadFriends();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the notifyChanged calls from the selection toggle redraw rows
        // without animation.
        recyclerView.setItemAnimator(null);
        // The factory picks a holder through getItemType, which reads the viewType stored in each
        // ForwardItem. The three clickable holders get listeners that route taps back into this
        // fragment.
        MultiTypeHolderFactory factory = new MultiTypeHolderFactory(IMGroupForwardFragment::getItemType);
        factory.register(IMGroupForwardTitleViewHolder.getViewType(), IMGroupForwardTitleViewHolder.layoutRes, IMGroupForwardTitleViewHolder.class);
        factory.register(IMGroupForwardGroupViewHolder.getViewType(), IMGroupForwardGroupViewHolder.layoutRes, IMGroupForwardGroupViewHolder.class,
                (IMGroupForwardGroupViewHolder.GroupItemSelectedListener) this::onGroupItemClicked);
        factory.register(IMGroupForwardFriendViewHolder.getViewType(), IMGroupForwardFriendViewHolder.layoutRes, IMGroupForwardFriendViewHolder.class,
                (IMGroupForwardFriendViewHolder.ForwardItemSelectedListener) this::onFriendItemClicked);
        factory.register(IMForwardShowMoreViewHolder.getViewType(), IMForwardShowMoreViewHolder.layoutRes, IMForwardShowMoreViewHolder.class,
                (IMForwardShowMoreViewHolder.ShowMoreListener) this::onShowMoreClicked);
        listHelper = new ReplyAdapter<>(getContext(), factory);
        TextView tvFooter = new TextView(getContext());
        tvFooter.setHeight(DensityUtil.dpToPx(getContext(), 44));
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setText("再有趣的灵魂也是有底线的(*ﾉωﾉ)");
        tvFooter.setTextColor(getResources().getColor(R.color.color_accent_alpha_3));
        tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        listHelper.addFooterView(tvFooter);
        // The load-more view calls loadNextPage when the list reaches its end; subclasses turn
        // this off through isLoadMoreEnabled.
        if (isLoadMoreEnabled()) {
            loadMoreView = LoadMoreView.createWithTips(listHelper, this::loadNextPage);
        }

        recyclerView.setAdapter(listHelper);
    }

    private static int getItemType(List list, int position) {
        // Each entry must be a TypedItem wrapping a ForwardItem; the TypedItem.wrapWithType and
        // wrapListWithType calls produce exactly this.
        return ((ForwardItem) ((TypedItem) list.get(position)).getEntry()).viewType;
    }

    private void onGroupItemClicked(ForwardItem item) {
        forwardToGroup(item);
    }

    private void onFriendItemClicked(ForwardItem item) {
        forwardToFriend(item);
    }

    private void onShowMoreClicked(ForwardItem item) {
        // Rebuilds with every group shown; rows already in groupItems are kept and only the rest
        // of the menu is appended.
        rebuildList(true);
    }

    private void loadNextPage() {
        loadMoreFriends();
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // initHeader runs first so the header toggles exist before any data loads.
        initHeader();
        forwardMenu = (MessageForwardMenu) BundleUtils.getParcelable(getExtras(), "group_forward_chan_list");
        forwardMessage = (MessageInfo) BundleUtils.getParcelable(getExtras(), "msg");
        // Must come after forwardMessage is read, since message IDs come only from it.
        loadMessageIds();
        contentMessage = (ContentMessageContent) BundleUtils.getParcelable(getExtras(), "content");
        // At least one source is required; with both absent the screen closes before any list is
        // loaded.
        if (forwardMessage == null && contentMessage == null) {
            ToastUtils.showAppShortToast("必须传入转发消息或者转发内容");
            handleBackPress();
            return;
        }

        // 对于特殊的transfer card消息，需要过滤掉没有/不支持的群
        if (forwardMessage != null && forwardMenu != null && forwardMessage.getDataType().equals("custom_content_card")) {
            MessageForwardMenu sourceMenu = forwardMenu;
            MessageForwardMenu targetMenu = new MessageForwardMenu();
            targetMenu.title = sourceMenu.title;
            targetMenu.mMenuItems = new ArrayList<>();
            for (MessageForwardMenuItem item : sourceMenu.mMenuItems) {
                if (item.groupId > 0) {
                    targetMenu.mMenuItems.add(item);
                }
            }
            forwardMenu = targetMenu;
        }

        statInfo = BundleUtils.getBundle(getExtras(), "statInfo");
        statPrefix = BundleUtils.getString(getExtras(), "statPrefix");
        // Both multi-select toggles show or hide this layout, and its forward button sends
        // everything selected.
        multiSelectLayout = findView(R.id.fl_multi_select_option);
        findView(R.id.tv_multi_forward_button).setOnClickListener(v -> onForwardButtonClicked(v));
        showLoading();
        loadFriends();
    }

    private void onForwardButtonClicked(View view) {
        forwardSelected();
    }



    /**
     * 收集待转发的消息ID
     */
    private void loadMessageIds() {
        // Without a forward message, messageIds stays null and only content forwarding applies.
        if (forwardMessage == null) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        // A message with no ID of its own yields IDs only when it is a merged "forwarding"
        // message; any other type gives an empty list.
        if (TextUtils.isEmpty(forwardMessage.getMessageId())) {
            if ("forwarding".equals(forwardMessage.getDataType())) {
                //是否包含合并转发
                MessageForwardingData tempData = (MessageForwardingData) forwardMessage.getDataObject();
                if (tempData != null && tempData.list != null) {
                    for (MessageInfo messageInfo : tempData.list) {
                        if (!TextUtils.isEmpty(messageInfo.getMessageId())) {
                            // Entries in state 4 or 1 are left out. Example: children with IDs a
                            // (state 2), b (state 1) and an empty ID give the list [a].
                            if (messageInfo.getState() != 4 && messageInfo.getState() != 1) {
                                ids.add(messageInfo.getMessageId());
                            }
                        }
                    }
                }
            }
        } else {
            // The same state rule applies to a single message: its ID is taken only when its state
            // is neither 4 nor 1.
            if (forwardMessage.getState() != 4 && forwardMessage.getState() != 1) {
                ids.add(forwardMessage.getMessageId());
            }
        }
        messageIds = ids;
    }

    /**
     * 加载好友列表
     */
    protected void loadFriends() {
        ((FriendListPager) getOrCreateModel()).loadFirstPage(true, new PagedCallback<List<IMFriend>, Void>() {
            @Override
            public void onSuccess(List<IMFriend> data, Void state) {
                // Callbacks can arrive after the fragment is detached, so results are dropped when
                // it is no longer added.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Passes notifyView=false because rebuildList, called next, re-adds the groups and
                // every friend row itself.
                friendItems.clear();
                appendFriends(data, false);
                rebuildList(false);
                showContent();
                // The pager's hasNext decides whether the list keeps its load-more state or resets
                // it.
                if (((FriendListPager) getOrCreateModel()).hasNext()) {
                    showLoadingMore();
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("IMFriendMyFriendFragment refresh onFailure " + errorCode + " " + errorMessage);
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // When friends fail to load but groups exist, the list still shows the groups and
                // any friend rows kept from an earlier load; the error view appears only when
                // there is nothing to show.
                if (hasForwardMenuItems()) {
                    rebuildList(false);
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * 是否存在转发项
     * true: 存在群项
     * false: 不存在群项
     */
    private boolean hasForwardMenuItems() {
        // An empty item list counts the same as having no menu.
        return forwardMenu != null && !CollectionUtils.isCollectionEmpty(forwardMenu.mMenuItems);
    }

    /**
     * 加载更多好友列表
     */
    protected void loadMoreFriends() {
        ((FriendListPager) getOrCreateModel()).loadNextPage(new PagedCallback<List<IMFriend>, Void>() {
            @Override
            public void onSuccess(List<IMFriend> data, Void state) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Next-page friends are appended straight to the adapter without a rebuild, which
                // works because the friend rows are always the last section.
                appendFriends(data, true);
                if (((FriendListPager) getOrCreateModel()).hasNext()) {
                    showLoadingMore();
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("SysMessageListFragment loadNext onFailure " + errorCode + " " + errorMessage);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Only the load-more footer shows the failure; rows already loaded stay.
                showLoadFailed();
            }
        });
    }

    /**
     * 重建显示列表
     *
     * @param showAll true: 显示全部群, false: 加载6项
     */
    private void rebuildList(boolean showAll) {
        // Clears only the adapter, not groupItems or friendItems, which are re-added below.
        listHelper.clearItems();
        boolean hasContent = false;
        if (hasForwardMenuItems()) {
            hasContent = true;
            // 标题
            ForwardItem titleItem = new ForwardItem(IMGroupForwardTitleViewHolder.getViewType());
            titleItem.title = forwardMenu.title;
            if (TextUtils.isEmpty(titleItem.title)) {
                titleItem.title = "社群频道";
            }
            titleItem.subTitle = "（该操作无法选择内容频道）";
            listHelper.addItem(TypedItem.wrapWithType(titleItem, IMGroupForwardTitleViewHolder.getViewType()));

            // 群项
            boolean hasMore = false;
            // The loop starts past the rows already built. With 10 menu items, the first call
            // builds 6 rows and stops at i=6 with hasMore set; a showAll call then builds rows 6
            // to 9, 10 in total; a later non-showAll rebuild starts at 10, builds nothing and
            // shows all 10 with no show-more row. With exactly 6 items the loop ends without a
            // check, so hasMore stays false.
            for (int i = groupItems.size(); i < forwardMenu.mMenuItems.size(); i++) {
                MessageForwardMenuItem item = forwardMenu.mMenuItems.get(i);
                if (!showAll && groupItems.size() >= maxVisibleGroups) {
                    //大于最大显示的群数量
                    hasMore = true;
                    break;
                }
                ForwardItem groupItem = new ForwardItem(IMGroupForwardGroupViewHolder.getViewType());
                groupItem.menuItem = item;
                groupItem.selectable = multiSelectMode;
                groupItems.add(groupItem);
            }
            // All group rows built so far are shown, even when more than six exist from an earlier
            // showAll.
            listHelper.addAllItems(TypedItem.wrapListWithType(groupItems, IMGroupForwardGroupViewHolder.getViewType()));
            if (hasMore) {
                listHelper.addItem(TypedItem.wrapWithType(new ForwardItem(IMForwardShowMoreViewHolder.getViewType()), IMForwardShowMoreViewHolder.getViewType()));
            }
        }
        if (!CollectionUtils.isCollectionEmpty(friendItems)) {
            hasContent = true;
            // 好友标题
            ForwardItem titleItem = new ForwardItem(IMGroupForwardTitleViewHolder.getViewType());
            titleItem.title = "我的好友";
            // The 24dp top margin sets the friend section apart from the group rows above it.
            titleItem.marginTop = DensityUtil.dpToPx(getContext(), 24);
            listHelper.addItem(TypedItem.wrapWithType(titleItem, IMGroupForwardTitleViewHolder.getViewType()));
            // 好友项
            listHelper.addAllItems(TypedItem.wrapListWithType(friendItems, IMGroupForwardFriendViewHolder.getViewType()));
        }

        // The empty view appears only when there are no menu items and no friends.
        if (!hasContent) {
            showEmptyView();
        } else {
            showContent();
        }
    }

    /**
     * 追加好友
     *
     * @param friends    好友
     * @param notifyView true: 通知视图
     */
    private void appendFriends(List<IMFriend> friends, boolean notifyView) {
        // A null page is ignored. New rows copy the current multiSelectMode so they match rows
        // already shown.
        if (friends != null) {
            List<ForwardItem> friendListItems = new ArrayList<>();
            for (IMFriend f : friends) {
                ForwardItem friendItem = new ForwardItem(IMGroupForwardFriendViewHolder.getViewType());
                friendItem.friend = f;
                friendItem.selectable = multiSelectMode;
                friendListItems.add(friendItem);
            }
            friendItems.addAll(friendListItems);
            if (notifyView) {
                listHelper.addAllItems(TypedItem.wrapListWithType(friendListItems, IMGroupForwardFriendViewHolder.getViewType()));
            }
        }
    }

    /**
     * 转发到群
     *
     * @param item 群项
     */
    private void forwardToGroup(ForwardItem item) {
        MessageForwardMenuItem menuItem = item.menuItem;
        if (menuItem == null) {
            return;
        }
        // A positive groupId, or no result callback, takes the group path: stat "lt", join the
        // group, then open the confirmation dialog. Otherwise the item is a content channel and a
        // Bundle goes to its result callback.
        if (menuItem.groupId > 0 || menuItem.resultCallback == null) {
            // 非内容频道
            statOperate(menuItem.bizId, "lt");
            List<Long> groupIds = new ArrayList<>();
            groupIds.add(menuItem.groupId);
            ArrayList<Parcelable> items = new ArrayList<>();
            items.add(menuItem);
            joinGroupsThen(groupIds, () -> finishForwardToGroups(items));
        } else {
            // The screen is closed before the bundle is built, so the toast below appears after
            // the screen has already been dismissed.
            handleBackPress();
            BundleBuilder bundleBuilder = new BundleBuilder();
            if (this.forwardMessage != null) {
                if (messageIds == null || messageIds.size() <= 0) {
                    ToastUtils.showAppShortToast("消息未发送，无法转发到内容频道");
                    return;
                }
                bundleBuilder.putStringArrayList("message_ids", messageIds);
            } else if (contentMessage != null){
                bundleBuilder.putParcelable("content", contentMessage);
            }

            statOperate(menuItem.bizId, "nr");
            // The result bundle holds the menu item under "forward_item", plus either
            // "message_ids" or "content".
            Bundle bundle = bundleBuilder.putParcelable("forward_item", menuItem).getBundle();
            menuItem.resultCallback.onResult(bundle);
        }
    }

    private void finishForwardToGroups(ArrayList<Parcelable> groups) {
        // Opens the confirmation dialog, then closes this screen.
        sendForwardItems(groups);
        handleBackPress();
    }

    private void forwardToFriend(ForwardItem item) {
        IMFriend f = item.friend;
        if (f == null) {
            return;
        }
        // Friend operations are logged with the user ID and an empty k2, while group ones use
        // "lt".
        statOperate(f.userId, "");
        ArrayList<Parcelable> friends = new ArrayList<>();
        friends.add(f);
        sendForwardItems(friends);
        handleBackPress();
    }

    /**
     * 转发已选中的项
     */
    private void forwardSelected() {
        // 社群项
        List<ForwardItem> groups = new ArrayList<>();
        // 好友项
        List<ForwardItem> friends = new ArrayList<>();
        // Reads selection from the backing lists, not the adapter; every built group row is in the
        // adapter, so the two match.
        for (ForwardItem item : groupItems) {
            if (item.selected) {
                groups.add(item);
            }
        }
        for (ForwardItem item : friendItems) {
            if (item.selected) {
                friends.add(item);
            }
        }
        if (groups.size() <= 0 && friends.size() <= 0) {
            ToastUtils.showAppShortToast("请选择转发对象");
            return;
        }

        // Groups come first in the target order, then friends. With two groups and one friend
        // selected, two group IDs go to joinGroupsThen; with only friends selected, the list is
        // empty and the dialog opens at once.
        List<Long> joinGroupIds = new ArrayList<>();
        ArrayList<Parcelable> forwardItems = new ArrayList<>();
        for (ForwardItem item : groups) {
            if (item != null && item.menuItem != null) {
                forwardItems.add(item.menuItem);
                joinGroupIds.add(item.menuItem.groupId);
                statOperate(item.menuItem.bizId, "lt");
            }
        }
        for (ForwardItem item : friends) {
            if (item != null && item.friend != null) {
                forwardItems.add(item.friend);
                statOperate(item.friend.userId, "");
            }
        }
        joinGroupsThen(joinGroupIds, () -> finishForwardSelected(forwardItems));
    }

    private void finishForwardSelected(ArrayList<Parcelable> items) {
        sendForwardItems(items);
        handleBackPress();
    }

    /**
     * 发送转发的条目
     *
     * @param items 群/好友
     */
    private void sendForwardItems(ArrayList<Parcelable> items) {
        // This message is only a template; sendForwardMessages copies its data type and data into
        // one message per target.
        MessageInfo info = new MessageInfo();
        if (forwardMessage != null) {
            // 如果是转发的消息
            info.setData(forwardMessage.getData());
            info.setChatType(forwardMessage.getChatType());
            info.setDataType(forwardMessage.getDataType());
        } else if (contentMessage != null && contentMessage.content != null) {
            // 如果是转发的内容
            ContentMessageData contentMessageData = new ContentMessageData();
            contentMessageData.content = contentMessage;
            MessageInfo messageInfo = contentMessage.content;

            // Content is sent as a JSON-wrapped custom_content_card whose chat type comes from the
            // content's inner message; if that inner message is null, no dialog is shown.
            info.setData(JsonUtils.toJson(contentMessageData));
            info.setChatType(messageInfo.getChatType());
            info.setDataType("custom_content_card");
        } else {
            return;
        }

        showForwardDialog(info, items);
    }



    /**
     * 弹出转发确认对话框
     *
     * @param info  消息
     * @param items 目标
     */
    protected void showForwardDialog(MessageInfo info, List<? extends Parcelable> items) {
        ForwardDialog dialog = new ForwardDialog(getContext());
        // The dialog shows the message and targets, and the confirm listener sends to each of
        // them.
        dialog.setContent(info)
              .setTargets(items)
              .setConfirmListener((v -> onForwardConfirmed(dialog, info, items, v)))
              .show();
    }

    private void onForwardConfirmed(ForwardDialog dialog, MessageInfo info, List items, View v) {
        sendForwardMessages(dialog, info, items);
    }

    /**
     * 发送转发的消息
     *
     * @param dialog 对话框
     * @param info   消息
     * @param items  接收者
     */
    private void sendForwardMessages(ForwardDialog dialog, MessageInfo info, List<? extends Parcelable> items) {
        // A friend is addressed as type 1 by userId, and a menu item as type 2 by groupId. Any
        // other Parcelable keeps type 1 with an empty ID.
        for (Parcelable target : items) {
            String id = "";
            int messageType = 1;
            if (target instanceof IMFriend) {
                id = String.valueOf(((IMFriend) target).userId);
            } else if (target instanceof MessageForwardMenuItem) {
                id = String.valueOf(((MessageForwardMenuItem) target).groupId);
                messageType = 2;
            }
            // 数据载体
            MessageInfo sendInfo = new MessageInfo();
            sendInfo.setTargetId(messageType, id);
            sendInfo.setDataType(info.getDataType());
            sendInfo.setData(info.getData());
            sendMessage(sendInfo, null, new MessageStatusListener() {
                @Override
                public void onMessageSent(@NonNull MessageInfo messageInfo) {
                    // Logs a per-target success stat once the main message is sent.
                    statForward("mes_operate_suc", target);
                }

                @Override
                public void onMessageFailed(@NonNull MessageInfo messageInfo, int i, @NonNull String s) {

                }
            });
            // Typed dialog text goes to each target as its own "text" message after the main one,
            // with no status listener.
            if (dialog.getInputText().length() > 0) {
                MessageTextData textData = new MessageTextData();
                textData.content = dialog.getInputText();
                MessageInfo textInfo = new MessageInfo();
                textInfo.setDataType("text");
                textInfo.setData(JsonUtils.toJson(textData));
                textInfo.setTargetId(messageType, id);
                sendMessage(textInfo, null, null);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param info     消息
     * @param handler  消息发送处理
     * @param listener 消息状态监听器
     */
    protected void sendMessage(MessageInfo info, MessageSendHandler handler, final MessageStatusListener listener) {
        LogFacade.debugObject("IMGroupForwardFragment send type:" + info.getDataType() + " data:" + info.getData());
        // Every successful send shows its own toast, so forwarding to three targets with typed
        // text can show six toasts. The caller's listener is called after the toast.
        MessageCenter.getInstance().sendMessageWithCallback(info, "forward", null, new MessageStatusListener() {
            @Override
            public void onMessageSent(@NonNull MessageInfo messageInfo) {
                LogFacade.debugObject("IMMessageListFragment sendMessage success");
                ToastUtils.showAppShortToast("消息转发成功");
                if (listener != null) {
                    listener.onMessageSent(messageInfo);
                }
                // The send-success stat records the sent data type as its condition.
                BizLogBuilder.map(statEventName("mes_suc"))
                             .addBundle(getStatInfo())
                             .putValue("condition", messageInfo.getDataType())
                             .commitAsync();
                try {
                    // The sent data is parsed as MessageData to find a source. A parse failure is
                    // logged and does not reach the caller or stop the success path.
                    MessageData messageData = JsonUtils.fromJson(messageInfo.getData(), MessageData.class);
                    if (messageData != null && messageData.source != null) {
                        BizLogBuilder.map(statEventName("mes_operate_suc"))
                                .addBundle(getStatInfo())
                                .putValue("condition", "reply")
                                .putValue("k1", messageData.source.getAppUid())
                                .commitAsync();
                    }
                } catch (Exception e) {
                    LogFacade.warnObject(ThrowableUtils.getRootCause(e));
                }

            }

            @Override
            public void onMessageFailed(@NonNull MessageInfo messageInfo, int errorCode, String errorMsg) {
                LogFacade.warnObject("IMMessageListFragment sendMessage failed , " + errorCode + " " + errorMsg);
                // Failures are only logged here and passed to the caller's listener when one was
                // given.
                if (listener != null) {
                    listener.onMessageFailed(messageInfo, errorCode, errorMsg);
                }
            }
        }, handler);
    }

    /**
     * 转发统计
     *
     * @param action 动作
     * @param item   项
     */
    protected void statForward(String action, Parcelable item) {
        // Friends report their userId as k1 with an empty k2; groups report bizId with k2 "lt";
        // any other type logs both as empty strings.
        String k1 = "";
        String k2 = "";
        if (item instanceof IMFriend) {
            k1 = "" + ((IMFriend) item).userId;
        } else if (item instanceof MessageForwardMenuItem) {
            k1 = "" + ((MessageForwardMenuItem) item).bizId;
            k2 = "lt";
        }
        BizLogBuilder.map(statEventName(action))
                     .addBundle(getStatInfo())
                     .putValue("condition", "forward")
                     .putValue("k1", k1)
                     .putValue("k2", k2)
                     .commitAsync();
    }

    /**
     * 校验群后加入群，完成后执行回调
     *
     * @param groupIds 群Id
     * @param runnable completed listener
     */
    private void joinGroupsThen(List<Long> groupIds, Runnable runnable) {
        // With no groups to join, the callback runs at once on the calling thread, so friend-only
        // forwards skip all network calls.
        if (groupIds == null || groupIds.size() <= 0) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // The current account UID is sent as a string. On success, joinGroups runs whatever the
        // result holds; on failure the callback does nothing, so the forward ends there and no
        // dialog opens.
        GroupMemberValidator.validateGroupMembers(ServiceLocator.getAccountService().getUid() + "",
                                                  groupIds,
                                                  new DataResultCallback<GroupMemberValidator.MemberCheckResult>() {
                                                      @Override
                                                      public void onSuccess(GroupMemberValidator.MemberCheckResult data) {
                                                          joinGroups(groupIds, () -> runIfNotNull(runnable));
                                                      }

                                                      private void runIfNotNull(Runnable runnable) {
                                                          if (runnable != null) {
                                                              runnable.run();
                                                          }
                                                      }

                                                      @Override
                                                      public void onFailure(String errorCode, String errorMessage) {

                                                      }
                                                  });
    }

    /**
     * 作为群成员加群
     *
     * @param groupIds 群
     */
    private void joinGroups(List<Long> groupIds, Runnable runnable) {
        // Sends the whole groupId list in one request to the non-core host.
        HttpClient.create().setHost(ChannelHost.NON_CORE).put("groupIds", groupIds).setApi("/client/1/im.group.join").execute(new DataResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse data) {
                // The raw response comes here, failed or not (an NetResponse callback is not
                // parsed). The next step is posted through AppTaskExecutor, not run on the callback
                // thread.
                AppTaskExecutor.post(() -> runIfSuccess(data, runnable));
            }

            private void runIfSuccess(NetResponse data, Runnable runnable) {
                // The next step runs only when the response reports success; otherwise its error
                // message, if any, is shown as a toast.
                if (data.isSuccess()) {
                    runnable.run();
                } else {
                    NetResponse.NetError error = data.getError();
                    if (error != null) {
                        ToastUtils.showAppShortToast(error.message);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // A transport-level failure shows a toast built by ChannelKeyParser from the error
                // code and message, and the next step never runs.
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                LogFacade.debugObject("IMMessageList loadFollowInfo onFailure " + errorCode + " " + errorMessage);
            }
        });
    }

    /**
     * 生成事件名称
     *
     * @param eventName 事件名称
     */
    private String statEventName(String eventName) {
        // The prefix is joined straight onto the name, so a prefix "chat_" turns "mes_suc" into
        // "chat_mes_suc"; a null or empty prefix leaves the name unchanged.
        if (TextUtils.isEmpty(statPrefix)) {
            return eventName;
        } else {
            return statPrefix + eventName;
        }
    }

    /**
     * 获取统计信息
     */
    private Bundle getStatInfo() {
        // Returns the bundle from the extras, which may be null when none was passed.
        return statInfo;
    }

    /**
     * 转发操作统计
     *
     * @param targetId 目标Id
     * @param k2       lt: 社群, nr: 内容频道
     */
    private void statOperate(long targetId, String k2) {
        // Uses the same event naming and extras as the other stats, with the numeric target ID as
        // k1.
        BizLogBuilder.map(statEventName("mes_operate"))
                     .addBundle(statInfo)
                     .putValue("condition", "forward")
                     .putValue("k1", targetId)
                     .putValue("k2", k2)
                     .commitAsync();
    }

    /**
     * 是否可以加载更多
     */
    protected boolean isLoadMoreEnabled() {
        // Subclasses return false to skip creating the load-more view in initRecyclerView.
        return true;
    }
}
