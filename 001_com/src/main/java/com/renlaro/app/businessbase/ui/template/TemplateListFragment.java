/*
 * Base fragment for a list screen. It inflates a layout, looks up a toolbar, state view,
 * pull-to-refresh frame, RecyclerView and content container by id, sets each up through
 * overridable hooks, and then calls loadData. Subclasses supply the data model through
 * createModel, which getOrCreateModel builds on first use. Empty, error, loading and content
 * displays go to the StateView. LoadMoreController calls are forwarded to loadMoreView once one
 * has been set. Toolbar and pull-to-refresh are optional and by default depend on whether their
 * views exist in the layout.
 */
package com.renlaro.app.businessbase.ui.template;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.ptr.CGPtrHead;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreController;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;

public abstract class TemplateListFragment<Model extends PagedDataSource> extends BaseBizRootViewFragment implements LoadMoreController {
    protected StateView         stateView;
    protected PtrFrameLayout    ptrFrameLayout;
    protected RecyclerView      recyclerView;
    protected Toolbar toolbar;
    protected LoadMoreView      loadMoreView;

    protected ReplyAdapter listHelper;

    protected Model model;

    /**
     * Calls createModel only while model is null, so a model given to setModel beforehand is kept;
     * if createModel returns null, it is called again on the next request.
     */
    protected Model getOrCreateModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    protected ViewGroup contentLayout;

    protected abstract Model createModel();

    /**
     * Returning 0 selects the default fragment_template layout, so a custom layout must contain
     * the same view ids for onContentViewCreated to find them.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Enabled by default whenever the layout has a tool_bar view; returning false while that view
     * exists hides it in onContentViewCreated.
     */
    protected boolean isToolbarEnabled() {
        return toolbar != null;
    }

    /**
     * Enabled by default whenever the layout has a ptr_view; returning false while that view
     * exists installs a handler that refuses every refresh.
     */
    protected boolean isPullToRefreshEnabled() {
        return ptrFrameLayout != null;
    }

    protected void onToolbarReady() {
    }

    /**
     * Called once at the end of onContentViewCreated and again from the state view's retry and
     * empty-view buttons.
     */
    protected void loadData() {
    }

    protected void onContentReady(ViewGroup contentLayout) {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId() == 0 ? R.layout.fragment_template : getLayoutId(), container, false);
    }

    @Override
    public void onContentViewCreated() {
        // toolbar and ptrFrameLayout are null-checked below, but stateView and recyclerView are
        // used without checks, so any custom layout must provide state_view and recycler_view.
        toolbar = findView(R.id.tool_bar);
        stateView = findView(R.id.state_view);
        ptrFrameLayout = findView(R.id.ptr_view);
        recyclerView = findView(R.id.recycler_view);
        contentLayout = findView(R.id.ll_content);

        if (isToolbarEnabled()) {
            onToolbarReady();
        } else if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        if (isPullToRefreshEnabled()) {
            initPtrHeader();
        } else if (ptrFrameLayout != null) {
            // Without a header, the handler never allows a refresh
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                }

                @Override
                public void onStatusChanged(int status) {
                }

                @Override
                public void onRefreshFinish() {
                }
            });
        }

        // The state view and list are set up before onContentReady and loadData, so both hooks see
        // fully configured views.
        initStateView();
        initRecyclerView();
        onContentReady(contentLayout);
        loadData();
    }

    @CallSuper
    protected void initStateView() {
        // Retry from the error state and the empty-view button both simply rerun loadData.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @CallSuper
    protected void initPtrHeader() {
        CGPtrHead head = new CGPtrHead(getContext());
        // The header is 127.5 dp tall (85 * 1.5) before conversion to pixels, while the frame is
        // held at an 85 dp offset during a refresh.
        head.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtil.dip2px(getContext(), 85 * 1.5f)));
        ptrFrameLayout.setHeaderView(head);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.setOffsetToKeepHeaderWhileLoading(DensityUtil.dip2px(getContext(), 85));
    }

    /**
     * 初始化recyclerview
     */
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null item animator turns off add, remove and change animations for the list.
        recyclerView.setItemAnimator(null);
    }

    /******** 暴露内部方法 ********/
    public void showEmptyView() {
        stateView.setState(StateView.ContentState.EMPTY);
    }

    public void showEmptyView(String desc,String btnText,int where){
        stateView.setViewState(StateView.ContentState.EMPTY,desc,btnText,where);
    }

    public void showError() {
        stateView.setState(StateView.ContentState.ERROR);
    }

    public void showErrorView(String desc,String btnText,int where){
        stateView.setViewState(StateView.ContentState.ERROR,desc,btnText,where);
    }

    public void showLoading() {
        stateView.setState(StateView.ContentState.LOADING);
    }

    public void showContent() {
        stateView.setState(StateView.ContentState.CONTENT);
    }

    /**
     * Each LoadMoreController call below is ignored while loadMoreView is null; this class never
     * assigns it, so these calls do nothing until the field is set.
     */
    @Override
    public void resetLoadMore() {
        if (loadMoreView != null) {
            loadMoreView.resetLoadMore();
        }
    }

    @Override
    public void showNoMore() {
        if (loadMoreView != null) {
            loadMoreView.showNoMore();
        }
    }


    @Override
    public void showLoadFailed() {
        if (loadMoreView != null) {
            loadMoreView.showLoadFailed();
        }
    }

    @Override
    public void showLoadingMore() {
        if (loadMoreView != null) {
            loadMoreView.showLoadingMore();
        }
    }

    @Override
    public void showIdle() {
        if (loadMoreView != null) {
            loadMoreView.showIdle();
        }
    }

}
