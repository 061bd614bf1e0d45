/*
 * Shows a paged list of posts from one content channel, with an optional horizontal label header
 * for switching channels, a send bar for admins to post, and a long-press menu for deleting,
 * forwarding or promoting a post. A ContentListModel built from the "socialChannelId" extra holds
 * the paging state. refreshList, loadMore and switchChannel ask it for pages and push each result
 * into the inherited listHelper adapter, then set the load-more footer from hasNext(). The
 * userRole read from the extras decides what the page offers: admins get the send bar, the full
 * forward list and extra menu items. Once the model knows its channel, the page opens the group's
 * IM conversation and marks it read while visible, and closes it on destroy.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.model.socialgroup.ContentChannelContent;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.model.SocialGroupLabel;
import com.renlaro.app.socialgroup.model.ContentListModel;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.socialgroup.model.pojo.GroupActionCode;
import com.renlaro.app.socialgroup.model.pojo.PostContentResult;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.view.ContentOperateMenu;
import com.renlaro.app.socialgroup.viewholder.ContentChannelImageViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelItemViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelLinkViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelMultiViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelTextViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelUnsupportedViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelVideoViewHolder;
import com.renlaro.app.socialgroup.viewholder.SocialLabelViewHolder;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 内容频道列表页面
 */
public class ContentChannelListFragment extends TemplateListFragment implements MessageSender, MessageStat,
    ContentOperateMenu.OnMenuItemClickListener, ContentChannelItemViewHolder.ItemActionListener {

    /**
     * View-type codes produced by the converter in initRecyclerView. Every code uses the same item
     * layout, and only the holder class differs. TYPE_UNSUPPORTED is the fallback for a null item,
     * null content or any unrecognised data type.
     */
    private static final int TYPE_UNSUPPORTED = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_MULTI_IMAGE = 3;
    private static final int TYPE_LINK = 4;
    private static final int TYPE_VIDEO = 5;

    /**
     * Inflated once in initRecyclerView. It is attached to listHelper as a header only while the
     * model reports at least one label.
     */
    private View labelHeaderView;
    private RecyclerView labelRecyclerView;
    private ReplyAdapter<SocialGroupLabel> labelAdapter;
    /**
     * Guards against adding labelHeaderView twice across repeated refreshes. It is reset to false
     * when the labels disappear and all headers are removed.
     */
    private boolean labelHeaderAdded;

    private String contentName;
    /**
     * Read from the extras and passed to User.isAdmin and User.isSuperAdmin. It decides
     * forward-menu pruning, the send bar and the long-press menu items.
     */
    private int userRole;
    /**
     * Pruned in place for non-admins in onContentViewCreated. The same object is later handed
     * unchanged to the share page in forwardContent.
     */
    private MessageForwardMenu forwardMenu;
    private Bundle statInfo;

    /**
     * Host for the send bar, which refreshList creates lazily for admins and empties for everyone
     * else.
     */
    private FrameLayout inputBarContainer;

    @Override
    protected PagedDataSource createModel() {
        return createChannelPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content_channel_list;
    }

    /**
     * Every other method casts getOrCreateModel() to ContentListModel, so an override must still
     * return a ContentListModel or a subclass of it.
     */
    protected ContentListModel createChannelPresenter() {
        long channelId = BundleUtils.getLong(getExtras(), "socialChannelId");
        return new ContentListModel(channelId);
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        Bundle extras = getExtras();
        contentName = BundleUtils.getString(extras, "content_name");
        // userRole has to be set before the pruning check below, because isAdminUser reads it.
        userRole = BundleUtils.getInt(extras, "userRole");
        forwardMenu = (MessageForwardMenu)BundleUtils.getParcelable(extras, "imForwardMenu");
        statInfo = BundleUtils.getBundle(extras, "statInfo");

        // 非管理员时移除 groupId 无效的转发项
        if (!isAdminUser() && forwardMenu != null) {
            // Walks backwards so that remove(i) only shifts elements that have already been
            // checked. For example, groupIds [5,0,0,7] go i=3 keep, i=2 remove, i=1 remove, i=0
            // keep, leaving [5,7]. A forward loop would skip the element that follows each
            // removal.
            List<MessageForwardMenuItem> items = forwardMenu.mMenuItems;
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).groupId <= 0) {
                    items.remove(i);
                }
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        // The toolbar is shown only when this fragment stands alone, not when it is nested inside
        // a parent fragment.
        return getParentFragment() == null;
    }

    @Override
    protected void initStateView() {
        super.initStateView();
        // Both the error-retry and the empty-view buttons reload with the full-page loading state,
        // because pullToRefresh is false.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList(false);
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList(false);
            }
        });
        // refreshList dereferences this container on every first-page success, so it must be
        // looked up before any result arrives.
        inputBarContainer = (FrameLayout)findViewById(R.id.input_bar_container);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // 注册帖子类型布局
        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory factory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        factory.register(TYPE_UNSUPPORTED, R.layout.sg_vh_content_item, ContentChannelUnsupportedViewHolder.class, this);
        factory.register(TYPE_TEXT, R.layout.sg_vh_content_item, ContentChannelTextViewHolder.class, this);
        factory.register(TYPE_IMAGE, R.layout.sg_vh_content_item, ContentChannelImageViewHolder.class, this);
        factory.register(TYPE_MULTI_IMAGE, R.layout.sg_vh_content_item, ContentChannelMultiViewHolder.class, this);
        factory.register(TYPE_LINK, R.layout.sg_vh_content_item, ContentChannelLinkViewHolder.class, this);
        factory.register(TYPE_VIDEO, R.layout.sg_vh_content_item, ContentChannelVideoViewHolder.class, this);
        factory.setConverter(new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.PositionConverter<ContentChannelItem>() {
            @Override
            public int convert(List<ContentChannelItem> list, int position) {
                // The item's content data type picks the view type. For example, "pic" gives
                // TYPE_IMAGE. A null item or null content leaves type null, every TextUtils.equals
                // check then fails, and the result is TYPE_UNSUPPORTED.
                ContentChannelItem item = list.get(position);
                String type = null;
                if (item != null && item.content != null) {
                    type = item.content.getDataType();
                }
                if (TextUtils.equals(type, "text")) {
                    return TYPE_TEXT;
                }
                if (TextUtils.equals(type, "pic")) {
                    return TYPE_IMAGE;
                }
                if (TextUtils.equals(type, "custom_audit_multi_image_text")) {
                    return TYPE_MULTI_IMAGE;
                }
                if (TextUtils.equals(type, "custom_audit_url_card")) {
                    return TYPE_LINK;
                }
                if (TextUtils.equals(type, "video")) {
                    return TYPE_VIDEO;
                }
                return TYPE_UNSUPPORTED;
            }
        });
        factory.setCreatedListener(new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.OnViewHolderCreatedListener() {
            @Override
            public void onCreated(int i, cn.gardero.hradapter.viewholder.BaseViewHolder viewHolder) {
                // The login state is applied only when a holder is created. A holder created while
                // logged out keeps its default.
                if (viewHolder instanceof ContentChannelItemViewHolder) {
                    ContentChannelItemViewHolder holder = (ContentChannelItemViewHolder)viewHolder;
                    if (ServiceLocator.getAccountService().isLogin()) {
                        holder.setLoggedIn(true);
                    }
                }
            }
        });
        // listHelper and loadMoreView are inherited fields. The footer wraps listHelper and calls
        // loadMore when the user reaches the end.
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList<ContentChannelItem>(),
            factory);
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setAdapter(listHelper);

        // label
        labelHeaderView =
            LayoutInflater.from(getContext()).inflate(R.layout.sg_vh_content_channel_label_header, null);
        labelRecyclerView = (RecyclerView)labelHeaderView.findViewById(
            R.id.label_recycler_view);
        // The labels scroll sideways inside the header, independently of the vertical post list.
        labelRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory labelHolderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        // A tapped label's id is used directly as the channel id to load.
        labelHolderFactory.register(0, SocialLabelViewHolder.LAYOUT_ID, SocialLabelViewHolder.class,
            new SocialLabelViewHolder.OnLabelSelectedListener() {
                @Override
                public void onLabelSelected(int position, SocialGroupLabel label) {
                    switchChannel(label.id);
                }
            });
        // Starts empty. updateLabels fills or clears it after each first-page load.
        labelAdapter = new ReplyAdapter<>(
            getContext(), new ArrayList<SocialGroupLabel>(),
            labelHolderFactory
        );
        labelRecyclerView.setAdapter(labelAdapter);
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // canScrollVertically(-1) is false only when the list is already at its top, so
                // pull-to-refresh can start only from the top.
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Passing true skips the full-page loading view. The gesture is ended with
                // refreshComplete when the callback returns.
                refreshList(true);
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onOffsetChanged(int offset) {

            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The first full load runs here, showing the loading view.
        refreshList(false);
    }

    private void switchChannel(long channelId) {
        // Tapping the label whose id equals the model's first selected label id sends no request.
        if (channelId == ((ContentListModel)getOrCreateModel()).getFirstSelectedLabelId()) {
            return;
        }
        // A blocking loading dialog stays up until the callback dismisses it.
        final LottieLoadingDialog dialog = new LottieLoadingDialog(getActivity());
        dialog.show();
        ((ContentListModel)getOrCreateModel()).loadContentPage(channelId,
            new PagedCallback<List<ContentChannelItem>, Void>() {
                @Override
                public void onSuccess(List<ContentChannelItem> data, Void ignore) {
                    // The callback can arrive after the fragment has been detached, so it returns
                    // before touching any views.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    // An empty or null page replaces nothing. The current posts and label
                    // selection stay, and only a toast is shown.
                    if (data != null && !data.isEmpty()) {
                        listHelper.setData(data);
                        // The footer becomes idle when the model has another page, otherwise it
                        // shows that there is nothing more to load.
                        if (((ContentListModel)getOrCreateModel()).hasNext()) {
                            showIdle();
                        } else {
                            showNoMore();
                        }
                        // 更新Label选中状态
                        List<SocialGroupLabel> labels = ((ContentListModel)getOrCreateModel()).getLabels();
                        if (labels != null) {
                            // The selection is recomputed locally. With label ids [3,8] and
                            // channelId 8, label 3 becomes unselected and label 8 selected, then
                            // the adapter redraws.
                            for (SocialGroupLabel l : labels) {
                                l.selected = l.id == channelId;
                            }
                        }
                        labelAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showAppShortToast("结果为空");
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // Logging happens before the detach check, so failures are recorded even when
                    // no UI can be updated.
                    LogFacade.warnObject("ContentChannelListFragment refresh onFailure " + errorCode + " " + errorMessage);
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                    dialog.dismiss();
                }
            });
    }

    /**
     * Reloads the first page through loadFirstPage(true, …). pullToRefresh chooses the feedback:
     * false shows the loading view and, on failure, the error view; true only ends the pull
     * gesture.
     */
    private void refreshList(final boolean pullToRefresh) {
        if (!pullToRefresh) {
            showLoading();
        }
        ((ContentListModel)getOrCreateModel()).loadFirstPage(true, new PagedCallback<List<ContentChannelItem>, Void>() {
            @Override
            public void onSuccess(List<ContentChannelItem> data, Void ignore) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // A non-empty page replaces the list, sets the footer, rebuilds the label header
                // and shows the content.
                if (data != null && !data.isEmpty()) {
                    listHelper.setData(data);
                    if (((ContentListModel)getOrCreateModel()).hasNext()) {
                        showIdle();
                    } else {
                        showNoMore();
                    }
                    updateLabels();
                    showContent();

                    if (pullToRefresh) {
                        // The pull gesture is ended only after the data is in place.
                        // enterConversation runs next, because the model's channel is known only
                        // after a successful load.
                        ptrFrameLayout.refreshComplete(false, true);
                    }
                    // 频道信息加载成功时才进入IM会话
                    enterConversation();
                } else {
                    // An empty result clears the posts and shows the empty view. The label header
                    // is left as it was.
                    listHelper.clearItems();
                    showEmptyView();
                    if (pullToRefresh) {
                        ptrFrameLayout.refreshComplete(false, true);
                    }
                }

                // 操作Input Bar
                if (isAdminUser()) {
                    // The send bar is added only while the container is empty, so repeated
                    // refreshes reuse it. This fragment is passed as the host and in two further
                    // argument positions. The bar is handled on both empty and non-empty
                    // successes.
                    inputBarContainer.setVisibility(View.VISIBLE);
                    if (inputBarContainer.getChildCount() == 0) {
                        ServiceLocator.getImDetailProvider().createDefaultSendBarView(
                            ContentChannelListFragment.this,
                            inputBarContainer,
                            true,
                            ContentChannelListFragment.this,
                            ContentChannelListFragment.this
                        );
                    }
                } else {
                    // Non-admins never keep a send bar. Any existing one is removed along with
                    // hiding the container.
                    inputBarContainer.setVisibility(View.GONE);
                    inputBarContainer.removeAllViews();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("ContentChannelListFragment refresh onFailure " + errorCode + " " + errorMessage);
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                // A pull refresh ends with its second flag false on failure. A full load switches
                // to the error view instead.
                if (pullToRefresh) {
                    ptrFrameLayout.refreshComplete(false, false);
                } else {
                    showError();
                }
            }
        });
    }

    @Override
    public Bundle getStatBundle() {
        // Reports a game_id of 0 when no model is available.
        long gameId = 0L;
        if (getOrCreateModel() != null) {
            gameId = ((ContentListModel)getOrCreateModel()).getGameId();
        }
        return new BundleBuilder().putLong("game_id", gameId).putString("status", "zpd").putString("type", "nr").getBundle();
    }

    /**
     * Appends the next page from loadNextPage. A null page adds nothing but still updates the
     * footer from hasNext().
     */
    private void loadMore() {
        ((ContentListModel)getOrCreateModel()).loadNextPage(
            new PagedCallback<List<ContentChannelItem>, Void>() {
                @Override
                public void onSuccess(List<ContentChannelItem> data, Void ignore) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (data != null) {
                        listHelper.addAllItems(data);
                    }
                    if (((ContentListModel)getOrCreateModel()).hasNext()) {
                        showIdle();
                    } else {
                        showNoMore();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    LogFacade.warnObject("ContentChannelListFragment loadNext onFailure " + errorCode + " " + errorMessage);
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                    // Only the footer shows the failure. Posts already loaded stay.
                    showLoadFailed();
                }
            }
        );
    }

    /**
     * Syncs the header with the model's labels. With two labels, the adapter gets both and the
     * header is attached once. With none, every header is removed and labelHeaderAdded is reset so
     * a later non-empty result re-adds it.
     */
    private void updateLabels() {
        List<SocialGroupLabel> labels = ((ContentListModel)getOrCreateModel()).getLabels();
        if (labels != null && !labels.isEmpty()) {
            labelAdapter.setData(labels);
            if (!labelHeaderAdded) {
                listHelper.addHeaderView(labelHeaderView);
                labelHeaderAdded = true;
            }
        } else {
            // removeAllHeaders drops every header on listHelper, not only the label header.
            listHelper.removeAllHeaders();
            labelAdapter.clearItems();
            labelHeaderAdded = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acts only if the model already has a channel and the page is visible. Otherwise the
        // first successful refreshList calls enterConversation again.
        enterConversation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The conversation is closed whenever a channel is known, with no visibility check.
        leaveConversation();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Marks the group conversation read on both foreground and background transitions, but
        // only while the page is visible.
        SocialChannel channel = ((ContentListModel)getOrCreateModel()).getChannel();
        if (channel != null && isPageVisible()) {
            MessageCenter.getInstance().getConversationStore().markConversationRead(ConversationIdentity.obtain(2, String.valueOf(channel.groupId)));
        }
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        SocialChannel channel = ((ContentListModel)getOrCreateModel()).getChannel();
        if (channel != null && isPageVisible()) {
            MessageCenter.getInstance().getConversationStore().markConversationRead(ConversationIdentity.obtain(2, String.valueOf(channel.groupId)));
        }
    }

    /**
     * The identity is built the same way as in leaveConversation and the read marks: code 2 plus
     * the channel's groupId as a string, so open, read and close all refer to one conversation.
     */
    private void enterConversation() {
        SocialChannel channel = ((ContentListModel)getOrCreateModel()).getChannel();
        if (channel != null && isPageVisible()) {
            MessageCenter.getInstance().getConversationStore().openConversation(
                ConversationIdentity.obtain(
                    2,
                    String.valueOf(channel.groupId)
                )
            );
            MessageCenter.getInstance().getConversationStore().markConversationRead(ConversationIdentity.obtain(2, String.valueOf(channel.groupId)));
        }
    }

    private void leaveConversation() {
        SocialChannel channel = ((ContentListModel)getOrCreateModel()).getChannel();
        if (channel != null) {
            MessageCenter.getInstance().getConversationStore().closeConversation(
                ConversationIdentity.obtain(
                    2,
                    String.valueOf(channel.groupId)
                )
            );
        }
    }

    @Override
    public void sendMessage(final MessageInfo message, final MessageStatusListener listener) {
        // Prepares the message before posting it: it gets a random UUID only when it has no id,
        // the current account's user id as sender, and the model's group id as target.
        final LottieLoadingDialog dialog = new LottieLoadingDialog(getContext());
        dialog.show();
        if (TextUtils.isEmpty(message.getMessageId())) {
            message.setMessageId(UUID.randomUUID().toString());
        }
        message.setAppUid(String.valueOf(ServiceLocator.getAccountService().getUserId()));
        message.setTargetId(
            2,
            String.valueOf(((ContentListModel)getOrCreateModel()).getGroupId())
        );

        // 发送帖子
        ((ContentListModel)getOrCreateModel()).postContent(
            message,
            new DataResultCallback<PostContentResult>() {
                @Override
                public void onSuccess(PostContentResult postMessageResponse) {
                    dialog.dismiss();
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    // On success the post is shown locally, without reloading. The item takes the
                    // server's contentId, the sent message, the device clock as sendTime and the
                    // current account's id, name and avatar.
                    ContentChannelItem contentChannelItem = new ContentChannelItem();
                    contentChannelItem.contentId = postMessageResponse.contentId;
                    contentChannelItem.content = message;
                    contentChannelItem.sendTime = System.currentTimeMillis();
                    contentChannelItem.userInfo = new User();
                    contentChannelItem.userInfo.userId = ServiceLocator.getAccountService().getUserId();
                    contentChannelItem.userInfo.name = ServiceLocator.getAccountService().getUserName();
                    contentChannelItem.userInfo.avatar = ServiceLocator.getAccountService().getUserAvatar();
                    // The new post is inserted at position 0, so it appears at the top of the
                    // list.
                    listHelper.insertItem(contentChannelItem, 0);
                    showContent();
                    // The sender's listener is told after the item is in the adapter.
                    listener.onMessageSent(message);
                    // The scroll is posted so that it runs after the RecyclerView has laid out the
                    // inserted item.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    });
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    dialog.dismiss();
                    // Failures are reported with code 0 and a "code/message" text. For example,
                    // errorCode "E1" and errorMessage "busy" give "E1/busy".
                    listener.onMessageFailed(message, 0, errorCode + "/" + errorMessage);
                }
            }
        );
    }

    @Override
    public void onItemClick(ContentChannelItem item) {
        // Records a click event carrying the post's data type, channel id and game id. URL-card
        // posts also add the parsed URL.
        BizLogBuilder statBuilder = BizLogBuilder.map("association_mes_click")
            .putValue("status", "zpd")
            .putValue("type", "nr")
            .putValue("condition", item.content == null ? "" : item.content.getDataType())
            .putValue("ch_id", ((ContentListModel)getOrCreateModel()).getChannelId())
            .putValue("game_id", ((ContentListModel)getOrCreateModel()).getGameId());
        if (item.content != null && "custom_audit_url_card".equals(item.content.getDataType())) {
            UrlParseResultMessage msg = item.content.getDataObject(UrlParseResultMessage.class);
            if (msg != null) {
                statBuilder.putValue("url", msg.getUrl());
            }
        }
        statBuilder.commitAsync();
        // Opens the detail page for the clicked post by its contentId.
        Bundle bundle = new BundleBuilder().putLong("content_id", item.contentId).getBundle();
        PageType.socialGroupContentDetailPage.jumpWithParams(bundle);
    }

    @Override
    public boolean onItemLongClick(View view, ContentChannelItem item) {
        // Logged-out users get no menu.
        if (!ServiceLocator.getAccountService().isLogin()) {
            return false;
        }
        // 弹出内容操作菜单
        ContentOperateMenu menu = new ContentOperateMenu(item, this);
        if (isAdminUser()) {
            menu.addAdminItems();
        }
        if (User.isSuperAdmin(userRole)) {
            menu.addSuperAdminItems();
        }
        menu.addCommonItems();
        menu.show(view);
        return false;
    }

    @Override
    public void onItemDetached(ContentChannelItem item) {
        // 曝光统计
        BizLogBuilder.map("association_mes_show")
            .putValue("status", "zpd")
            .putValue("k1", item.contentId)
            .putValue("type", "nr")
            .putValue("condition", item.content == null ? "" : item.content.getDataType())
            .putValue("ch_id", ((ContentListModel)getOrCreateModel()).getChannelId())
            .putValue("game_id", ((ContentListModel)getOrCreateModel()).getGameId())
            .commitAsync();
    }

    // ContentOperateMenu

    @Override
    public void onMenuItemClick(ContentChannelContent content, GroupActionCode menuCode) {
        // Dispatches on the menu item's label string to delete, forward or promote the post. Any
        // other label does nothing.
        switch (menuCode.label) {
            case "删除":
                deleteContent(content);
                break;
            case "转发":
                forwardContent(content);
                break;
            case "上运营位":
                openOperatePosition(content);
                break;
            default:
                break;
        }
    }

    @Override
    public Bundle getStatBundle(ContentChannelItem item) {
        // Carries the same fields as the click event in onItemClick, built as a Bundle for callers
        // that take one.
        return new BundleBuilder()
            .putString("status", "zpd")
            .putString("type", "nr")
            .putString("condition", item.content == null ? "" : item.content.getDataType())
            .putLong("ch_id", ((ContentListModel)getOrCreateModel()).getChannelId())
            .putLong("game_id", ((ContentListModel)getOrCreateModel()).getGameId())
            .getBundle();
    }

    /**
     * Sends an app-wide event holding the post's message id. content.content is dereferenced
     * without a null check.
     */
    private void openOperatePosition(ContentChannelContent content) {
        EventRegistry.getInstance().sendEvent(
            "social_group_to_op_position",
            new BundleBuilder()
                .putString("message_id", content.content.getMessageId()).getBundle()
        );
    }

    /**
     * 删除帖子
     */
    private void deleteContent(ContentChannelContent content) {
        // The attempt is logged before the request and the success only when the server returns
        // true, both under the "association_" prefix.
        reportOperateStat("mes_operate", "delete");
        final LottieLoadingDialog dialog = new LottieLoadingDialog(getActivity());
        dialog.show();
        ((ContentListModel)getOrCreateModel()).cancelContent(content.contentId, new DataResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                // A false result dismisses the dialog with no toast and no reload.
                if (aBoolean) {
                    reportOperateStat("mes_operate_suc", "delete");
                    ToastUtils.showAppShortToast("删除成功");
                    // After a deletion the whole first page is reloaded, with the loading view,
                    // rather than the item being removed locally.
                    refreshList(false);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
            }
        });
    }

    private MessageForwardMenu getForwardMenu() {
        return forwardMenu;
    }

    /**
     * Wraps the post as a chat message using the channel name from the extras. It then opens the
     * share page with the forward menu, stat prefix and stat info.
     */
    private void forwardContent(ContentChannelContent content) {
        // 转发到聊天
        ContentMessageContent msgContent = ContentMessageContent.transformFromContent(
            contentName,
            content
        );
        // The forward menu passed here has already been filtered for non-admins in
        // onContentViewCreated.
        Bundle bundle = new BundleBuilder()
            .putParcelable("group_forward_chan_list", getForwardMenu())
            .putParcelable("content", msgContent)
            .putString("statPrefix", getStatPrefix())
            .putBundle("statInfo", statInfo)
            .getBundle();
        Navigation.dispatch(
            PageType.shareInGroupPage.createActionWithParams(bundle)
        );
    }

    public boolean isAdminUser() {
        // Everything admin-only in this page depends on this check of the role read from the
        // extras.
        return User.isAdmin(userRole);
    }

    /**
     * Builds the event name from the prefix. For example, "mes_operate" becomes
     * "association_mes_operate", with the page's statInfo bundle and the given condition attached.
     */
    private void reportOperateStat(String event, String condition) {
        BizLogBuilder.map(getStatPrefix() + event)
            .addBundle(statInfo)
            .putValue("condition", condition)
            .commitAsync();

    }

    @Override
    public String getPageName() {
        return "content_channel_list";
    }

    @Override
    public String getStatPrefix() {
        return "association_";
    }
}
