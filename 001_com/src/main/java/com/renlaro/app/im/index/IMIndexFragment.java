/*
 * Shows a message index list built from two sources: a system-message summary loaded by
 * SysMessageSummaryLoader, and the conversation list queried from MessageCenter. loadData fetches
 * the summary first and stores it in sysMessageSummary. It then calls refreshConversationList,
 * which waits 500 ms, queries conversations, builds rows on a worker thread and hands them to the
 * adapter on the UI thread. Push commands, framework notifications and message or count callbacks
 * patch the cached summary and call refresh, which goes through the same delayed path. The "type"
 * extra decides which rows appear and which handlers are registered, and onDestroy removes every
 * registration.
 */
package com.renlaro.app.im.index;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.im.index.model.GroupConversationItem;
import com.renlaro.app.im.index.model.ConversationItem;
import com.renlaro.app.im.index.model.SysMessageSummaryLoader;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;
import com.renlaro.app.model.message.SysMessage;
import com.renlaro.app.model.message.SysMessageSummary;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.MessageCallback;
import com.renlaro.messageapi.CountCallback;
import com.renlaro.messageapi.model.GroupNotificationSetting;
import com.renlaro.messageapi.PushCommandHandler;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class IMIndexFragment extends TemplateListFragment
        implements NotificationObserver, MessageCallback, CountCallback, PushCommandHandler {

    /**
     * Read from the "type" extra in onCreate, before any view or data code uses it. A value of 0
     * gives the full index with reply-me, system, group and folded stranger rows, plus the
     * system-message handlers. A value of 2 lists only hidden single chats.
     */
    private int type;

    @Override
    protected PagedDataSource createModel() {
        return newModel();
    }

    /**
     * getModel casts whatever the superclass returns to SysMessageSummaryLoader. createModel is
     * where that loader type is supplied, so these two must change together.
     */
    @Override
    protected PagedDataSource getOrCreateModel() {
        return getModel();
    }

    /**
     * The latest system summary. A successful load replaces it, and push commands plus read or
     * cleared notifications then patch it in place. buildItems reads it to make the reply-me and
     * system rows; null means neither row is built.
     */
    private SysMessageSummary sysMessageSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = BundleUtils.getInt(getExtras(), "type");
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // The background is applied only when the fragment stands alone; when embedded in a
        // parent, resource 0 leaves it unset.
        rootView.setBackgroundResource(getParentFragment() == null ? R.color.color_bg : 0);
        // Only the type 0 list shows system and reply rows, so only it listens for the commands
        // and notifications that change them.
        if (type == 0) {
            MessageCenter.getInstance().addCommandHandler("cmd_custom_cg_sys_msg", this);
            MessageCenter.getInstance().addCommandHandler("cmd_user_reply_content", this);

            Framework.getInstance().getNavigator().addObserver("notification_system_message_no_disturb_changed", this);
            Framework.getInstance().getNavigator().addObserver("notification_system_message_cleared", this);
            Framework.getInstance().getNavigator().addObserver("notification_system_message_read", this);
            Framework.getInstance().getNavigator().addObserver("notification_reply_me_message_read", this);
        }
        // Login and logout apply to every type; onNotify answers them with a full reload.
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_login", this);
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_logout", this);
    }

    protected SysMessageSummaryLoader newModel() {
        return new SysMessageSummaryLoader(type);
    }

    protected SysMessageSummaryLoader getModel() {
        return (SysMessageSummaryLoader)super.getOrCreateModel();
    }

    @Override
    protected void loadData() {
        loadData(false);
    }

    /**
     * refresh is true only for pull-to-refresh. That path skips the loading view and closes the
     * pull header instead. A false value shows the loading view, and the error view if the load
     * fails. startTime is carried through both stages so each log can report elapsed time.
     */
    private void loadData(final boolean refresh) {
        if (!refresh) {
            showLoading();
        }
        final long startTime = SystemClock.uptimeMillis();
        BizLogBuilder.map("im_index_load_start").putValue("k1", refresh).putValue("k2", type).commitAsync();
        getModel().loadFirstPage(true, new PagedCallback<SysMessageSummary, Void>() {
            @Override
            public void onSuccess(SysMessageSummary summary, Void nextToken) {
                // The callback may arrive after the fragment is detached; touching views then
                // would fail, so the result is dropped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, true);
                }
                sysMessageSummary = summary;
                BizLogBuilder.map("im_index_load_sys_success").putValue("k1", refresh).putValue("k2", type)
                    .putValue("duration", SystemClock.uptimeMillis() - startTime).commitAsync();
                // Conversations are queried only after the summary succeeds, so buildItems sees
                // the new summary. When the summary fails, the conversation list is not reloaded
                // at all.
                refreshConversationList(refresh, startTime);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("IMIndexFragment refresh onFailure " + errorCode + " " + errorMessage);
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                BizLogBuilder.map("im_index_load_sys_fail").putValue("k1", refresh).putValue("k2", type)
                    .putValue("duration", SystemClock.uptimeMillis() - startTime).commitAsync();
                // A failed pull-to-refresh only closes the header and keeps the current rows. A
                // failed first load shows the error view, whose retry button calls
                // loadData(false).
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, false);
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Holds the pending delayed task; non-null means one is already queued. Calls made during the
     * 500 ms wait add nothing, so a burst of events causes one query. The first call's ptr and
     * startTime win; for example, loadData followed 100 ms later by refresh(false) still logs the
     * loadData timings.
     */
    private Runnable refreshTask;

    private void refreshConversationList(boolean ptr, long startTime) {
        if (refreshTask == null) {
            LogFacade.infoObject("IMIndexFragment refreshConversationList ptr=" + ptr);
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Queries the conversation list through MessageCenter; the result arrives in
                    // onQueryFinish and is cast to ConversationEvent.
                    MessageCenter.getInstance().addMessageObserver(new QueryCallback() {
                        @Override
                        public void onQueryFinish(Object data) {
                            handleConversations((ConversationEvent)data);
                        }

                        public void handleConversations(final ConversationEvent event) {
                            if (!isAdded() || getActivity() == null) {
                                return;
                            }
                            // refresh() passes startTime 0, so event-driven rebuilds skip the
                            // timing logs and only loadData-started ones are measured.
                            if (startTime > 0) {
                                BizLogBuilder.map("im_index_load_conversations_success").putValue("k1", ptr).putValue("k2", type)
                                    .putValue("duration", SystemClock.uptimeMillis() - startTime).commitAsync();
                            }
                            // buildItems runs on a background thread because it walks every
                            // conversation and asks MessageCenter about each one. The result is
                            // then posted back to the UI thread for the adapter.
                            AppTaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    final List<ConversationItem> items = buildItems(event);
                                    AppTaskExecutor.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded() || getActivity() == null) {
                                                return;
                                            }
                                            if (startTime > 0) {
                                                BizLogBuilder.map("im_index_load_success").putValue("k1", ptr).putValue("k2", type)
                                                    .putValue("duration", SystemClock.uptimeMillis() - startTime).commitAsync();
                                            }
                                            // Message and count callbacks are registered only once
                                            // a list has been shown. Conversation changes
                                            // therefore start triggering refreshes only after the
                                            // first successful build.
                                            MessageCenter.getInstance().addMessageCallback(IMIndexFragment.this);
                                            MessageCenter.getInstance().addCountCallback(IMIndexFragment.this);
                                            // Either a null or an empty result clears the adapter
                                            // and shows the empty view, whose button reloads.
                                            if (items == null || items.isEmpty()) {
                                                listHelper.clearItems();
                                                showEmptyView();
                                            } else {
                                                listHelper.setData((Collection)items);
                                                showContent();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // Cleared as soon as the query is issued, not when its result arrives. A new
                    // refresh can therefore be scheduled while this query is still in flight.
                    refreshTask = null;
                }
            };
            AppTaskExecutor.postDelayed(500L, refreshTask);
        }
    }

    /**
     * Used for every event-driven rebuild. The flag is passed through only as the logged ptr
     * value, and startTime 0 turns off the timing logs.
     */
    private void refresh(boolean userStrategy) {
        refreshConversationList(userStrategy, 0);
    }

    @Override
    protected boolean isToolbarEnabled() {
        // The fragment has its own toolbar only when it is not embedded in a parent fragment.
        return getParentFragment() == null;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        if (isToolbarEnabled()) {
            // Sets a fixed title, shown only in the standalone case.
            toolbar.setTitle("未关注人消息");
        }
    }

    @Override
    protected void initStateView() {
        super.initStateView();
        // Both the error-retry button and the empty-view button run a full reload with the loading
        // view.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        MultiTypeHolderFactory<ConversationItem> factory = new MultiTypeHolderFactory();
        factory.register(0, R.layout.im_layout_index_item, IMIndexViewHolder.class);
        factory.register(1, R.layout.im_layout_index_reply_me_item, IMIndexReplyMeViewHolder.class);
        // Rows of type "reply_me" use view type 1 and the reply-me layout. Every other row,
        // whether system, user, group or strangers, uses view type 0 and the shared index layout.
        factory.setConverter(new MultiTypeHolderFactory.PositionConverter<ConversationItem>() {
            @Override
            public int convert(List<ConversationItem> dataList, int position) {
                return TextUtils.equals(dataList.get(position).type, "reply_me") ? 1 : 0;
            }
        });
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList<>(), factory);
        listHelper.setHasStableIds(true);
        recyclerView.setAdapter(listHelper);
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the list cannot scroll further up, that is,
                // when it is at the top.
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull runs the same two-stage load with refresh=true.
                loadData(true);
            }

            @Override
            public void onStatusChanged(int state) {

            }

            @Override
            public void onReset() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the type 0 registrations made in onContentViewCreated.
        if (type == 0) {
            MessageCenter.getInstance().removeCommandHandler(this);
            Framework.getInstance().getNavigator().removeObserver("notification_system_message_no_disturb_changed", this);
            Framework.getInstance().getNavigator().removeObserver("notification_system_message_cleared", this);
            Framework.getInstance().getNavigator().removeObserver("notification_system_message_read", this);
            Framework.getInstance().getNavigator().removeObserver("notification_reply_me_message_read", this);
        }
        // These callbacks are removed for every type, even if the first list build never happened
        // and they were never added.
        MessageCenter.getInstance().removeMessageCallback(this);
        MessageCenter.getInstance().removeCountCallback(this);
        Framework.getInstance().getNavigator().removeObserver("notify_account_state_changed_login", this);
        Framework.getInstance().getNavigator().removeObserver("notify_account_state_changed_logout", this);
    }

    /**
     * Runs on a worker thread. The summary is copied into a local first, so a reassignment on the
     * UI thread mid-build cannot give the reply-me and system rows different summaries.
     */
    private List<ConversationItem> buildItems(ConversationEvent event) {
        List<ConversationItem> items = new ArrayList<>();
        SysMessageSummary summary = this.sysMessageSummary;
        if (type == 0 && summary != null) {
            if (summary.replyMsg != null) {
                ConversationItem item = new ConversationItem();
                item.type = "reply_me";
                // Long.MAX_VALUE is the largest possible activity time, so any ordering by
                // lastActiveTime puts this row at the extreme end.
                item.lastActiveTime = Long.MAX_VALUE;
                item.unreadCount = summary.replyMsg.unReadReplyCount;
                item.lastMessage = "回复我的";
                item.avatar = ImageLoader.resourceUrl(R.drawable.cg_message_reply_icon);
                items.add(item);
            }

            if (summary.lastMsg != null) {
                ConversationItem item = new ConversationItem();
                item.type = "system";
                item.userId = String.valueOf(summary.lastMsg.userId);
                item.unreadCount = summary.unReadCount;
                item.name = summary.lastMsg.nickname;
                item.avatar = ImageLoader.resourceUrl(R.drawable.cg_message_system_icon);
                item.lastMessage = summary.lastMsg.nickname;
                item.lastActiveTime = summary.lastMsg.sendTime;
                item.subtitle = summary.lastMsg.previewMsg;
                // Muting follows the global system no-disturb flag. The no_disturb_changed
                // notification triggers a rebuild so this value is read again.
                item.muted = MessageCenter.getInstance().isSysMessageNoDisturb();
                items.add(item);
            }
        }

        // Without a conversation event, only the summary rows are returned, still unsorted.
        if (event == null) { return items; }
        ConversationInfo strangersInfo = null;
        int strangersUnread = 0;
        for (ConversationInfo conversation : (List<ConversationInfo>) event) {
            // Null entries are skipped. For any type other than 0, only single chats are
            // considered.
            if (conversation == null || (type != 0 && conversation.getChatType() != ChatType.SINGLE)) {
                continue;
            }
            if (conversation.getChatType() == ChatType.SINGLE) {
                String uid = conversation.getTargetId();
                // A single chat without a target id cannot become a user row, so it is logged and
                // dropped.
                if (TextUtils.isEmpty(uid)) {
                    LogFacade.warnObject("IMIndexModel Invalid uid: " + uid);
                    continue;
                }
                boolean isStranger = MessageCenter.getInstance().isConversationHidden(conversation);
                // In type 0, visible chats get their own row and hidden chats are folded into one
                // strangers row. In type 2, only hidden chats get rows. Every other pairing is
                // dropped. For example, type 0 with hidden chats at times 10, 30, 20 and unread
                // counts 0, 2, 1 gives one strangers row built from the chat at 30, with
                // strangersUnread 3.
                if ((type == 0 && !isStranger) || (type == 2 && isStranger)) {
                    ConversationItem item = new ConversationItem();
                    item.type = "user";
                    item.userId = uid;
                    item.lastActiveTime = conversation.getModifyTime();
                    item.unreadCount = conversation.getUnreadCount();
                    item.top = MessageCenter.getInstance().isTop(conversation);
                    // In type 2 every row is a hidden chat, so every row there is shown as muted.
                    item.muted = MessageCenter.getInstance().isMutedConversation(conversation) || isStranger;
                    MessageInfo lastMessage = conversation.getLastMessage();
                    if (lastMessage != null) {
                        item.subtitle = MessageCenter.getSummaryText(lastMessage);
                        item.extra = lastMessage.getDataType();
                    }
                    items.add(item);
                } else if (type == 0 && isStranger) {
                    // Keeps the most recently modified hidden chat. On equal times, the one seen
                    // first stays.
                    if (strangersInfo == null || conversation.getModifyTime() > strangersInfo.getModifyTime()) {
                        strangersInfo = conversation;
                    }
                    strangersUnread += conversation.getUnreadCount();
                }
            } else if (type == 0 && conversation.getChatType() == ChatType.GROUP) {
                long groupId = conversation.getGroupId();
                // A group chat whose notification setting is not available yet gets no row in this
                // build.
                GroupNotificationSetting groupNotificationSetting = MessageCenter.getInstance().getGroupSetting(groupId);
                if (groupNotificationSetting != null) {
                    GroupConversationItem item = new GroupConversationItem();
                    item.groupId = groupId;
                    item.lastActiveTime = conversation.getModifyTime();
                    item.unreadCount = conversation.getUnreadCount();
                    item.notificationType = groupNotificationSetting.getRealType();
                    MessageInfo lastMessageInfo = conversation.getLastMessage();
                    if (lastMessageInfo != null) {
                        String speaker = lastMessageInfo.getAppUid();
                        item.extra = lastMessageInfo.getDataType();
                        item.userId = speaker;
                        item.subtitle = MessageCenter.getSummaryText(lastMessageInfo);
                    }
                    items.add(item);
                }
            }

        }

        // The single folded row for every hidden chat. It takes its id, time and subtitle from the
        // newest one and is always muted.
        if (type == 0 && strangersInfo != null) {
            ConversationItem strangersItem = new ConversationItem();
            strangersItem.type = "strangers";
            strangersItem.userId = strangersInfo.getTargetId();
            strangersItem.lastActiveTime = strangersInfo.getModifyTime();
            strangersItem.lastMessage = "未关注人消息";
            strangersItem.avatar = ImageLoader.resourceUrl(R.drawable.cg_message_unfollow_icon);
            // -1 marks unread messages from unfollowed users without a count
            strangersItem.unreadCount = strangersUnread > 0 ? -1 : 0;
            strangersItem.muted = true;
            strangersItem.subtitle = MessageCenter.getSummaryText(strangersInfo.getLastMessage());
            items.add(strangersItem);
        }
        // Final order comes from ConversationItem's own compareTo, which GroupConversationItem
        // rows share.
        Collections.sort(items);
        return items;
    }

    @Override
    public String getPageName() {
        return "im";
    }

    @Override
    public void onPushCommand(String command, Object data) {
        LogFacade.infoObject("IMIndexFragment onPushCommand " + command);
        if (data instanceof SysMessage) {
            SysMessage sysMessage = (SysMessage)data;
            // A system message without content is ignored and changes no count.
            if (sysMessage.content == null) {return;}
            SysMessageSummary summary = sysMessageSummary != null ? sysMessageSummary : new SysMessageSummary();
            if (summary.lastMsg == null) {summary.lastMsg = new SysMessageSummary.LastMessage();}
            summary.unReadCount += 1;
            summary.lastMsg.avatarUrl = sysMessage.avatarUrl;
            summary.lastMsg.msgId = sysMessage.msgId;
            summary.lastMsg.nickname = sysMessage.nickname;
            summary.lastMsg.sendTime = sysMessage.sendTime;
            summary.lastMsg.userId = sysMessage.userId;
            summary.lastMsg.previewMsg = sysMessage.toMsgString();
            sysMessageSummary = summary;
            refresh(false);
        } else if (TextUtils.equals("cmd_user_reply_content", command)) {
            SysMessageSummary summary = sysMessageSummary != null ? sysMessageSummary : new SysMessageSummary();
            if (summary.replyMsg == null) {summary.replyMsg = new SysMessageSummary.ReplyMsg();}
            summary.replyMsg.unReadReplyCount += 1;
            sysMessageSummary = summary;
            refresh(false);
        }
    }

    @Override
    public Class getCommandDataClass(String command) {
        if ("cmd_custom_cg_sys_msg".equals(command)) {
            return SysMessage.class;
        }
        return null;
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        LogFacade.infoObject("IMIndexFragment onNotify " + notification.name);
        if ("notify_account_state_changed_logout".equals(notification.name)
            || "notify_account_state_changed_login".equals(notification.name)) {
            loadData(false);
        } else if ("notification_system_message_no_disturb_changed".equals(notification.name)) {
            refresh(false);
        } else if ("notification_system_message_cleared".equals(notification.name)) {
            sysMessageSummary = null;
            refresh(false);
        } else if ("notification_system_message_read".equals(notification.name)) {
            if (sysMessageSummary != null) {
                sysMessageSummary.unReadCount = 0;
                refresh(false);
            }
        } else if ("notification_reply_me_message_read".equals(notification.name)) {
            if (sysMessageSummary != null && sysMessageSummary.replyMsg != null) {
                sysMessageSummary.replyMsg.unReadReplyCount = 0;
                refresh(false);
            }
        }
    }

    @Override
    public void onMessage(ConversationEvent conversationEvent) {
        LogFacade.infoObject("IMIndexFragment onConversationListChanged");
        refresh(false);
    }

    @Override
    public void onCount(long totalCount) {
        LogFacade.infoObject("IMIndexFragment onGroupNotificationSettingChanged");
        refresh(false);
    }
}
