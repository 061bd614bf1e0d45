/*
 * Shows a paged list of help requests whose look depends on the "type" extra. Type 2 gives a
 * two-column grid of mini cards; any other value gives a vertical list of full cards. onCreate
 * reads type, gameId and the world flag. These values later feed both the model, built from type
 * and gameId, and the adapter's bind override, which hands gameId and the world flag to every
 * holder. loadData fetches the first page and replaces the adapter data. The load-more callback
 * fetches the next page and appends it, and after each page the footer state follows the model's
 * hasNext. The RecyclerView is exposed so a hosting bottom sheet can ask whether it can scroll.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.uikit.recyclerview.ColorDividerDrawable;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpListModel;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder.SeekHelpCardViewHolder;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder.SeekHelpMiniCardViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 社群求助列表Fragment
 */
public class SeekHelpListFragment extends TemplateListFragment {

    /**
     * All three fields keep their defaults of 0 and false when the fragment has no extras.
     */
    private int helpType;
    private long gameId;
    private boolean isWorldSocialGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_seekhelplist;
    }

    /**
     * Returns the same kind of model that createModel builds, keyed by type and gameId.
     */
    protected PagedDataSource createDataSource() {
        return createModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getExtras();
        // Without extras, helpType stays 0, which takes the full-card list branch below.
        if (bundle != null) {
            helpType = bundle.getInt("type");
            gameId = bundle.getLong("gameId");
            isWorldSocialGroup = bundle.getBoolean("is_world_social_group");
        }
    }

    protected SeekHelpListModel createModel() {
        return SeekHelpListModel.create(helpType, gameId);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        LinearLayoutManager layoutManager;
        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        // Only value 2 selects the grid. With layout type 1 from the bottom sheet, the list branch
        // runs.
        if (helpType == 2) {
            holderFactory.register(0, SeekHelpMiniCardViewHolder.LAYOUT_ID, SeekHelpMiniCardViewHolder.class);
            layoutManager = new GridLayoutManager(getContext(), 2);
            // The transparent dividers only add space. The grid gets an 8dp spacer and a 16dp
            // spacer, while the list branch gets a single 12dp one.
            recyclerView.addItemDecoration(new DividerItemDecoration(
                new ColorDividerDrawable(getContext().getResources().getColor(R.color.transparent),
                    DensityUtil.dp2px(getContext(), 8.0f), 1),
                false, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(
                new ColorDividerDrawable(getContext().getResources().getColor(R.color.transparent),
                    1, DensityUtil.dp2px(getContext(), 16.0f)),
                true, true));
        } else {
            holderFactory.register(0, SeekHelpCardViewHolder.LAYOUT_ID, SeekHelpCardViewHolder.class);
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.addItemDecoration(new DividerItemDecoration(
                new ColorDividerDrawable(getContext().getResources().getColor(R.color.transparent),
                    1, DensityUtil.dp2px(getContext(), 12.0f)),
                true, true));
        }

        // The adapter starts empty and is filled by loadPage. Each bind pushes gameId and the
        // world flag into the holder, so the holders get these values however they were created.
        listHelper = new ReplyAdapter(getContext(), new ArrayList(), holderFactory) {
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int index) {
                super.onBindViewHolder(holder, index);
                // Only one holder class is registered per branch, so exactly one of these two
                // checks matches.
                if (holder instanceof SeekHelpCardViewHolder) {
                    SeekHelpCardViewHolder seekHelpCardViewHolder = (SeekHelpCardViewHolder) holder;
                    seekHelpCardViewHolder.setGameId(gameId);
                    seekHelpCardViewHolder.setFromWorldChat(isWorldSocialGroup);
                } else if (holder instanceof SeekHelpMiniCardViewHolder) {
                    SeekHelpMiniCardViewHolder seekHelpMiniCardViewHolder = (SeekHelpMiniCardViewHolder) holder;
                    seekHelpMiniCardViewHolder.setGameId(gameId);
                    seekHelpMiniCardViewHolder.setFromWorldChat(isWorldSocialGroup);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listHelper);
        // The footer's load-more callback goes through loadMore, the only path that requests pages
        // after the first.
        loadMoreView = LoadMoreView.createWithTips(listHelper, () -> SeekHelpListFragment.this.loadMore());
    }

    private void loadMore() {
        // The footer is reset to idle before the next-page request is sent.
        showIdle();
        loadNextPage();
    }

    @Override
    protected void loadData() {
        // The initial load passes false, so the loading state is shown while the first page is
        // fetched.
        loadPage(false);
    }

    private void loadPage(final boolean refreshFlag) {
        // Only a refresh, meaning true, skips the loading indicator; nothing in this class passes
        // true.
        if (!refreshFlag) {
            showLoading();
        }
        ((SeekHelpListModel) getOrCreateModel()).loadFirstPage(true, new PagedCallback<List, Integer>() {
            @Override
            public void onSuccess(List result, Integer page) {
                // A null or empty first page shows the empty view and leaves the adapter
                // untouched.
                if (result != null && result.size() > 0) {
                    // setData replaces any earlier items. Each element is wrapped as a TypedItem
                    // for the multi-type adapter.
                    listHelper.setData((Collection) TypedItem.wrapList(result));
                    showContent();
                    // The footer ends idle when more pages exist and shows "no more" otherwise.
                    if (((SeekHelpListModel) model).hasNext()) {
                        showIdle();
                    } else {
                        showNoMore();
                    }
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                showError();
            }
        });
    }

    private void loadNextPage() {
        ((SeekHelpListModel) getOrCreateModel()).loadNextPage(new PagedCallback<List, Integer>() {
            @Override
            public void onSuccess(final List result, final Integer param) {
                // The new page is appended after the items already shown.
                listHelper.addAllItems((Collection) TypedItem.wrapList(result));
                if (((SeekHelpListModel) getOrCreateModel()).hasNext()) {
                    showIdle();
                } else {
                    showNoMore();
                }
            }

            @Override
            public void onFailure(final String errCode, final String errMsg) {
                //加载失败
                showLoadFailed();
            }
        });
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        // Both switches report false; further pages come only through the LoadMoreView callback
        // set in initRecyclerView.
        return false;
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * This stays null until initRecyclerView has run, which is why the bottom sheet checks it for
     * null.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
