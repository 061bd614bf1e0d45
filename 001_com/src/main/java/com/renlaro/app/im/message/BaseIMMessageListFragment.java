/*
 * Shows a chat conversation as a RecyclerView of messages and serves as the base class for each
 * chat type, with subclasses supplying the layout, chat type, forward name, target info and the
 * send bar. onCreate reads the target from the extras. onContentViewCreated builds the list,
 * adapter, load-more header and listeners and registers with MessageCenter. loadConversation then
 * fetches or creates the conversation, attaches it and binds the first page, and older pages
 * arrive through the load-more header. Taps and long presses from message view holders come back
 * as numbered actions in onActionWithExtra. Those actions drive profile jumps, resends, previews,
 * replies, forwarding and a multi-select mode whose selection lives in BooleanFlag tags on the
 * messages. onDestroy undoes the registrations and leaves the conversation, deleting it if this
 * page created it and it never received a message.
 */
package com.renlaro.app.im.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.hradapter.model.ObservableList;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageForwardingData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.im.R;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.im.message.sendbar.SendBarPresenter;
import com.renlaro.app.im.message.viewholder.IMMessageBaseViewHolder;
import com.renlaro.app.im.util.MentionSpanUtil;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChatApi;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ForwardDialog;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.JsonSerializer;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageListener;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ImResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.UrlUtils;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.model.im.MessageLongPressMenuItem;
import com.renlaro.app.model.user.User;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.MessageListBinder;
import com.renlaro.messageapi.PushCommandHandler;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.BooleanFlag;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;
import com.renlaro.messageapi.messageinfo.WelcomeMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base {@link RecyclerView} based chat message list fragment.
 * This class can be used as message list in any conversation type.
 */
public abstract class BaseIMMessageListFragment extends BaseBizRootViewFragment implements NotificationObserver,
    IMMessageBaseViewHolder.MessageActionListener, MessageStat, MessageListener, PushCommandHandler {

    /**
     * Notification name for requests to insert a group mention. It is registered for in
     * onCreateView and dispatched to onGroupAtNotification from onNotify.
     */
    private final static String AT_ONE_USER = "notification_group_chat_at_one_user";

    /**
     * Conversation target read from the "targetId" extra. loadConversation does nothing while it
     * is null, and incoming mentions and message callbacks are matched against it.
     */
    protected String targetId;
    protected int chatType;

    /**
     * Stays null until attachConversation runs after the conversation is fetched or created.
     * enterConversation, onForeground, onBackground and onDestroy all skip their join, quit and
     * close calls while it is null.
     */
    protected ConversationInfo conversationInfo;
    protected ReplyAdapter<TypedEntry> adapter;

    /**
     * Protected and never assigned here, so a subclass provides it. Every use checks for null, and
     * without it sendMessage returns false and mention or reply inserts are dropped.
     */
    protected SendBarPresenter sendBar;
    private RecyclerView recyclerView;

    /**
     * Read from the "shrink_mode" extra. When set, the state view is enlarged and then scaled down
     * once it has a real size, in onContentViewCreated.
     */
    protected boolean shrinkMode;

    protected View rootLayout;
    protected StateView stateView;
    private LoadMoreView loadMoreView;

    /**
     * Decides per message whether a timestamp is shown, through shouldShowTime.
     */
    private final RecentMessageFilter messageFilter = new RecentMessageFilter();

    /**
     * Toggled only by toggleMultiSelectItem. It is pushed into every cached holder and controls
     * whether the option panel is visible and whether back presses are consumed.
     */
    private boolean multiSelectMode = false;
    private View multiOptionPanel;

    /**
     * Starts empty and is replaced by the list from the first page load. onForeground re-binds it
     * to the adapter, and getSelectedMessages scans it for flagged messages.
     */
    private MessageList mMessageList = new MessageList();

    /**
     * Every message holder the factory has created, kept so that setHoldersMultiSelect can switch
     * holders that already exist, not only ones created later.
     */
    private List<IMMessageBaseViewHolder> cachedHolders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = BundleUtils.getString(getExtras(), "targetId");
        // The chat type comes from the subclass's getChatType(). recallMessages and
        // forwardSelectedMessages call getChatType() again, so it must return the same value every
        // time.
        chatType = getChatType();
        shrinkMode = BundleUtils.getBoolean(getExtras(), "shrink_mode");
        // At this point conversationInfo is still null, so this call has no effect. The effective
        // enter happens from attachConversation once a conversation has been loaded.
        enterConversation();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), root, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reported once per view creation, with the name built from getStatPrefix(), which is an
        // empty prefix in this base class, giving "chat_show".
        reportChatShow();
        // Registers for AT_ONE_USER so that onNotify receives mention requests while the view
        // exists.
        EventRegistry.getInstance().registerForKey(AT_ONE_USER, this);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onContentViewCreated() {

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        multiOptionPanel = findView(R.id.ll_multi_option_panel);

        rootLayout = findView(R.id.rootview);

        if (BundleUtils.getBoolean(getExtras(), "isTransparent")) {
            // A fully transparent color, so the chat can sit over the page beneath it when the
            // caller passes "isTransparent".
            rootLayout.setBackgroundColor(0x0);
        }

        stateView = (StateView) findView(R.id.state_view);
        // Retrying from the error state reruns the whole conversation query, not only the page
        // fetch.
        stateView.setOnErrorToRetryClickListener(v -> loadConversation());

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Removing the item animator means notifyDataSetChanged and notifyChanged redraw rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        // Returns false so the touch still reaches the RecyclerView and scrolling works. Any
        // finger-down on the list collapses the send bar's open panels first.
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && sendBar != null) {
                sendBar.resetPanels();
            }
            return false;
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Collapses the send bar panels only when the user starts dragging, not on
                // programmatic scrolls, which go through settling states.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState && sendBar != null) {
                    sendBar.resetPanels();
                }
            }
        });

        MultiTypeHolderFactory factory = MessageViewHolderFactory.createAdapter(this);
        // Every holder the factory builds passes through setupViewHolder, so the role, selectable
        // state, menu items and stat info are applied at creation time.
        factory.setCreatedListener((viewType, holder) -> setupViewHolder(viewType, holder));
        adapter = new ReplyAdapter<>(getContext(), factory);
        recyclerView.setAdapter(adapter);

        // The header sits at the top of the list and calls loadMoreMessages when reached, which
        // fetches messages older than the first one loaded.
        loadMoreView = LoadMoreView.createSimpleHeader(adapter, false, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreMessages();
            }
        });
        // A blank 12.5dp view added as a footer, so the last message does not touch the bottom
        // edge.
        View footView = new View(getContext());
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 12.5f)));
        adapter.addFooterView(footView);

        // From here this fragment receives message, recall and persistence callbacks from the chat
        // API. The callback and the command handler are both removed in onDestroy.
        MessageCenter.getInstance().getChatApi().addCallback(this);
        MessageCenter.getInstance().registerCommandHandler("cmd_user_enter_social_group", this);

        // Left to subclasses. The base class does not call loadConversation itself, so a subclass
        // must start the load.
        loadTargetInfo();

        if (shrinkMode) {
            stateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits until the state view is laid out and taller than 100dp, because
                    // earlier passes report zero or placeholder sizes that would give the wrong
                    // enlargement.
                    if (stateView.getWidth() > 0 && stateView.getHeight() > DensityUtil.dp2px(getContext(), 100f)) {

                        // Enlarging by 10/8 and then scaling by 0.8 cancels out visually. For
                        // example, a 400x800 view becomes 500x1000, and at 0.8 scale it draws as
                        // 400x800 again, with its content laid out as if it had more room.
                        ViewGroup.LayoutParams params = stateView.getLayoutParams();
                        // 保持高宽比
                        params.width = stateView.getWidth() * 10 / 8;
                        params.height = stateView.getHeight() * 10 / 8;
                        stateView.setLayoutParams(params);

                        // 缩小
                        stateView.setScaleX(0.8f);
                        stateView.setScaleY(0.8f);

                        // With the pivot at the top-left corner, the shrunk view stays anchored
                        // there instead of drifting toward its center.
                        stateView.setPivotX(0);
                        stateView.setPivotY(0);

                        // Removed after the first qualifying layout so that the 10/8 enlargement
                        // is not applied again on every later layout pass.
                        stateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }
    }

    @Override
    public Class getCommandDataClass(String cmd) {
        // Only the social-group enter command is mapped, to WelcomeMessage. Any other command
        // yields null.
        if (TextUtils.equals("cmd_user_enter_social_group", cmd)) {
            return WelcomeMessage.class;
        }
        return null;
    }

    @Override
    public void onPushCommand(String cmd, Object data) {

    }

    protected abstract void loadTargetInfo();

    /**
     * Only IMMessageBaseViewHolder instances are configured and cached. Other holder types, such
     * as headers or footers, pass through untouched.
     */
    private void setupViewHolder(int viewType, BaseViewHolder holder) {
        if (holder instanceof IMMessageBaseViewHolder) {
            IMMessageBaseViewHolder messageHolder = ((IMMessageBaseViewHolder) holder);
            // Reads the current multiSelectMode, so holders created while selection is active
            // start out selectable.
            messageHolder.setUserRole(getUserRole());
            messageHolder.setSelectable(multiSelectMode);
            messageHolder.setMenuItems(getLongPressMenuItems());
            messageHolder.setStatInfo(getStatPrefix(), getStatInfo());
            cachedHolders.add(messageHolder);
        }
    }

    /**
     * Updates only holders that were created earlier. New holders pick up the mode in
     * setupViewHolder.
     */
    private void setHoldersMultiSelect(boolean multiSelect) {
        for (IMMessageBaseViewHolder holder : cachedHolders) {
            holder.setSelectable(multiSelect);
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Joins the conversation again only when the chat API's current conversation is missing or
        // has a different target. Returning to the same chat therefore does not issue a second
        // joinVisit.
        if (conversationInfo != null) {
            ConversationInfo info = MessageCenter.getInstance().getChatApi().getCurrentConversation();
            if (info == null || !TextUtils.equals(info.getTargetId(), conversationInfo.getTargetId())) {
                MessageCenter.getInstance().getChatApi().joinVisit(conversationInfo.getChatType(), conversationInfo.getTargetId(), null);
                LogFacade.infoObject("MessageNotificationManager watch conversation type:" + conversationInfo.getChatType()
                    + " targetId:" + conversationInfo.getTargetId());
            }
        }
        // Binds the retained message list to the adapter model again on each return to the
        // foreground.
        if (mMessageList != null && adapter != null && adapter.getModel() != null) {
            MessageListBinder.bindMessages(mMessageList, adapter.getModel(), null);
        }
        if (sendBar != null) {
            sendBar.onResume();
        }
    }
    /**
     * Opens the conversation identity and then joins it unless the current conversation already
     * has this target. It has no effect until conversationInfo is set.
     */
    private void enterConversation() {
        if (conversationInfo != null) {
            MessageCenter.getInstance().getChatApi().openConversation(conversationInfo.getConversationIdentity());
            LogFacade.infoObject("MessageNotificationManager enter conversation type:" + conversationInfo.getChatType()
                    + " targetId:" + conversationInfo.getTargetId());

            ConversationInfo info = MessageCenter.getInstance().getChatApi().getCurrentConversation();
            if (info == null || !TextUtils.equals(info.getTargetId(), conversationInfo.getTargetId())) {
                MessageCenter.getInstance().getChatApi().joinVisit(conversationInfo.getChatType(), conversationInfo.getTargetId(), null);
                LogFacade.infoObject("MessageNotificationManager watch conversation type:" + conversationInfo.getChatType()
                        + " targetId:" + conversationInfo.getTargetId());
            }
        }
    }


    @Override
    protected void onBackground() {
        super.onBackground();
        // The counterpart of the joinVisit in onForeground and enterConversation. It only runs
        // once a conversation is attached.
        if (conversationInfo != null) {
            MessageCenter.getInstance().getChatApi().quitVisit(conversationInfo.getChatType(), conversationInfo.getTargetId(), null);
            LogFacade.infoObject("MessageNotificationManager unwatch conversation type:" + conversationInfo.getChatType()
                + " targetId:" + conversationInfo.getTargetId());
        }
        if (sendBar != null) {
            sendBar.onPause();
        }
    }

    /**
     * Recalls can change any row, so the whole adapter is refreshed instead of a single position.
     */
    private void refreshListAfterRecall() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecallMessage(int chatType, MessageInfo messageInfo) {
        // The recall callback does not touch the adapter itself. The refresh is deferred through
        // AppTaskExecutor.post.
        AppTaskExecutor.post(() -> refreshListAfterRecall());
    }

    private void refreshListAfterReferRecall() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecallReferMessage(int chatType, List<MessageInfo> messageInfoList) {
        AppTaskExecutor.post(() -> refreshListAfterReferRecall());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // drop a conversation created by this page that never got a message
        if (conversationCreated && conversationInfo.getLastMessage() == null) {
            // conversationCreated is only set after attachConversation has stored
            // conversationInfo, so conversationInfo is non-null whenever this branch runs.
            MessageCenter.getInstance().getChatApi().deleteConversation(ConversationIdentity.obtain(chatType, targetId));
        }

        // Leaving is paired with the enter done in attachConversation. The message listener and
        // command handler registered in onContentViewCreated are removed after it.
        if (conversationInfo != null) {
            // Closes the conversation identity opened by enterConversation.
            MessageCenter.getInstance().getChatApi().closeConversation(conversationInfo.getConversationIdentity());
            LogFacade.infoObject("IMConversation### leave conversation type:" + conversationInfo.getChatType()
                    + " targetId:" + conversationInfo.getTargetId());
        }

        MessageCenter.getInstance().getChatApi().removeCallback(this);
        MessageCenter.getInstance().unregisterCommandHandler(this);
    }

    // 已经到列表底部了，不必再请求后台接口了
    private boolean reachedEnd;

    /**
     * Set only in the create path of loadConversation, right after attaching, and used by
     * onDestroy to decide whether to delete the conversation again.
     */
    private boolean conversationCreated;

    /**
     * Page size for both the first page and the load-more requests. It is a shared static field,
     * so changing it affects every instance.
     */
    static int pageSize = 20;
    /**
     * Role code handed to each holder and checked by showMultiOptionPanel. The base class returns
     * 0.
     */
    protected int getUserRole() {
        return 0;
    }

    protected void loadMoreMessages() {
        // Snapshot of the list size before the request. An unchanged size after the request marks
        // the end of history.
        final int lastCount = mMessageList.size();
        LogFacade.infoObject("IM### load pre lastCount = " + lastCount + " targetId = " + targetId);
        loadMoreView.showIdle();
        final long startTime = SystemClock.uptimeMillis();
        // "k3" separates load-more events ("more") from first-page events ("first") in the load
        // statistics.
        BizLogBuilder.map("action_im_load_start").putValue("k1", targetId).putValue("k3", "more").addBundle(getStatInfo()).commitAsync();

        // Anchored on the id of the earliest loaded message and asks for up to pageSize (20)
        // messages.
        MessageCenter.getInstance().getChatApi().fetchMessageResult(chatType, targetId, mMessageList.findFirstMessageId(), 1, pageSize, new DataResultCallback<MessageList>() {
                @Override
                public void onSuccess(MessageList list) {
                    LogFacade.infoObject("IM### load pre success count = " + mMessageList.size());
                    BizLogBuilder.map("action_im_load_success").putValue("k1", targetId).putValue("k2", list.size())
                        .putValue("k3", "more").putValue("duration", SystemClock.uptimeMillis() - startTime)
                        .addBundle(getStatInfo()).commitAsync();
                    // If the delivered list has the same size as before the request, for example
                    // 40 before and 40 after, no older messages came back, so reachedEnd becomes
                    // true and stays true.
                    if (list.size() == lastCount) {
                        reachedEnd = true;
                    }
                    if (reachedEnd) {
                        loadMoreView.showNoMore();
                    } else {
                        // When more history may remain, the header goes back to its loading state
                        // so that the next scroll to the top triggers another fetch.
                        loadMoreView.showLoadingMore();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // Only the header shows the failure. Messages already shown stay in place.
                    loadMoreView.showLoadFailed();
                    BizLogBuilder.map("action_im_load_fail").putValue("k1", targetId).putValue("k2", errorCode + errorMsg)
                        .putValue("k3", "more").putValue("duration", SystemClock.uptimeMillis() - startTime)
                        .addBundle(getStatInfo()).commitAsync();
                }
            }
        );
    }

    /**
     * Queries the conversation, creates it when it does not exist yet,
     * then loads the first page of messages.
     */
    protected void loadConversation() {
        // Without a target nothing is loaded and the state view keeps its current state.
        if (targetId != null) {
            // The state view shows loading until loadFirstPage sets content or an error.
            stateView.setState(StateView.ContentState.LOADING);

            final long startTime = SystemClock.uptimeMillis();
            BizLogBuilder.map("action_im_load_start").putValue("k1", targetId).putValue("k3", "first").addBundle(getStatInfo()).commitAsync();
            final ChatApi chatApi = MessageCenter.getInstance().getChatApi();
            chatApi.fetchConversationInfo(chatType, targetId, new QueryCallback<ConversationInfo>() {
                @Override
                public void onQueryFinish(@Nullable ConversationInfo conversation) {
                    onConversationLoaded(conversation);
                }
                public void onConversationLoaded(@Nullable final ConversationInfo loadedConversation) {
                    BizLogBuilder.map("action_im_load_conversation_success").putValue("k1", targetId).putValue("k3", "first").putValue("duration",
                        SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
                    // Both branches continue through AppTaskExecutor.post, so
                    // attachConversation and loadFirstPage run from that posted task and not
                    // directly inside the query callback.
                    AppTaskExecutor.post(() -> {
                        // An existing conversation is attached and its first page loaded right
                        // away. Otherwise the conversation is requested from the chat API first.
                        if (loadedConversation != null) {
                            attachConversation(loadedConversation);
                            loadFirstPage(startTime);
                        } else {
                            BizLogBuilder.map("action_im_load_create_start").putValue("k1", targetId).putValue("k3", "first").putValue("duration",
                                SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
                            chatApi.requestConversation(ConversationIdentity.obtain(chatType, targetId), new ImResultCallback<ConversationInfo>() {
                                @Override
                                public void onResult(final ConversationInfo conversationInfo) {
                                    // A null result is routed into onError with code 0, so it gets
                                    // the same error state and failure statistics as a real
                                    // failure.
                                    if (conversationInfo == null) {
                                        onError(0, "null conversationInfo");
                                        return;
                                    }
                                    LogFacade.warnObject("IM### create conversion :" + conversationInfo);
                                    BizLogBuilder.map("action_im_load_create_success").putValue("k1", targetId).putValue("k3", "first")
                                        .putValue("duration", SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
                                    // Attaching, marking the conversation as created and loading
                                    // the first page run together in one posted task.
                                    // conversationCreated is therefore already true whenever this
                                    // conversation is attached.
                                    AppTaskExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            attachConversation(conversationInfo);
                                            conversationCreated = true;
                                            loadFirstPage(startTime);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String errorMsg, Object... extras) {
                                    // Shows the error state, whose retry button reruns
                                    // loadConversation.
                                    stateView.setState(StateView.ContentState.ERROR);
                                    LogFacade.warnObject("IM### create conversion error :" + code + errorMsg);
                                    BizLogBuilder.map("action_im_load_create_fail").putValue("k1", targetId).putValue("k2", code + errorMsg)
                                    .putValue("k3", "first").putValue("duration", SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
                                    // Both a create-specific failure event and the general
                                    // load-failure event are logged.
                                    BizLogBuilder.map("action_im_load_fail").putValue("k1", targetId).putValue("k2", code + errorMsg).putValue("k3", "first").putValue(
                                        "duration", SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    private void loadFirstPage(final long startTime) {
        final ChatApi chatApi = MessageCenter.getInstance().getChatApi();
        LogFacade.infoObject("IM### load first targetId = " + targetId);
        // A null anchor id asks for the newest page of up to pageSize messages.
        chatApi.fetchMessageResult(chatType, targetId, null, 1, pageSize, new DataResultCallback<MessageList>() {
            @Override
            public void onSuccess(final MessageList list) {
                BizLogBuilder.map("action_im_load_success").putValue("k1", targetId).putValue("k2", list.size())
                    .putValue("k3", "first").putValue("duration",
                    SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
                AppTaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stacking from the end only when a full page came back keeps short chats
                        // aligned to the top, while full chats fill from the bottom. For example,
                        // 20 messages stack from the end, and 5 do not.
                        if (list.size() >= pageSize) {
                            layoutManager.setStackFromEnd(true);
                        }
                        stateView.setState(StateView.ContentState.CONTENT);
                        // Replaces the retained list, so later load-more anchors and selections
                        // work on this new list.
                        mMessageList = list;

                        LogFacade.infoObject("IM### load first success count = " + list.size());
                        MessageListBinder.bindMessages(list, adapter.getModel(), null);
                        // Jumps straight to the last adapter position, the footer spacer, so the
                        // newest message is visible.
                        if (adapter.getItemCount() > 0) {
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                        // Unread count is cleared only after messages are actually shown.
                        MessageCenter.getInstance().getChatApi().clearUnreadCount(chatType, targetId);
                        // The header is put in its loading state even if this first page was
                        // short. reachedEnd is only decided by a later load-more.
                        loadMoreView.showLoadingMore();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The error text comes from the failure callback and replaces the default message.
                stateView.setState(StateView.ContentState.ERROR);
                stateView.setErrorTxt(errorMsg);
                LogFacade.warnObject("IM### load first error :" + errorCode + errorMsg);
                BizLogBuilder.map("action_im_load_fail").putValue("k1", targetId).putValue("k2", errorCode + errorMsg).putValue("k3",
                    "first").putValue("duration", SystemClock.uptimeMillis() - startTime).addBundle(getStatInfo()).commitAsync();
            }
        });
    }

    /**
     * Stores the conversation, hands it and a send-state listener to the send bar when one exists,
     * and then opens and joins the conversation through enterConversation.
     */
    private void attachConversation(final ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
        if (sendBar != null) {
            sendBar.setConversation(this.conversationInfo);
            sendBar.setListener(new SendBarPresenter.SendStateListener() {
                @Override
                public void onSendFinished() {
                    // Once a conversation is attached this is a no-op. It only triggers a reload
                    // if sending finishes while none is attached.
                    reloadIfNoConversation();
                }
                @Override
                public void onInputUnlocked() {

                    // Scrolls to the bottom whenever the send bar unlocks input.
                    postScrollToBottom();
                }
            });
        }
        enterConversation();
    }

    /**
     * Lets callers recover from a failed load by retrying the whole query only when no
     * conversation is attached.
     */
    protected void reloadIfNoConversation() {
        if (conversationInfo == null) {
            loadConversation();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (sendBar != null) {
            // Closes any reply panel that is still open when the fragment detaches.
            sendBar.hideReplyPanel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Defers scrollToBottom through AppTaskExecutor.post rather than running it immediately.
     */
    public void postScrollToBottom() {
        AppTaskExecutor.post(() -> scrollToBottom());
    }

    protected abstract int getChatType();

    protected abstract int getLayoutId();

    private LinearLayoutManager layoutManager;

    /**
     * Chooses between a smooth scroll and a jump based on distance. With count 50 and last visible
     * 45, the gap is 5, so it smooth-scrolls to 49. With count 100 and last visible 20, it jumps
     * to 90 and then, after 30ms, smooth-scrolls to 99.
     */
    private void scrollToBottom() {
        int count = adapter.getItemCount();
        if (count > 0) {
            if (count - ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() <= 10) {
                recyclerView.smoothScrollToPosition(count - 1);
            } else {
                // jump close to the end first, then scroll the rest smoothly
                final int position = count;
                recyclerView.scrollToPosition(count - 10);
                // The 30ms delay lets the jump settle into a layout before the smooth scroll
                // starts from the new position.
                recyclerView.postDelayed(() -> scrollToPosition(position), 30);
            }
        }
    }

    private void scrollToPosition(int position) {
        // Receives the item count and scrolls to the last index, count minus one.
        recyclerView.smoothScrollToPosition(position - 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called as part of tearing down the view.
        onKeyboardClosed();
        Framework.getInstance().getNavigator().removeObserver(AT_ONE_USER, this);
    }

    /**
     * Returns null for text that is not a URL, (false, null) when the parse request fails, and
     * (true, parsed message) on success. The request returns its response directly, so this call
     * waits for the network.
     */
    public static Pair<Boolean, UrlParseResultMessage> parseUrl(String url) {
        if (UrlUtils.isUrl(url)) {
            NetResponse response = NetClient.getInstance().request(
                    HttpClient.create().setHost(ChannelHost.DEFAULT).path("/client/1/im.url.parse").param("url", url));
            if (response.isSuccess()) {
                return new Pair<>(true, BaseCustomMessage.parseJson(response.getData().toString(), UrlParseResultMessage.class));
            } else {
                return new Pair<>(false, null);
            }
        } else {
            return null;
        }
    }

    protected void forwardMessage(final MessageInfo messageInfo) {
        // Opens the recent-conversation picker and continues only when it returns a bundle. A null
        // result means no target was chosen.
        Navigation.dispatch(PageType.shareRecentConversationPage.createAction().setResultListener(new IResultListener() {
            @Override
            public void onResult(Bundle result) {
                if (result == null) {
                    return;
                }

                long userId = BundleUtils.getLong(result, "userId");
                String userName = BundleUtils.getString(result, "userName");
                String headPic = BundleUtils.getString(result, "url");

                // The chosen contact is wrapped as an IMFriend so it can be passed to the forward
                // dialog as a Parcelable target.
                IMFriend friend = new IMFriend();
                friend.userId = userId;
                friend.name = userName;
                friend.avatar = headPic;

                LogFacade.infoObject("share recent conversation: " + userId);

                // The preview copy takes the original chat type but targets the chosen user id.
                // Only the data, data type and chat type are copied.
                MessageInfo copyInfo = new MessageInfo();
                copyInfo.setTargetId(messageInfo.getChatType(), String.valueOf(userId));
                copyInfo.setData(messageInfo.getData());
                copyInfo.setChatType(messageInfo.getChatType());
                copyInfo.setDataType(messageInfo.getDataType());
                forwardToFriend(messageInfo, copyInfo, friend);
                //分享转发
                BizLogBuilder.map("mes_operate").putValue("condition", "forward").putValue("k1", userId).commitAsync();
            }
        }));
    }

    /**
     * Sends with no status listener. The statPrefix argument is passed through unchanged.
     */
    protected boolean sendMessage(final MessageInfo messageInfo, final MessageSendHandler messageHandler, final String statPrefix) {
        return sendMessageWithListener(messageInfo, messageHandler, statPrefix, null);
    }

    protected boolean sendMessageWithListener(final MessageInfo messageInfo, final MessageSendHandler messageHandler, final String statPrefix,
                                              final MessageStatusListener statusListener) {
        // Delegates to the send bar and returns its result. Without a send bar this returns false
        // and nothing is sent.
        if (sendBar != null) {
            return sendBar.sendMessage(messageInfo, messageHandler, statPrefix, statusListener);
        }
        return false;
    }

    /**
     * Null by default, so holders get no long-press menu unless a subclass supplies one.
     */
    protected List<MessageLongPressMenuItem> getLongPressMenuItems() {
        return null;
    }

    @Override
    public void onAction(MessageInfo msg, int action) {
        onActionWithExtra(msg, action, null);
    }

    @Override
    public boolean shouldShowTime(MessageInfo messageInfo) {
        return messageFilter.acceptMessage(messageInfo);
    }

    @Override
    public void onActionWithExtra(final MessageInfo messageInfo, int action, Object extra) {
        switch (action) {
            case 1: {
                // A result listener from getResultListener takes precedence. Without one, the tap
                // opens the sender's profile page.
                IResultListener listener = getResultListener();
                if (listener == null) {
                    // jump to profile page by default.
                    if (TextUtils.equals(messageInfo.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUserId()))) {
                        return;
                    }
                    Navigation.jumpToRouteWithParams(PageType.userPage, new BundleBuilder()
                            .putString("userId", messageInfo.getAppUid()).getBundle());
                } else {
                    listener.onResult(new BundleBuilder().putString("userId", messageInfo.getAppUid()).getBundle());
                }
                break;
            }
            case 2: {
                LogFacade.debugObject("IMMessageListFragment resend Message");
                MessageCenter.getInstance().resendMessageWithCallback(messageInfo, "im_base_list", null, new MessageStatusListener() {
                    @Override
                    public void onMessageSent(@NonNull MessageInfo message) {
                        LogFacade.debugObject("IMMessageListFragment resend Message success");
                    }

                    @Override
                    public void onMessageFailed(@NonNull MessageInfo message, int errorCode, String errorMsg) {
                        LogFacade.warnObject("IMMessageListFragment resend Message failed , " + errorCode + " " + errorMsg);
                        // Only error code 5000009 surfaces the server's error text as a toast.
                        // Other resend failures are only logged.
                        if (errorCode == 5000009) {
                            ToastUtils.showAppShortToast(errorMsg);
                        }
                    }
                }, MessageMediaUtil.createUploadTask(messageInfo));
                break;
            }
            case 3: {
                onActionStart(messageInfo);
                // For this action, extra must be the tapped ImageView, which is cast without a
                // check.
                previewImages(messageInfo, (ImageView)extra);
                break;
            }
            case 4: {
                // The clone has its reply count and attributes cleared and its data serialized
                // again before forwarding, so the forwarded message carries no reply thread.
                MessageInfo newMessageInfo = messageInfo.clone();
                MessageData data = (MessageData)newMessageInfo.getDataObject();
                if (data != null) {
                    data.replyCount = 0;
                    data.attributes = null;
                    newMessageInfo.setData(JsonUtils.toJsonString(data));
                }
                forwardMessage(newMessageInfo);
                break;
            }
            case 5: {
                onActionStart(messageInfo);
                JSONObject dataObject = JSON.parseObject(messageInfo.getData());
                if (dataObject != null) {
                    // fastjson getIntValue yields 0 for a missing key, so a message without roomId
                    // fails the roomId > 0 test and nothing happens.
                    int roomId = dataObject.getIntValue("roomId");
                    if (roomId > 0) {
                        ServiceLocator.getRoomService().enterRoomWithCallback(true, roomId, new ServiceResultCallback() {
                            @Override
                            public void onError(int errCode, String errMsg) {

                            }

                            @Override
                            public void onSuccess(Object data) {

                            }
                        });
                    }
                }
                break;
            }
            case 6: {
                JSONObject dataObject = JSON.parseObject(messageInfo.getData());
                if (dataObject != null) {
                    // As with roomId, a missing gameId reads as 0 and no game is started.
                    int gameId = dataObject.getIntValue("gameId");
                    if (gameId > 0) {
                        ServiceLocator.getCloudGameService().startGame(getContext(), gameId, getPageName());
                    }
                }
                break;
            }
            case 7:
            case 11: {
                onActionStart(messageInfo);
                openMessageDetail(messageInfo);
                break;
            }
            case 8:
                // There is no break here, so action 8 continues into case 9. After the reply
                // target is set, loadSenderUser runs as well, which in a group chat inserts a
                // mention of the sender.
                if (sendBar != null) {
                    sendBar.setReplyMessage(messageInfo);
                }
            case 9: {
                loadSenderUser(messageInfo);
                break;
            }
            case 10: {
                // Entering multi-select through this action pre-selects the long-pressed message.
                toggleMultiSelectItem(messageInfo);
                if (sendBar != null) {
                    sendBar.resetPanels();
                }
                break;
            }
            case 12: {
                onActionStart(messageInfo);
                previewImage(messageInfo, (ImageView)extra);
                break;
            }
            case 13: {
                // Calls onActionEnd, not onActionStart, before opening the detail page, unlike
                // actions 7 and 11.
                onActionEnd(messageInfo);
                openMessageDetail(messageInfo);
                break;
            }
            case 14: {
                // Actions 14 to 16 require extra to be a GameHelpMessage and read its id as
                // "help_id".
                GameHelpMessage gameHelpMessage = ((GameHelpMessage)extra);
                Navigation.jumpToRouteWithParams(PageType.helpVideoDetailPage, new BundleBuilder()
                        .putLong("help_id", gameHelpMessage.id).getBundle());
                break;
            }
            case 15: {
                GameHelpMessage gameHelpMessage = ((GameHelpMessage)extra);
                Navigation.jumpToRouteWithParams(PageType.socialGroupMySeekHelpDialog, new BundleBuilder()
                        .putLong("help_id", gameHelpMessage.id).getBundle());
                break;
            }
            case 16: {
                GameHelpMessage gameHelpMessage = ((GameHelpMessage)extra);
                // Opens another message list page aimed at the sender of the help message.
                Navigation.jumpToRouteWithParams(PageType.imMessageListPage,  new BundleBuilder()
                        .putString("targetId", messageInfo.getAppUid())
                        .putLong("help_id", gameHelpMessage.id)
                        .getBundle());
                onActionStart(messageInfo);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hook with an empty body, called before several actions; subclasses may override it.
     */
    protected void onActionStart(MessageInfo messageInfo) {
    }

    protected void onActionEnd(MessageInfo messageInfo) {
    }

    /**
     * Works out the thread root id and opens the detail page. A forwarding or audit card message
     * is its own root. A reply uses its data's rootMsgId. A message with replyCount > 0 becomes
     * the root itself. Any other message returns without navigating.
     */
    protected void openMessageDetail(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        String dataType = messageInfo.getDataType();
        int chatType = messageInfo.getChatType();
        boolean isForwarding = TextUtils.equals(dataType, "forwarding");
        String rootMsgId = null;
        if (TextUtils.equals(dataType, "custom_audit_url_card")
                || TextUtils.equals(dataType, "forwarding")) {
            rootMsgId = messageInfo.getMessageId();
        } else {
            final
            MessageData data = (MessageData)messageInfo.getDataObject();
            // A non-card message whose data cannot be read as MessageData cannot be opened.
            if (data == null) {
                return;
            }

            if (messageInfo.isReferMessage()) {
                rootMsgId = data.rootMsgId;
            }

            // Reached when the message is not a reply or its root id is empty. Only messages that
            // already have replies open their own thread.
            if (TextUtils.isEmpty(rootMsgId)) {
                if (data.replyCount > 0) {
                    rootMsgId = messageInfo.getMessageId();
                }
            }
        }
        if (TextUtils.isEmpty(rootMsgId)) {
            return;
        }
        PageType.imMessageDetailPage.jumpWithParams(new BundleBuilder()
                .putString("message_id", rootMsgId)
                .putInt("chat_type", chatType)
                .putBoolean("forward_mode", isForwarding)
                .putParcelable("msg", messageInfo)
                .putBundle("statInfo", getStatInfo())
                .putString("statPrefix", getStatPrefix())
                .getBundle());
    }

    /**
     * Passing null clears every selection while flipping the mode, which is how both entering and
     * leaving are done from the panel and from back presses.
     */
    private void toggleMultiSelectMode() {
        toggleMultiSelectItem(null);
    }

    private void toggleMultiSelectItem(MessageInfo messageInfo) {
        ObservableList<TypedEntry> list = adapter.getModel();
        // With an empty or missing model the mode is not toggled at all, so multiSelectMode stays
        // as it was.
        if (list == null || list.size() <= 0) {
            return;
        }

        multiSelectMode = !multiSelectMode;
        TypedEntry entry;
        MessageInfo info;
        for (int i = 0, size = list.size(); i < size; i++) {

            entry = list.get(i);
            info = (MessageInfo)entry.getEntry();

            // Every entry is reset to unselected on each toggle, whether the mode is being
            // switched on or off, so no selection survives a toggle.
            info.setTag(new BooleanFlag(false));

            // Matching is by identity, not equals, so only the exact object the holder reported is
            // marked.
            if (messageInfo != null && messageInfo == info) {
                info.setTag(new BooleanFlag(true));
            }
        }

        setHoldersMultiSelect(multiSelectMode);

        // Notifies the model after the holders have switched mode, so the rebound rows show the
        // new selectable state and the reset flags.
        list.notifyChanged();
        showMultiOptionPanel(multiSelectMode);
    }

    /**
     * Shows or hides the panel and reattaches the click listeners on every call. Without a panel
     * it returns early, although the mode itself has already flipped.
     */
    private void showMultiOptionPanel(boolean show) {
        View panel = getMultiOptionPanel();
        if (panel == null) {
            return;
        }

        panel.setVisibility(show ? View.VISIBLE : View.GONE);

        View cancel = panel.findViewById(R.id.tv_multi_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> onMultiCancelClick(v));
        }

        View forward = panel.findViewById(R.id.tv_multi_forward);
        if (forward != null) {
            forward.setOnClickListener(v -> onMultiForwardClick(v));
        }

        View recall = panel.findViewById(R.id.tv_multi_recall);
        if (recall != null) {
            // The recall button is shown only when getUserRole() returns 2 or 4. The base class
            // returns 0, so it is hidden unless a subclass overrides that.
            recall.setVisibility(getUserRole() == 2 || getUserRole() == 4 ? View.VISIBLE : View.GONE);
            recall.setOnClickListener(v -> onMultiRecallClick(v));
        }
    }

    private void onMultiCancelClick(View v) {
        toggleMultiSelectMode();
    }

    private void onMultiForwardClick(View v) {
        forwardSelectedMessages();
    }

    private void onMultiRecallClick(View v) {
        confirmRecall();
    }

    protected View getMultiOptionPanel() {
        return multiOptionPanel;
    }

    /**
     * Collects messages from the retained list whose tag is a BooleanFlag set to true. Messages
     * without a tag or with another tag type are skipped.
     */
    protected List<MessageInfo> getSelectedMessages() {
        List<MessageInfo> result = new ArrayList<>();
        for (MessageInfo info : mMessageList) {
            if (info.getTag() instanceof BooleanFlag) {
                if (((BooleanFlag)info.getTag()).flag) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    private void confirmRecall() {
        // The selection must be read before toggleMultiSelectMode, because the toggle resets every
        // flag to false.
        List<MessageInfo> messages = getSelectedMessages();
        if (messages.size() <= 0) {
            // With nothing selected, the mode stays on and the user is asked to pick messages.
            ToastUtils.showAppShortToast("请选择消息");
            return;
        }

        toggleMultiSelectMode();

        List<String> messageIds = new ArrayList<>();
        for (MessageInfo info : messages) {
            messageIds.add(info.getMessageId());
        }

        // The dialog is attached to the top activity from AppContext rather than to this
        // fragment's context.
        new MessageDialog(AppContext.getInstance().getTopActivity())
                .setSubContent("是否确定撤回选中的" + messageIds.size() + "条消息？\r\n该操作不可逆")
                .setCancelText("考虑一下")
                .setConfirmText("确定撤回")
                .setConfirmListener(v -> recallMessages(messageIds, v))
                .show();
    }

    /**
     * Uses getChatType() again rather than the cached chatType field.
     */
    private void recallMessages(List<String> messageIds, View v) {
        MessageCenter.getInstance().getChatApi().fetchRecalledMessages(getChatType(), messageIds, new DataResultCallback<RecallMessageResult>() {
            @Override
            public void onSuccess(RecallMessageResult recallMessageResult) {

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
    }

    private void forwardSelectedMessages() {
        // As in confirmRecall, the selection is captured before the toggle clears the flags.
        List<MessageInfo> messages = getSelectedMessages();
        if (messages.size() <= 0) {
            ToastUtils.showAppShortToast("请选择消息");
            return;
        }

        toggleMultiSelectMode();

        // All forwardable messages are packed into one "forwarding" message, which is serialized
        // into the data of a wrapper MessageInfo.
        MessageForwardingData forwardingData = new MessageForwardingData();
        forwardingData.name = getForwardName();
        MessageInfo wrapper = new MessageInfo();
        wrapper.setChatType(getChatType());
        wrapper.setDataType("forwarding");

        // 是否包含了聊天记录，包含了弹框提示，下同
        boolean hasForwarding = false;
        boolean hasInvite = false;
        boolean hasContentCard = false;

        // Chat records, game invites and content cards are never packed and only raise a notice.
        // Other messages are packed unless their state is 4 or 1.
        for (MessageInfo info : messages) {
            if ("forwarding".equals(info.getDataType())) {
                hasForwarding = true;
            } else if ("custom_game_invite".equals(info.getDataType())) {
                hasInvite = true;
            } else if ("custom_content_card".equals(info.getDataType())) {
                hasContentCard = true;
            } else {
                if (info.getState() != 4 && info.getState() != 1) {
                    forwardingData.addMessage(info);
                }
            }
        }
        wrapper.setData(JsonUtils.toJsonString(forwardingData));
        if (hasForwarding || hasInvite || hasContentCard) {
            StringBuilder subBuilder = new StringBuilder("选择的消息中，");
            if (hasForwarding) {
                subBuilder.append("聊天记录");
            }
            if (hasInvite) {
                // A separator is added only when a category already follows the prefix. Chat
                // records plus content cards gives "选择的消息中，聊天记录、内容消息不能合并转发".
                if (!"选择的消息中，".equals(subBuilder.toString())) {
                    subBuilder.append("、");
                }
                subBuilder.append("邀请消息");
            }
            if (hasContentCard) {
                if (!"选择的消息中，".equals(subBuilder.toString())) {
                    subBuilder.append("、");
                }
                subBuilder.append("内容消息");
            }
            subBuilder.append("不能合并转发");
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setSubContent(subBuilder.toString(), true);
            // If anything packable remains, the user may ignore the excluded types and continue.
            // Otherwise the dialog only offers an acknowledgement and nothing is forwarded.
            if (!CollectionUtils.isCollectionEmpty(forwardingData.list)) {
                dialog.setCancelText("取消").setConfirmText("忽略并继续")
                        .setConfirmListener(v -> onForwardConfirm(wrapper, v));
            } else {
                dialog.setCancelVisible(false);
                dialog.setConfirmText("确定");
            }
            dialog.show();
        } else {
            // With no excluded types but nothing packed, for example when every selected message
            // has state 4 or 1, a toast says forwarding is impossible.
            if (CollectionUtils.isCollectionEmpty(forwardingData.list)) {
                ToastUtils.showAppShortToast("消息未发送，无法转发");
            } else {
                forwardMessage(wrapper);
            }
        }
    }

    private void onForwardConfirm(MessageInfo wrapper, View v) {
        forwardMessage(wrapper);
    }

    @Override
    public boolean interceptBackPress() {
        // Back first leaves multi-select mode, then lets the send bar handle it, for example by
        // closing a panel, and only then falls back to the default handling.
        if (multiSelectMode) {
            toggleMultiSelectMode();
            return true;
        }
        if (sendBar != null && sendBar.handleBackPressed()) {
            return true;
        }
        return super.interceptBackPress();
    }

    /**
     * Name stored in the forwarding bundle built by forwardSelectedMessages.
     */
    protected abstract String getForwardName();

    /**
     * Wraps the single picked contact in a list so it shares the multi-target dialog path.
     */
    private void forwardToFriend(MessageInfo messageInfo, MessageInfo copyInfo, IMFriend friend) {
        List<IMFriend> list = new ArrayList<>();
        list.add(friend);
        showForwardDialog(messageInfo, copyInfo, list);
    }

    protected void showForwardDialog(final MessageInfo messageInfo, final MessageInfo copyInfo, final List<? extends Parcelable> friends) {
        final ForwardDialog dialog = new ForwardDialog(getContext());
        dialog.setContent(copyInfo)
                .setTargets(friends)
                .setConfirmListener(v -> onForwardDialogConfirm(dialog, copyInfo, friends, v))
                .show();
    }

    private void onForwardDialogConfirm(ForwardDialog dialog, MessageInfo copyInfo, List targets, View v) {
        forwardToTargets(dialog, copyInfo, targets);
    }

    /**
     * Builds a fresh copy for each target. An IMFriend becomes a single chat with its userId, and
     * a MessageForwardMenuItem becomes a group chat with its groupId. Any other Parcelable keeps
     * the single chat type with an empty target id.
     */
    private void forwardToTargets(ForwardDialog dialog, MessageInfo messageInfo, List<? extends Parcelable> list) {
        for (final Parcelable target : list) {
            int chatType = ChatType.SINGLE;
            String targetId = "";
            if (target instanceof IMFriend) {
                targetId = String.valueOf(((IMFriend)target).userId);
            } else if (target instanceof MessageForwardMenuItem) {
                targetId = String.valueOf(((MessageForwardMenuItem)target).groupId);
                chatType = ChatType.GROUP;
            }
            MessageInfo copyInfo = new MessageInfo();
            copyInfo.setTargetId(chatType, targetId);
            copyInfo.setDataType(messageInfo.getDataType());
            copyInfo.setData(messageInfo.getData());
            // The target id is passed as the statPrefix argument. Success is reported per target,
            // and failures are ignored.
            sendMessageWithListener(copyInfo, null, targetId, new MessageStatusListener() {
                @Override
                public void onMessageSent(@NonNull MessageInfo message) {
                    reportForwardStat("mes_operate_suc", target);
                }

                @Override
                public void onMessageFailed(@NonNull MessageInfo message, int errorCode, @NonNull String errorMsg) {

                }
            });

            // A note typed into the dialog is sent as a separate text message to the same target,
            // after the forwarded content.
            if (dialog.getInputText().length() > 0) {
                MessageTextData textData = new MessageTextData();
                textData.content = dialog.getInputText();
                MessageInfo info = new MessageInfo();
                info.setDataType("text");
                info.setData(JsonUtils.toJsonString(textData));
                info.setTargetId(chatType, targetId);
                sendMessage(info, null, targetId);
            }
        }
    }

    /**
     * For a friend, k1 is the user id and k2 stays empty. For a group item, k1 is its bizId and k2
     * is "lt". Any other target gives two empty values.
     */
    protected void reportForwardStat(String event, Parcelable target) {
        String k1 = "";
        String k2 = "";
        if (target instanceof IMFriend) {
            k1 = "" + ((IMFriend)target).userId;
        } else if (target instanceof MessageForwardMenuItem) {
            k1 = "" + ((MessageForwardMenuItem)target).bizId;
            k2 = "lt";
        }
        BizLogBuilder.map(buildStatName(event)).addBundle(getStatInfo()).
                        putValue("condition", "forward").putValue("k1", k1).putValue("k2", k2).commitAsync();
    }

    /**
     * Opens a preview of just this message's image, from the tapped view, and logs "pic_save"
     * through the result listener. It returns silently when the data has no url.
     */
    private void previewImage(MessageInfo msg, ImageView view) {
        MessageImageData data = JsonUtils.parseObject(msg.getData(), MessageImageData.class);
        if (data == null || data.url == null) {
            return;
        }
        final String[] urls = new String[] {
                data.url
        };
        MediaPreviewer.openUrlsFromViews(urls, 0, Collections.singletonList(view),
                new IResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        BizLogBuilder.map(buildStatName("pic_save"))
                                .addBundle(getStatInfo()).commitAsync();
                    }
                });
    }

    /**
     * Gathers every image url in the adapter model, skipping null entries, non-"pic" types and
     * state 8. For example, if the tapped message is the third image found, defaultPos is 2.
     */
    private void previewImages(MessageInfo msg, ImageView view) {
        List<String> list = new ArrayList<>();
        int defaultPos = 0;
        List<TypedEntry> data = adapter.getModel();
        for (int i = 0; i < data.size(); i++) {
            MessageInfo dataInfo = (MessageInfo)data.get(i).getEntry();
            if (dataInfo == null || dataInfo.getState() == 8
                    || !dataInfo.getDataType().equals("pic")) {
                continue;
            }
            JSONObject object = JSON.parseObject(dataInfo.getData());
            if (object != null) {
                String url = object.getString("url");
                if (url != null) {
                    list.add(url);
                    if (dataInfo.equals(msg)) {
                        defaultPos = list.size() - 1;
                    }
                }
            }
        }

        String[] urls = list.toArray(new String[0]);
        List<View> views = new ArrayList<>(urls.length);
        // The tapped view is repeated once per url, so each image in the preview uses the same
        // source view.
        for (int i = 0; i < urls.length; i++) {
            views.add(view);
        }
        MediaPreviewer.openUrlsFromViews(urls, defaultPos, views, new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                BizLogBuilder.map(buildStatName("pic_save"))
                        .addBundle(getStatInfo()).commitAsync();
            }
        });
    }

    /**
     * Returns false whether or not the message belongs to this conversation.
     */
    @Override
    public boolean onReceiveMessage(MessageInfo message) {
        if (!message.getTargetId().equals(targetId)) {
            return false;
        }
        return false;
    }

    @Override
    public boolean onReceiveMessageList(final List<MessageInfo> messages) {
        // Null or empty batches are rejected before the first element is read.
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        // Only the first message's target is checked, on the assumption that a batch belongs to
        // one conversation. Either way the result is false.
        if (!messages.get(0).getTargetId().equals(targetId)) {
            return false;
        }
        return false;
    }

    private void autoScrollIfAtBottom() {
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the fragment is no longer attached by the time the posted task
                // runs.
                if (!isAdded()) {
                    return;
                }
                MessageList list = mMessageList;
                if (list == null) {
                    return;
                }
                List<MessageInfo> messages = list;
                if (messages == null || messages.size() <= 0) {
                    return;
                }

                // 只有在最底下的情况下才自动滚动
                boolean scrollCanPerform = layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 2;
                // The list counts as at the bottom when the last visible position is the adapter
                // count minus 2, one before the final position. Otherwise the user has scrolled up
                // and is not moved.
                if (!scrollCanPerform) {
                    return;
                }

                // Waits 100ms before scrolling, and then only scrolls if the adapter still has
                // items.
                AppTaskExecutor.postDelayed(100L, new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.getItemCount() > 0) {
                            postScrollToBottom();
                        }
                    }
                });
            }
        });
    }

    private void loadSenderUser(final MessageInfo messageInfo) {
        if (messageInfo == null || TextUtils.isEmpty(messageInfo.getAppUid())
                || messageInfo.getChatType() != ChatType.GROUP) {
            return;
        }
        String senderId = messageInfo.getAppUid();
        if (TextUtils.equals(senderId, String.valueOf(ServiceLocator.getAccountService().getUserId()))) {
            return;
        }
        // The sender is loaded asynchronously, and the mention is inserted from the callback.
        MessageCenter.getInstance().loadSender(messageInfo, user -> updateSenderName(senderId, user));
    }

    private void updateSenderName(String uid, User user) {
        // If the sender cannot be loaded, no mention is inserted.
        if (user == null) {
            return;
        }
        insertAtText(MentionSpanUtil.createMentionText(uid, user.getDisplayNickname()), false);
    }

    private void onGroupAtNotification(long userId, String userName, String groupId) {
        // Mentions aimed at other groups are ignored, so each open chat only reacts to its own
        // group id.
        if (!TextUtils.equals(targetId, groupId)) {
            return;
        }
        insertAtText(MentionSpanUtil.createMentionText(String.valueOf(userId), userName), false);
    }

    /**
     * The fromFriendAt flag is passed through to the send bar. Both callers in this class pass
     * false.
     */
    private void insertAtText(SpannableString at, boolean fromFriendAt) {
        if (sendBar != null) {
            sendBar.insertMention(at, fromFriendAt);
        }
    }

    @Override
    public boolean onPersistMessage(MessageInfo messageInfo) {
        return false;
    }

    @Override
    public void onPersistMessages(List<MessageInfo> messages) {

    }

    @Override
    public void onSendMessage(MessageInfo messageInfo) {

    }

    @Override
    public String getPageName() {
        return "im_chat";
    }

    @Override
    public String getStatPrefix() {
        return "";
    }

    public Bundle getStatInfo() {
        return null;
    }

    @Override
    public Bundle getStatBundle() {
        return getStatInfo();
    }

    /**
     * Prefixes raw event names with getStatPrefix(). With the base empty prefix, "pic_save" stays
     * "pic_save".
     */
    protected String buildStatName(String rawName) {
        return getStatPrefix() + rawName;
    }

    private void reportChatShow() {
        BizLogBuilder.map(buildStatName("chat_show")).addBundle(getStatInfo()).commitAsync();
    }

    protected boolean shouldShowLongPressMenu() {
        return false;
    }

    public IResultListener getResultListener() {

        return null;
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Only AT_ONE_USER is handled. Its bundle supplies userId, userName and imGroupId for
        // onGroupAtNotification.
        if (AT_ONE_USER.equals(notification.name)) {
            Bundle data = notification.data;
            onGroupAtNotification(BundleUtils.getLong(data, "userId"),
                    BundleUtils.getString(data, "userName"),
                    BundleUtils.getString(data, "imGroupId"));
        }
    }

}
