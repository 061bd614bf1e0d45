/*
 * Shows the system message list as a paged list with pull-to-refresh, and keeps it in step with
 * pushed messages and with a clear notification. The template base calls loadData, which runs
 * refresh(false). refresh asks the SysMessageListLoader for the first page, replaces the adapter's
 * contents and sets the load-more footer from hasNext; loadMore then appends each next page. The
 * adapter listHelper and the loader from getOrCreateModel are the state that refresh, loadMore,
 * onNotify and onPushCommand all share. The push handler is registered in onContentViewCreated and
 * removed in onDestroy, and each pushed SysMessage goes to the top of the list.
 */
package com.renlaro.app.im.index;

import android.view.View;

import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.im.R;
import com.renlaro.app.im.index.model.SysMessageListLoader;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.RefreshHandler;
import com.renlaro.app.model.message.SysMessage;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表页
 */

@PageRegistration(
    value = "notification_system_message_cleared"
)
public class SysMessageListFragment extends TemplateListFragment implements NotificationObserver, PushCommandHandler {

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbar.setTitle("系统消息");
        // The settings icon in the toolbar jumps to the system message settings page.
        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_setting_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageType.imSysMessageSettingsPage.jump();
            }
        }));
    }

    @Override
    protected PagedDataSource createModel() {
        // Delegates to createRepository. Every later use casts getOrCreateModel() to
        // SysMessageListLoader, so any override must return that type.
        return createRepository();
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        rootView.setBackgroundResource(R.color.color_bg);
        // getCommandDataClass maps this command to SysMessage, and onPushCommand acts only when
        // data is a SysMessage.
        MessageCenter.getInstance().registerCommandHandler("cmd_custom_cg_sys_msg", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in onContentViewCreated, so pushes stop reaching a
        // destroyed fragment.
        MessageCenter.getInstance().unregisterCommandHandler(this);
    }

    /**
     * Overridable factory for the loader. It must return a SysMessageListLoader or a subclass,
     * because refresh, loadMore and onNotify cast to that type.
     */
    protected SysMessageListLoader createRepository() {
        return new SysMessageListLoader();
    }

    @Override
    public String getPageName() {
        return "im_system";
    }

    @Override
    protected void initStateView() {
        super.initStateView();
        // Both the retry button and the empty-view button reload with refresh(false), which shows
        // the full-screen loading state rather than the pull header.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(false);
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(false);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        MultiTypeHolderFactory multiTypeHolderFactory = new MultiTypeHolderFactory();
        // Only view type 0 is registered, so every row uses this layout and SysMessageViewHolder.
        multiTypeHolderFactory.register(0, R.layout.im_layout_sys_message_list_item, SysMessageViewHolder.class);

        // The adapter starts empty and is filled by refresh, loadMore and onPushCommand.
        listHelper = new ReplyAdapter(getContext(), new ArrayList(), multiTypeHolderFactory);
        // The footer calls loadMore when the user reaches the end of the list.
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setAdapter(listHelper);
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        ptrFrameLayout.setPtrHandler(new RefreshHandler() {
            @Override
            public boolean canRefresh(PtrFrameLayout frame, View content, View header) {
                // canScrollVertically(-1) is false only when the list is already at its top, so a
                // pull starts a refresh only from there.
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // Passes true so refresh skips the loading view and finishes the pull header
                // itself.
                refresh(true);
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
        // The first load shows the full-screen loading state.
        refresh(false);
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // The list is emptied locally and paging is reset, so the next load starts from the first
        // page again; no request is made here.
        if ("notification_system_message_cleared".equals(notification.name)) {
            listHelper.clearItems();
            ((SysMessageListLoader) getOrCreateModel()).resetPaging();
            showEmptyView();
        }
    }

    /**
     * fromRefresh is true for a pull gesture. Then the existing content stays visible, and both
     * outcomes must call refreshComplete to close the header. When it is false the loading, error
     * or empty state views are used instead.
     */
    private void refresh(final boolean fromRefresh) {
        if (!fromRefresh) {
            showLoading();
        }

        ((SysMessageListLoader) getOrCreateModel()).loadFirstPage(true, new PagedCallback<List<SysMessage>, Void>() {
            @Override
            public void onSuccess(List<SysMessage> list, Void aVoid) {
                // The read notification and the unread count refresh run before the lifecycle
                // check, so they happen even if the fragment is no longer attached.
                sendMessage("notification_system_message_read", null);
                MessageCenter.getInstance().refreshUnreadCount();

                // A late callback after the fragment is detached must not touch views.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // An empty or null first page clears the list and shows the empty state; the pull
                // header is finished on this path too.
                if (list == null || list.isEmpty()) {
                    listHelper.clearItems();
                    showEmptyView();
                    if (fromRefresh) {
                        ptrFrameLayout.refreshComplete(false, true);
                    }
                } else {
                    listHelper.setData(list);

                    // hasNext chooses between the load-more footer and its reset state.
                    if (((SysMessageListLoader) getOrCreateModel()).hasNext()) {
                        showLoadingMore();
                    } else {
                        resetLoadMore();
                    }

                    showContent();
                    if (fromRefresh) {
                        ptrFrameLayout.refreshComplete(false, true);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.warn("SysMessageListFragment refresh onFailure " + code + " " + msg);

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // A failed pull keeps the list that is already shown and only toasts. A failed
                // full load swaps in the error view, whose retry calls refresh(false).
                if (fromRefresh) {
                    ptrFrameLayout.refreshComplete(false, false);
                    ToastUtils.showAppShortToast("出错啦，请重试");
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Asks the loader for the page after the last one loaded, appends it to the rows already in
     * the adapter, and updates the footer.
     */
    private void loadMore() {
        ((SysMessageListLoader) getOrCreateModel()).loadNextPage(new PagedCallback<List<SysMessage>, Void>() {
            @Override
            public void onSuccess(List<SysMessage> list, Void aVoid) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // A null page appends nothing, but the footer is still updated from hasNext.
                if (list != null) {
                    listHelper.addAllItems(list);
                }
                if (((SysMessageListLoader) getOrCreateModel()).hasNext()) {
                    showLoadingMore();
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.warn("SysMessageListFragment loadNext onFailure " + code + " " + msg);

                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // Only the footer shows the failure; rows that are already loaded stay.
                showLoadFailed();
            }
        });
    }

    @Override
    public void onPushCommand(String cmd, Object data) {
        // Pushes can arrive while the fragment is detached; those are dropped.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (data instanceof SysMessage) {
            // Inserting at position 0 puts the newest message first. showContent replaces an empty
            // view that may have been showing.
            listHelper.insertItem(data, 0);
            showContent();

            // Marking messages as read and refreshing the unread count are posted to run after the
            // insert, not inline.
            AppTaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage("notification_system_message_read", null);
                    MessageCenter.getInstance().refreshUnreadCount();
                }
            });
        }
    }

    @Override
    public Class getCommandDataClass(String cmd) {
        // Any other command returns null.
        if ("cmd_custom_cg_sys_msg".equals(cmd)) {
            return SysMessage.class;
        }
        return null;
    }
}
