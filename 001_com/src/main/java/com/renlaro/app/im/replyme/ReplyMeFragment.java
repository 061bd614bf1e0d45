/*
 * Shows the paged list of replies to the user, where each ReplyMe row gets a holder chosen by the
 * data type of its origin content. loadData shows the loading view and fetches the first page.
 * Pull-to-refresh fetches the first page again without that full-screen loading. The load-more
 * footer fetches later pages and appends them to the adapter. A successful first page sends a read
 * notification and refreshes the unread count. Between onContentViewCreated and onDestroy, pushed
 * ReplyMe objects are inserted at the top of the list.
 */
package com.renlaro.app.im.replyme;

import com.renlaro.app.im.R;
import android.view.ViewGroup;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.im.replyme.viewholder.ReplyMeImageViewHolder;
import com.renlaro.app.im.replyme.viewholder.ReplyMeLinkViewHolder;
import com.renlaro.app.im.replyme.viewholder.ReplyMeMultipleImageViewHolder;
import com.renlaro.app.im.replyme.viewholder.ReplyMeTextViewHolder;
import com.renlaro.app.im.replyme.viewholder.ReplyMeUnsupportedViewHolder;
import com.renlaro.app.im.replyme.viewholder.ReplyMeVideoViewHolder;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.ReplyMePageLoader;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;
import com.renlaro.app.libraries.uikit.recyclerview.ColorDividerDrawable;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReplyMeFragment extends TemplateListFragment implements PushCommandHandler {

    /**
     * These type ids must match both the keys registered on the factory and the values the
     * converter returns. Id 0 is the fallback for anything the converter does not recognise.
     */
    private static final int UNSUPPORTED_REPLY_ME_ITEM = 0;
    private static final int TEXT_REPLY_ME_ITEM = 1;
    private static final int PICTURE_REPLY_ME_ITEM = 2;
    private static final int VIDEO_PLAYABLE_REPLY_ME_ITEM = 3;
    private static final int LINK_REPLY_ME_ITEM = 4;
    private static final int FILE_REPLY_ME_ITEM = 5;

    @Override
    protected PagedDataSource createModel() {
        return createRepository();
    }

    /**
     * createModel returns this, and both load methods cast getOrCreateModel() back to
     * ReplyMePageLoader, so an override must return a loader of that type.
     */
    protected ReplyMePageLoader createRepository() {
        return new ReplyMePageLoader();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // The divider is the screen width minus 16dp and 1px tall. For example, on a 1080px-wide
        // screen at density 3 it is 1080 - 48 = 1032px.
        ColorDividerDrawable dividerDrawable = new ColorDividerDrawable(getContext().getResources().getColor(R.color.color_divider),
            DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 16.0F), 1);
        dividerDrawable.setBounds(0, 0, 0, 1);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(dividerDrawable, false, false);
        recyclerView.addItemDecoration(itemDecoration);

        // Each register call ties a view type to a layout and a holder class. For example,
        // FILE_REPLY_ME_ITEM (5) uses the video layout and ReplyMeVideoViewHolder, and
        // VIDEO_PLAYABLE_REPLY_ME_ITEM (3) uses the multiple-image layout and holder.
        MultiTypeHolderFactory factory = new MultiTypeHolderFactory<>();
        factory.register(TEXT_REPLY_ME_ITEM, R.layout.im_viewholder_reply_me_text_item,
            ReplyMeTextViewHolder.class);
        factory.register(PICTURE_REPLY_ME_ITEM, R.layout.im_viewholder_reply_me_image_item,
            ReplyMeImageViewHolder.class);
        factory.register(VIDEO_PLAYABLE_REPLY_ME_ITEM, R.layout.im_viewholder_reply_me_multiple_image_item,
            ReplyMeMultipleImageViewHolder.class);
        factory.register(LINK_REPLY_ME_ITEM, R.layout.im_viewholder_reply_me_link_item,
            ReplyMeLinkViewHolder.class);
        factory.register(UNSUPPORTED_REPLY_ME_ITEM, R.layout.im_viewholder_reply_me_unsupported_item,
            ReplyMeUnsupportedViewHolder.class);
        factory.register(FILE_REPLY_ME_ITEM, R.layout.im_viewholder_reply_me_video_item, ReplyMeVideoViewHolder.class);
        //为不同类型设置对应的位置,位置和getItemViewType的返回值一样
        factory.setConverter(new MultiTypeHolderFactory.PositionConverter<ReplyMe>() {
            @Override
            public int convert(List<ReplyMe> list, int position) {
                ReplyMe replyMe = list.get(position);
                String contentDataType = null;

                // A null item, origin content, data or data type all fall through to the
                // unsupported type. Any data type string not listed below does the same. For
                // example, "pic" gives 2, which is shown by ReplyMeImageViewHolder.
                if (replyMe != null && replyMe.originContent != null && replyMe.originContent.data != null) {
                    contentDataType = replyMe.originContent.data.getDataType();
                }
                if (contentDataType == null) {
                    return UNSUPPORTED_REPLY_ME_ITEM;
                }
                switch (contentDataType) {
                    case "text":
                        return TEXT_REPLY_ME_ITEM;
                    case "pic":
                        return PICTURE_REPLY_ME_ITEM;
                    case "custom_audit_multi_image_text":
                        return VIDEO_PLAYABLE_REPLY_ME_ITEM;
                    case "video":
                        return FILE_REPLY_ME_ITEM;
                    case "custom_audit_url_card":
                        return LINK_REPLY_ME_ITEM;
                    default:
                        return UNSUPPORTED_REPLY_ME_ITEM;
                }
            }
        });

        // The adapter starts empty and is filled by loadPage. The load-more footer is attached to
        // this adapter and calls loadNextPage when it is triggered.
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList(), factory);
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(listHelper);

    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // The handler is added in onContentViewCreated and removed in onDestroy, so pushes stop
        // once the page is gone.
        MessageCenter.getInstance().addCommandHandler("cmd_user_reply_content", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the handler added in onContentViewCreated.
        MessageCenter.getInstance().removeCommandHandler(this);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbar.setTitle("回复我的");
    }

    @Override
    protected void onContentReady(ViewGroup contentView) {
        super.onContentReady(contentView);
        if (contentView != null) {
            contentView.setBackgroundResource(R.color.color_bg);
        }
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        // A pull calls loadPage(true), which skips the loading view and ends the pull animation
        // when the result arrives.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadPage(true);

            }

            @Override
            public void onRefreshFinish() {
                // do nothing
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadPage(false);
    }

    /**
     * refresh only changes the UI: whether the loading view is shown and whether the
     * pull-to-refresh state ends. Both paths call loadFirstPage with the same arguments.
     */
    private void loadPage(final boolean refresh) {
        if (!refresh) {
            showLoading();
        }

        ((ReplyMePageLoader) getOrCreateModel()).loadFirstPage(true, new PagedCallback<List<ReplyMe>, PageInfo>() {
            @Override
            public void onSuccess(List<ReplyMe> items, PageInfo pageInfo) {
                // The callback can arrive after the fragment is detached, so all UI work is
                // skipped in that case.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The read notification and the unread count refresh happen after any successful
                // first page, including an empty one.
                sendMessage("notification_reply_me_message_read", null);
                MessageCenter.getInstance().refreshUnreadCount();
                if (items == null || items.isEmpty()) {
                    // The list is cleared so that rows from before a refresh do not stay visible
                    // behind the empty view.
                    listHelper.clearItems();
                    showEmptyView();
                    if (refresh) {
                        ptrFrameLayout.refreshComplete(false, true);
                    }
                } else {
                    // A non-empty page replaces the whole list, and the footer state then follows
                    // the loader's hasNext.
                    listHelper.setData((Collection) items);
                    if (((ReplyMePageLoader) getOrCreateModel()).hasNext()) {
                        showLoadingMore();
                    } else {
                        resetLoadMore();
                    }
                    showContent();
                    if (refresh) {
                        ptrFrameLayout.refreshComplete(false, true);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // The failure is logged before the detach check, so it is recorded even when the
                // UI is no longer shown.
                LogFacade.warnObject((Object) ("ReplyMeFragment refresh onFailure " + code + " " + message));
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // A failed refresh keeps the rows already shown and only shows a toast. A failed
                // initial load replaces the content with the error view.
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, false);
                    ToastUtils.showAppShortToast("出错啦，请重试");
                } else {
                    showError();
                }
            }
        });
    }

    private void loadNextPage() {
        ((ReplyMePageLoader) getOrCreateModel()).loadNextPage(new PagedCallback<List<ReplyMe>, PageInfo>() {
            @Override
            public void onSuccess(List<ReplyMe> items, PageInfo pageInfo) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // A null page appends nothing, but the footer is still updated from hasNext.
                if (items != null) {
                    listHelper.addAllItems((Collection) items);
                }
                if (((ReplyMePageLoader) getOrCreateModel()).hasNext()) {
                    showLoadingMore();
                } else {
                    showNoMore();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogFacade.warnObject((Object) ("ReplyMeFragment loadNext onFailure " + code + " " + message));
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The toast text comes from ChannelKeyParser.rewriteKey using the server code and
                // message. The footer then switches to its failed state.
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(code, message));
                showLoadFailed();
            }
        });
    }

    @Override
    public void onPushCommand(String cmd, Object data) {
        // The pushed data is decoded as ReplyMe because getCommandDataClass returns that class.
        // Any other type is ignored. Each push is inserted at position 0, so the newest reply
        // appears at the top, and nothing here checks whether the reply is already in the list.
        if (data instanceof ReplyMe) {
            listHelper.insertItem(data, 0);
        }
    }

    @Override
    public Class getCommandDataClass(String cmd) {
        // Every command gets the same class, since only "cmd_user_reply_content" is registered by
        // this fragment.
        return ReplyMe.class;
    }

    @Override
    public String getPageName() {
        return "im_reply_me";
    }

}
