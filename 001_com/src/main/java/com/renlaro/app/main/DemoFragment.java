/*
 * Shows the demo game list in the template list screen. The fragment supplies the demo data source
 * as its model and replaces the inherited adapter with one that maps view type 0 to the demo item
 * holder. On load it fetches the first page and hands the items straight to that adapter.
 * Pull-to-refresh is turned off, matching a source with a single page.
 */
package com.renlaro.app.main;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ReplyAdapter;

import java.util.ArrayList;
import java.util.List;

public class DemoFragment extends TemplateListFragment {

    @Override
    protected PagedDataSource createModel() {
        return createDataSource();
    }

    protected DemoDataSource createDataSource() {
        return new DemoDataSource();
    }

    @Override
    protected void onToolbarReady() {
        toolbar.setMainMode();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        MultiTypeHolderFactory factory = new MultiTypeHolderFactory();
        // Registers the demo holder and its layout under view type 0.
        factory.register(0, DemoViewHolder.LAYOUT_ID, DemoViewHolder.class);
        // Created after super.initRecyclerView so this adapter is the one attached to the list; it
        // starts empty and is filled in loadData.
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList(), factory);
        recyclerView.setAdapter(listHelper);
    }

    @Override
    protected void loadData() {
        // The cast holds because createModel returns createDataSource, which is typed as
        // DemoDataSource.
        DemoDataSource dataSource = (DemoDataSource) getOrCreateModel();
        dataSource.loadFirstPage(true, new PagedCallback<List<TypedItem>, Void>() {
            @Override
            public void onSuccess(List<TypedItem> data, Void extraData) {
                // Replaces the adapter's contents with the loaded items.
                listHelper.setData(data);
            }

            @Override
            public void onFailure(String errorCode, String message) {

            }
        });
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
