/*
 * Shows one page-by-page list of follow records for a target user, with the network side handled
 * by a presenter that reports back through FollowListView. onAttach reads the list type and target
 * user id from the extras and builds and attaches the presenter over the fragment's model. The
 * first load, pull-to-refresh and load-more all go through loadPage, which asks the presenter for
 * a fresh or next page. updateResult replaces the rows or shows the empty view, showResult appends
 * rows or marks the end, and onDetach destroys the presenter.
 */
package com.renlaro.app.mine.ui.sub;

import android.content.Context;
import android.os.Bundle;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.UserFollowPager;
import com.renlaro.app.libraries.channel.UserFollowPresenter;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;
import com.renlaro.app.mine.model.entity.UserFollowInfo;
import com.renlaro.app.mine.ui.viewholder.FansAndFollowViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FansAndFollowChildListFragment extends TemplateListFragment implements FollowListView {

    /**
     * Both values are filled from the extras in onAttach and are passed to the pager built by
     * createModel and to the presenter, so they only describe the right list after onAttach has
     * run.
     */
    private int listType;
    private long targetUserId;
    private UserFollowPresenter followPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.cg_fragment_layout_childlist;
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();
        // Pull-to-refresh uses the same fresh first-page request as the initial load.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 强制刷新
                loadPage(true, true);
            }
        });
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
    }

    @Override
    protected PagedDataSource createModel() {
        return new UserFollowPager(listType, targetUserId);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        MultiTypeHolderFactory factory = new MultiTypeHolderFactory();
        // Type 0 is the only registered view type, so every row is bound by
        // FansAndFollowViewHolder.
        factory.register(0, FansAndFollowViewHolder.LAYOUT_ID, FansAndFollowViewHolder.class);
        // The adapter starts with an empty list and gets its rows only through updateResult and
        // showResult.
        listHelper = new ReplyAdapter(getContext(), new ArrayList(), factory);
        recyclerView.setAdapter(listHelper);
        // The load-more footer asks for the next page (refresh false) instead of reloading from
        // the start.
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                showIdle();
                loadPage(false, false);
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        loadPage(true, true);
    }

    @Override
    public void loadPage(boolean refresh, boolean userTriggered) {
        // The pull header is released before the request goes out rather than when it answers, and
        // this also happens for load-more calls.
        ptrFrameLayout.refreshComplete();
        followPresenter.loadData(refresh);
    }

    @Override
    public void updateResult(List<TypedItem<UserFollowInfo.FollowInfo>> data) {
        // A null or empty first page shows the empty view, so the list never sits blank with no
        // state shown.
        if (data == null || data.size() == 0) {
            showEmpty();
            return;
        }
        showContent();
        listHelper.setData(data);
    }

    @Override
    public void showResult(List<TypedItem<UserFollowInfo.FollowInfo>> data) {
        // An empty or null follow-up page marks the end of the list; otherwise the page is
        // appended.
        if (data == null || data.size() == 0) {
            showNoMore();
        } else {
            listHelper.addAllItems(data);
            showContent();
            showContent();
        }
    }

    @Override
    public void onRefreshFailed(String code, String message) {
        // A failure code of "0" is treated as the end of the data and shows the no-more footer;
        // any other code shows the error view with the server message.
        if ("0".equals(code)) {
            ptrFrameLayout.refreshComplete();
            showNoMore();
        } else {
            //提示加载失败
            ptrFrameLayout.refreshComplete();
            showErrorView("", message, 0);
        }
    }

    @Override
    public void onLoadMoreFailed(String code, String message) {
        // A failed next page only changes the footer, so the rows already loaded stay on screen.
        showLoadFailed();
    }

    @Override
    public void showEmpty() {
        showEmptyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle extras = getExtras();
        listType = BundleUtils.getInt(extras, "type");
        targetUserId = BundleUtils.getInt(extras, "target_userId");

        // The presenter exists from attach to detach and is destroyed in onDetach, so views must
        // not expect callbacks after that point.
        followPresenter = new UserFollowPresenter(listType, getOrCreateModel());
        followPresenter.attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        followPresenter.destroy();
    }
}
