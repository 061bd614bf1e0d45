/*
 * Shows one category of games in a four-column grid with pull-to-refresh and paging, and hands the
 * tapped game back to the enclosing game-select screen. onCreate reads the category from the
 * extras, and createDataProvider turns it into a GamePageLoader. loadData and loadMore drive that
 * loader and push its pages into the shared listHelper adapter. A tap stores the game under the
 * key "game" as the result of the nearest RoomGameSelectFragment ancestor, then navigates back.
 */
package com.renlaro.app.room.fragment.gameselect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import cn.belrador.genericframework.ui.BaseFragment;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.RefreshHandler;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.fragment.RoomGameSelectFragment;
import com.renlaro.app.room.fragment.gameselect.viewholder.RoomGameSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RoomGameIndexFragment extends TemplateListFragment {

    /**
     * Both fields are set only in onCreate and stay 0 when the extras lack them. The loader gets
     * whatever they hold at the moment createDataProvider runs.
     */
    private int type;
    private int typeId;

    @Override
    protected PagedDataSource createModel() {
        return createDataProvider();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            String typeIdStr = bundle.getString("type_id");
            if (!TextUtils.isEmpty(typeIdStr)) {
                // The id arrives as a string, so "12" becomes 12. A non-numeric string makes
                // Integer.valueOf throw NumberFormatException.
                typeId = Integer.valueOf(typeIdStr);
            }
        }
    }

    /**
     * loadData and loadMore cast getOrCreateModel() to GamePageLoader, so an override must still
     * return that type.
     */
    protected GamePageLoader createDataProvider() {
        return new GamePageLoader(typeId, type);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        // View type 0 is the only type registered here, so every item from the loader is shown
        // with RoomGameSelectViewHolder.
        holderFactory.register(0, RoomGameSelectViewHolder.layoutRes, RoomGameSelectViewHolder.class, new ValueListener<Game>() {
            @Override
            public void onResult(Game value) {
                Bundle result = new Bundle();
                result.putParcelable("game", value);
                Fragment parentFragment = findGameSelectFragment(RoomGameIndexFragment.this);
                // With no RoomGameSelectFragment ancestor the result is skipped, but goBack still
                // runs.
                if (parentFragment instanceof BaseFragment) {
                    ((BaseFragment) parentFragment).setResult(result);
                }
                Navigation.goBack();
            }
        });
        listHelper = new ReplyAdapter(getContext(), new ArrayList<TypedItem>(), holderFactory);
        // A span count of 4 puts four games on each row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listHelper);
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                showIdle();
                loadMore();
            }
        });
    }

    // Walks up the parent chain to the hosting RoomGameSelectFragment.
    private Fragment findGameSelectFragment(Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        Fragment parent = fragment.getParentFragment();
        if (parent == null) {
            return null;
        } else if (parent instanceof RoomGameSelectFragment) {
            return parent;
        }

        // Returns null once the chain ends without a match. The recursion is as deep as the
        // fragments are nested.
        return findGameSelectFragment(parent);
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        ptrFrameLayout.setPtrHandler(new RefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the first page with refresh set to true, so the full-screen
                // loading state is skipped and the pull header is closed instead.
                loadData(true);
            }
        });
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected void loadData() {
        loadData(false);
    }

    /**
     * refresh is true only for a pull. With false, the loading state is shown and the header is
     * left alone.
     */
    private void loadData(final boolean refresh) {
        if (!refresh) {
            showLoading();
        }
        GamePageLoader pageLoader = (GamePageLoader) getOrCreateModel();
        pageLoader.loadFirstPage(true, new PagedCallback<List<TypedItem>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedItem> forumRoomBeans, PageInfo pageInfo) {
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, true);
                }
                // A null or empty first page shows the empty view. Otherwise setData replaces the
                // whole list, which drops the pages that loadMore added.
                if (forumRoomBeans != null && forumRoomBeans.size() > 0) {
                    listHelper.setData(forumRoomBeans);
                    showContent();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(String code, String messager) {
                if (refresh) {
                    // The header is closed on failure as well as on success before the error state
                    // is shown.
                    ptrFrameLayout.refreshComplete(false, true);
                }
                showError();
            }
        });
    }

    private void loadMore() {
        GamePageLoader pageLoader = (GamePageLoader) getOrCreateModel();
        pageLoader.loadNextPage(new PagedCallback<List<TypedItem>, PageInfo>() {
            @Override
            public void onSuccess(List<TypedItem> typedItems, PageInfo pageInfo) {
                // New items go after the existing ones. hasNext then picks between showIdle, which
                // keeps paging open, and resetLoadMore.
                listHelper.addAllItems(typedItems);
                GamePageLoader pageLoader = (GamePageLoader) getOrCreateModel();
                if (pageLoader.hasNext()) {
                    showIdle();
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(String code, String messager) {
                // A failed page keeps the items already shown and only switches the footer to its
                // failed state.
                showLoadFailed();
            }
        });
    }
}
