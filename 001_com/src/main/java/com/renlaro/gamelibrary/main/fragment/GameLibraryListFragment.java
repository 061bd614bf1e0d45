/*
 * Paged game grid built on the pull-to-refresh list template. onCreate reads a type id and value
 * from the arguments. A positive id selects a per-type list model and adds a 16dp spacer header;
 * any other value uses the whole-library model. The first load and pull-to-refresh both go through
 * loadData, which replaces the adapter's items, while the load-more footer calls loadMore to
 * append the next page. Both paths then show the has-more or no-more footer based on the model's
 * hasNext. A two-column GridLayoutManager asks spanSizeOf for each cell's width.
 */
package com.renlaro.gamelibrary.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.hradapter.model.ItemData;
import cn.gardero.hradapter.model.TypeItem;
import cn.gardero.hradapter.viewholder.ItemViewHolderFactory;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.template.loadmore.OnLoadMoreListener;
import com.renlaro.app.libraries.channel.BundleUtil;
import com.renlaro.app.libraries.channel.DataCallback;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.GameLibraryListModel;
import com.renlaro.app.libraries.channel.GameTypeListModel;
import com.renlaro.app.libraries.channel.ListModel;
import com.renlaro.app.libraries.channel.RecyclerViewAdapter;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;
import com.renlaro.gamelibrary.main.viewholder.GameDetailViewHolder;
import com.renlaro.gamelibrary.main.viewholder.GameMixViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GameLibraryListFragment extends TemplateListFragment {

    /**
     * A positive value selects the per-type list. It is read in onCreate, so createModel and
     * initRecyclerView see it only if they run after onCreate.
     */
    private int typeId;
    private String typeValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeId = BundleUtil.getInt(getBundleArguments(), "type_id");
        typeValue = BundleUtil.getString(getBundleArguments(), "type_value");
    }

    @Override
    protected ListModel createModel() {
        if (typeId > 0) {
            return new GameTypeListModel(typeId, typeValue);
        }

        return new GameLibraryListModel();
    }

    @Override
    protected void initRefreshView() {
        super.initRefreshView();

        // Pull-to-refresh calls loadData(true). That skips the full loading view, and both
        // callbacks end the refresh indicator.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        // Each row's view type is the item's own getItemType, so the types registered below must
        // match the ones the models produce.
        ItemViewHolderFactory<TypeItem> holderFactory = new ItemViewHolderFactory<>(new ItemViewHolderFactory.ItemViewTypeConverter<TypeItem>() {
            @Override
            public int convert(List<TypeItem> data, int position) {
                TypeItem item = data.get(position);
                return item.getItemType();
            }
        });
        // Types 0 and 2 both use GameDetailViewHolder, with the normal and big layouts
        // respectively; type 1 uses GameMixViewHolder.
        holderFactory.add(0, GameDetailViewHolder.LAYOUT, GameDetailViewHolder.class);
        holderFactory.add(2, GameDetailViewHolder.LAYOUT_BIG,
            GameDetailViewHolder.class);
        holderFactory.add(1, GameMixViewHolder.LAYOUT, GameMixViewHolder.class);

        // With 2 columns, a span of 1 is a half-width cell and a span of 2 is a full row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeOf(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter<>(getContext(), new ArrayList(), holderFactory);
        recyclerView.setAdapter(adapter);

        // Built after the adapter because the footer attaches to it; reaching the footer triggers
        // loadMore.
        loadMoreView = LoadMoreView.create(adapter, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // 16dp side padding with clipToPadding off lets items scroll through the padded area
        // instead of being cut at it.
        int spacing = DensityUtil.dp2px(16f);
        recyclerView.setPadding(spacing, 0, spacing, DensityUtil.dp2px(5f));
        recyclerView.setClipToPadding(false);

        // The spacer header exists only for per-type lists. It shifts every data position by one,
        // which spanSizeOf offsets through getHeaderCount.
        if (typeId > 0) {
            View empty = new View(getContext());
            empty.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(),
                    16f)));
            adapter.addHeader(empty);
        }
    }

    @Override
    protected boolean enableLoadMore() {
        return true;
    }

    @Override
    protected void loadInitialData() {
        loadData(false);
    }

    private void loadData(final boolean refresh) {
        // A refresh keeps the current content visible under the pull indicator instead of
        // switching to the loading view.
        if (!refresh) {
            showLoading();
        }
        getModel().loadData(refresh, new DataCallback<List<ItemData>, PageInfo>() {
            @Override
            public void onSuccess(List<ItemData> list, PageInfo loadInfo) {
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, true);
                }

                // An empty result goes through showEmptyState, which shows the empty view only if
                // the adapter holds no items. An empty refresh over existing items therefore
                // leaves them on screen.
                if (list == null || list.isEmpty()) {
                    showEmptyState();
                } else {
                    // setAll replaces the items, so a refresh drops any pages appended by
                    // loadMore.
                    adapter.setAll((Collection) list);
                    showContent();
                    if (getModel().hasNext()) {
                        showHasMore();
                    } else {
                        showNoMore();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if (refresh) {
                    ptrFrameLayout.refreshComplete(false, true);
                }

                // Any failure, on first load or on refresh, switches the page to the error view.
                showError();
            }
        });
    }

    private void loadMore() {
        getModel().loadNextPage(new DataCallback<List<ItemData>, PageInfo>() {
            @Override
            public void onSuccess(List<ItemData> list, PageInfo loadInfo) {
                // An empty next page ends paging even if the model still reports more.
                if (list == null || list.isEmpty()) {
                    showNoMore();
                } else {
                    adapter.addAll((Collection) list);
                    if (getModel().hasNext()) {
                        showHasMore();
                    } else {
                        showNoMore();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // Only the footer shows the error; items already loaded stay visible.
                showLoadMoreError();
            }
        });
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    public void showEmptyState() {
        if (adapter != null && adapter.getDataList() != null && adapter.getDataList().isEmpty()) {
            showEmpty();
        }
    }

    // 首项和末项占满整行，类型 0 的条目占半行
    private int spanSizeOf(int position) {
        // The last adapter position counts headers, data and footers. For example, with 1 header,
        // 10 items and 1 footer, positions 0 and 11 take both columns. Position 0 is the spacer
        // header when present, otherwise the first data item.
        if (position == 0 || position == adapter.getHeaderCount() + adapter.getDataList().size() + adapter.getFooterCount() - 1) {
            return 2;
        } else {
            // Subtracting the header count turns an adapter position into a data index: with one
            // header, position 3 reads item 2.
            TypeItem item = (TypeItem) adapter.getDataList().get(position - adapter.getHeaderCount());
            if (item == null) {
                // A null entry is given a span of 0.
                return 0;
            }

            // For example, two consecutive type-0 items sit side by side in one row, while a
            // type-1 or type-2 item between them takes its own row.
            return (item.getItemType() == 0 ? 1 : 2);
        }
    }
}
