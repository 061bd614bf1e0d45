/*
 * Fills the forward picker with recent one-to-one conversations from MessageCenter, under a header
 * row that opens the friend picker. loadFirstPage registers a query observer; when conversations
 * arrive it keeps the target id of each single chat in items, then asks MessageCenter for those
 * users and copies their names and avatars onto the rows before drawing. Picking a friend through
 * the header returns the same userId, userName and url Bundle that tapping a row does in the base
 * list. There is no paging, because isSearchable returns false.
 */
package com.renlaro.app.im.forward;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;

import com.renlaro.app.im.forward.viewHolder.IMForwardSubtitleViewHolder;
import com.renlaro.app.im.forward.viewHolder.IMForwardUserViewHolder;
import com.renlaro.app.im.friend.model.FriendListPager;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelItem;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UsersCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * @desc 最近聊天
 */
public class IMForwardRecentFragment extends IMForwardBaseList<PagedDataSource> {

    @Override
    protected PagedDataSource createModel() {
        // createRecentModel returns null here; loading goes through MessageCenter and not through
        // the model.
        return this.createRecentModel();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        // Inflated with no parent and attached through addHeaderView, so it sits above the
        // adapter's rows.
        View titleView = this.getLayoutInflater().inflate(R.layout.share_layout_forward_title_more, null,
            false);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the friend page and waits for its result Bundle.
                PageType.shareFriendPage.createAction()
                    .setResultListener(
                        new IResultListener(){
                            @Override
                            public void onResult(final Bundle resultData) {
                                final long userId = BundleUtils.getLong(resultData, "userId");
                                // Only a positive userId counts as a pick; otherwise this page
                                // stays open.
                                if (userId > 0) {
                                    // The result is set and the page closed in a posted task, not
                                    // inside onResult itself.
                                    AppTaskExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses the same three keys as a tapped row in the base
                                            // list, so the caller reads one format whichever path
                                            // was taken.
                                            Bundle result = new Bundle();
                                            //设置返回的个联id
                                            result.putLong("userId", userId);
                                            //设置返回的名称
                                            result.putString("userName", BundleUtils.getString(resultData, "userName"));
                                            //设置返回的头像
                                            result.putString("url", BundleUtils.getString(resultData, "url"));
                                            IMForwardRecentFragment.this.setResult(result);
                                            IMForwardRecentFragment.this.handleBackPress();
                                        }
                                    });
                                }
                            }
                        }
                    )
                    .jumpTo();
            }
        });

        this.listHelper.addHeaderView(titleView);
    }

    @Override
    protected void loadFirstPage() {
        // Rows are built only when the observer reports a finished query; its data is cast to
        // ConversationEvent.
        MessageCenter.getInstance().addMessageObserver(new QueryCallback() {

            @Override
            public void onQueryFinish(Object data) {
                onConversationsLoaded((ConversationEvent)data);
            }

            public void onConversationsLoaded(ConversationEvent inbox) {

                if (!IMForwardRecentFragment.this.isAdded() || IMForwardRecentFragment.this.getActivity() == null) {
                    return;
                }

                // Cleared so a repeated load replaces the rows instead of adding to them.
                IMForwardRecentFragment.this.items.clear();
                List<ConversationInfo> infos = inbox == null ? null : (List<ConversationInfo>) inbox;
                if (infos != null && infos.size() > 0) {
                    List<String> userIds = new ArrayList<String>();
                    for (ConversationInfo info : infos) {
                        // Only SINGLE chats become rows; conversations of any other chat type are
                        // skipped.
                        if (info.getChatType() != ChatType.SINGLE) {
                            continue;
                        }
                        // A row starts with just the target id; its name and url are filled after
                        // the user lookup.
                        ChannelItem conv = new ChannelItem(IMForwardUserViewHolder.getViewType());
                        conv.id = info.getTargetId();
                        IMForwardRecentFragment.this.items.add(conv);
                        userIds.add(conv.id);
                    }
                    // Rows are drawn only once this lookup answers, so the list stays in the
                    // loading state until then.
                    MessageCenter.getInstance().getUsers(userIds, new UsersCallback() {
                        @Override
                        public void onGetUsers(@Nullable Map<String, User> data) {
                            if (!IMForwardRecentFragment.this.isAdded() || IMForwardRecentFragment.this.getActivity() == null) {
                                return;
                            }

                            // Rows whose id has no user in the map keep a null name and url. With
                            // ids "a" and "b" and a map holding only "a", row "b" stays unnamed
                            // and drops out whenever a keyword is set.
                            if (data != null) {
                                for (ChannelItem item : IMForwardRecentFragment.this.items) {
                                    User user = data.get(item.id);
                                    if (user != null) {
                                        item.url = user.avatar;
                                        item.name = user.name;
                                    }
                                }
                            }

                            IMForwardRecentFragment.this.refreshRecentList();
                            IMForwardRecentFragment.this.showContent();
                        }
                    });
                } else {
                    // With no conversations the list is emptied and shown as content rather than
                    // the empty view, and without the subtitle row.
                    IMForwardRecentFragment.this.listHelper.clearItems();
                    IMForwardRecentFragment.this.showContent();
                }

            }
        });
    }

    @Override
    protected void onSearchChanged() {
        this.refreshRecentList();
    }

    /**
     * The subtitle row is always added first, so it still shows when the filter matches nothing;
     * filtering follows the same case-sensitive name test as the friend list.
     */
    private void refreshRecentList() {
        this.listHelper.clearItems();
        List<ChannelItem> items;
        // A new subtitle item is made on every redraw, because clearItems removed the previous
        // one.
        ChannelItem title = new ChannelItem(IMForwardSubtitleViewHolder.getViewType());
        title.name = "最近聊天";
        this.listHelper.addItem(TypedItem.wrapWithType(title, IMForwardSubtitleViewHolder.getViewType()));
        if (TextUtils.isEmpty(this.searchKeyword)) {
            items = this.items;
        } else {
            items = new ArrayList<ChannelItem>();
            for (ChannelItem a : this.items) {
                if (a.name != null && a.name.contains(this.searchKeyword)) {
                    items.add(a);
                }
            }
        }

        this.listHelper.addAllItems((Collection) TypedItem.wrapListWithType(items, IMForwardUserViewHolder.getViewType()));
    }

    protected FriendListPager createRecentModel() {
        return null;
    }

    @Override
    protected String getTitle() {
        return "选择一个聊天";
    }

    @Override
    protected boolean isSearchable() {
        // Returning false means the base list creates no load-more footer, so loadNextPage is
        // never triggered here.
        return false;
    }
}
