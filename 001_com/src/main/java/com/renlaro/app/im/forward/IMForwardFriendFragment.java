/*
 * Fills the forward picker with the user's friends, read page by page from a FriendListPager. Each
 * page of IMFriend records becomes user-type ChannelItems in the shared items list: the first page
 * replaces the list and later pages append to it. After every successful load the shown list is
 * rebuilt from items through the current search keyword, and the pager's hasNext decides whether
 * the load-more footer stays active.
 */
package com.renlaro.app.im.forward;

import android.text.TextUtils;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.im.forward.viewHolder.IMForwardUserViewHolder;
import com.renlaro.app.im.friend.model.FriendListPager;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.libraries.channel.ChannelItem;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @desc 好友
 */
public class IMForwardFriendFragment extends IMForwardBaseList<PagedDataSource> {

    /**
     * The model must be a FriendListPager, because the load methods cast getOrCreateModel() to it.
     */
    @Override
    protected PagedDataSource createModel() {
        // Delegates to createFriendModel so a subclass can supply its own pager.
        return this.createFriendModel();
    }

    /**
     * On success items is rebuilt from scratch; on failure the error view appears, and its retry
     * button calls this method again.
     */
    @Override
    protected void loadFirstPage() {
        ((FriendListPager)getOrCreateModel()).loadFirstPage(true, new PagedCallback<List<IMFriend>, Void>() {
            @Override
            public void onSuccess(List<IMFriend> data, Void extraData) {
                // The callback can arrive after the fragment has left its activity; it then
                // returns without touching views or items.
                if (!IMForwardFriendFragment.this.isAdded() || IMForwardFriendFragment.this.getActivity() == null) {
                    return;
                }

                IMForwardFriendFragment.this.items.clear();
                IMForwardFriendFragment.this.addFriends(data);
                // Emptiness is tested before any filter, so the empty view means there are no
                // friends, not just no matches.
                if (IMForwardFriendFragment.this.items.isEmpty()) {
                    IMForwardFriendFragment.this.showEmptyView();
                } else {
                    // Redrawing applies the current keyword, so a search typed while loading is
                    // kept.
                    IMForwardFriendFragment.this.refreshFriendList();
                    IMForwardFriendFragment.this.showContent();
                    if (((FriendListPager)IMForwardFriendFragment.this.getOrCreateModel()).hasNext()) {
                        IMForwardFriendFragment.this.showLoadingMore();
                    } else {
                        IMForwardFriendFragment.this.resetLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {

                LogFacade.warnObject("IMFriendMyFriendFragment refresh onFailure " + code + " " + message);
                if (!IMForwardFriendFragment.this.isAdded() || IMForwardFriendFragment.this.getActivity() == null) {
                    return;
                }

                IMForwardFriendFragment.this.showError();
            }
        });
    }

    @Override
    protected void loadNextPage() {
        // The base version is empty, so this call changes nothing.
        super.loadNextPage();
        ((FriendListPager)getOrCreateModel()).loadNextPage(new PagedCallback<List<IMFriend>, Void>() {
            @Override
            public void onSuccess(List<IMFriend> data, Void aVoid) {
                if (IMForwardFriendFragment.this.getActivity() == null || !IMForwardFriendFragment.this.isAdded()) {
                    return;
                }
                // Appends to items without clearing them, then redraws the whole filtered list.
                IMForwardFriendFragment.this.addFriends(data);
                IMForwardFriendFragment.this.refreshFriendList();
                if (((FriendListPager)IMForwardFriendFragment.this.getOrCreateModel()).hasNext()) {
                    IMForwardFriendFragment.this.showLoadingMore();
                } else {
                    IMForwardFriendFragment.this.resetLoadMore();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogFacade.warnObject("SysMessageListFragment loadNext onFailure " + code + " " + message);
                if (IMForwardFriendFragment.this.getActivity() == null || !IMForwardFriendFragment.this.isAdded()) {
                    return;
                }
                IMForwardFriendFragment.this.showLoadFailed();
            }
        });
    }

    /**
     * A null page adds nothing. userId is stored as text, which the base list parses back with
     * Long.valueOf when a row is tapped.
     */
    private void addFriends(List<IMFriend> data) {
        if (data != null) {
            for (IMFriend f : data) {
                ChannelItem ci = new ChannelItem(IMForwardUserViewHolder.getViewType());
                ci.name = f.name;
                ci.id = String.valueOf(f.userId);
                ci.url = f.avatar;
                this.items.add(ci);
            }
        }
    }

    @Override
    protected void onSearchChanged() {
        this.refreshFriendList();
    }

    /**
     * Filtering is a case-sensitive substring test on the name, and rows with a null name drop out
     * only while a keyword is set. With keyword "an", "Dana" is kept and "ANNA" is dropped.
     */
    private void refreshFriendList() {
        // Cleared first so each call replaces, rather than adds to, the shown rows.
        this.listHelper.clearItems();
        List<ChannelItem> items;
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

    protected FriendListPager createFriendModel() {
        return new FriendListPager(0);
    }

    @Override
    protected String getTitle() {
        return "选择玩伴";
    }

    @Override
    protected boolean isSearchable() {
        // Enables the load-more footer, which drives loadNextPage.
        return true;
    }
}
