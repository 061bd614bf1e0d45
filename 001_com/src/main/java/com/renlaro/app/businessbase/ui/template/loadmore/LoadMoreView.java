/*
 * A list header or footer item that shows a load-more indicator. Its item view is a FrameLayout
 * holding a loading view, a no-more view and an error view, with at most one of them visible. An
 * int state records which one; each show method changes it and calls refreshState, returning early
 * when that state is already set. The static factories build the three views, wire the listener,
 * and add the holder to a ReplyAdapter. onLoadMore fires when the item attaches in the loading
 * state, when auto load finds it last on screen, or when the error view is tapped, each time after
 * switching to idle.
 */
package com.renlaro.app.businessbase.ui.template.loadmore;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;

public class LoadMoreView extends BaseViewHolder<Object> implements LoadMoreController {

    // None.
    public static final int STATE_NONE    = 0;
    /**
     * IDLE and LOADING both display the loading view; only LOADING makes attachment or auto load
     * call onLoadMore.
     */
    public static final int STATE_IDLE    = 1;
    public static final int STATE_LOADING = 2;
    // 没有更多数据
    public static final int STATE_NO_MORE = 3;
    // 加载报错
    public static final int STATE_ERROR   = 4;

    /**
     * Receives the current state on each attach and detach, after any load triggered by the attach
     * has already moved the state to idle.
     */
    public static interface StateListener {

        /**
         * 即将attach到屏幕上
         */
        void onAttached(int state);

        /**
         * 即将从屏幕上detach
         */
        void onDetached(int state);
    }

    /**
     * Wraps an empty full-width, wrap-height FrameLayout; refreshState casts the item view back to
     * FrameLayout, so holders built directly must also use one.
     */
    public static LoadMoreView createContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        container.setLayoutParams(frameParams);
        return new LoadMoreView(container);
    }

    /**
     * Default footer: a labelled loading text, a tappable error text, and a plain empty View for
     * the no-more state, so reaching the end shows no text.
     */
    public static LoadMoreView createRecyclerDefault(ReplyAdapter adapter, LoadMoreListener loadMoreListener) {
        LoadMoreView loadMoreView = createContainer(adapter.getContext());

        RecyclerLoadMoreView loadingView = new RecyclerLoadMoreView(adapter.getContext());
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerLoadMoreView errorView = new RecyclerLoadMoreView(adapter.getContext());
        errorView.setLabel("网络加载失败，点击重试");

        View noMoreView = new View(adapter.getContext());

        loadMoreView.setLoadingView(loadingView);
        loadMoreView.setErrorView(errorView);
        loadMoreView.setNoMoreView(noMoreView);
        loadMoreView.setLoadMoreListener(loadMoreListener);
        loadMoreView.hideState();
        adapter.addFooter(loadMoreView);
        return loadMoreView;
    }

    /**
     * The footer flag picks footer or header placement; the loading view comes from
     * view_load_more_header_simple inflated with the application context, and the loading and
     * no-more views are both 30 dp tall.
     */
    public static LoadMoreView createSimpleHeader(ReplyAdapter adapter, boolean footer, LoadMoreListener loadMoreListener) {
        LoadMoreView loadMoreView = createContainer(adapter.getContext());

        View loadingView = LayoutInflater.from(AppContext.getInstance().getContext()).inflate(R.layout.view_load_more_header_simple, null, false);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(adapter.getContext(), 30f)));

        RecyclerLoadMoreView errorView = new RecyclerLoadMoreView(adapter.getContext());
        errorView.setLabel("网络加载失败，点击重试");

        View noMoreView = new View(adapter.getContext());
        noMoreView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(adapter.getContext(), 30f)));

        loadMoreView.setLoadingView(loadingView);
        loadMoreView.setErrorView(errorView);
        loadMoreView.setNoMoreView(noMoreView);
        loadMoreView.setLoadMoreListener(loadMoreListener);
        loadMoreView.hideState();
        if (footer) {
            adapter.addFooter(loadMoreView);
        } else {
            adapter.addHeader(loadMoreView);
        }
        return loadMoreView;
    }

    /**
     * Compact variant: the view_loading child of the inflated layout is resized to a 12 dp square,
     * the loading and error views are 25 dp tall with a 9 sp error label and no padding, and the
     * no-more view is an 8 dp strip with empty text.
     */
    public static LoadMoreView createPrettyHeader(ReplyAdapter adapter, boolean footer, LoadMoreListener loadMoreListener) {
        LoadMoreView loadMoreView = createContainer(adapter.getContext());

        int circleSize = DensityUtil.dp2px(12f);
        int headerHeight = DensityUtil.dp2px(25.0F);

        View loadingView = LayoutInflater.from(AppContext.getInstance().getContext()).inflate(R.layout.view_load_more_header_simple, null, false);
        View anmiView = loadingView.findViewById(R.id.view_loading);
        // Assumes view_loading exists in that layout and carries layout params from it; if either
        // is missing, a NullPointerException is thrown here.
        ViewGroup.LayoutParams lp = anmiView.getLayoutParams();
        lp.width = circleSize;
        lp.height = circleSize;
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        RecyclerLoadMoreView errorView = new RecyclerLoadMoreView(adapter.getContext());
        errorView.setLabel("网络加载失败，点击重试");
        errorView.setLabelSize(9f);
        errorView.setInnerPadding(0, 0, 0, 0);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        RecyclerLoadMoreView noMoreView = new RecyclerLoadMoreView(adapter.getContext());
        noMoreView.setLabel(null);
        noMoreView.setLabelSize(9f);
        noMoreView.setInnerPadding(0, 0, 0, 0);
        noMoreView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(8.0F)));

        loadMoreView.setLoadingView(loadingView);
        loadMoreView.setErrorView(errorView);
        loadMoreView.setNoMoreView(noMoreView);
        loadMoreView.setLoadMoreListener(loadMoreListener);
        loadMoreView.hideState();
        if (footer) {
            adapter.addFooter(loadMoreView);
        } else {
            adapter.addHeader(loadMoreView);
        }
        return loadMoreView;
    }

    /**
     * Like createRecyclerDefault, but the no-more state shows a text label instead of an empty
     * view.
     */
    public static LoadMoreView createWithTips(ReplyAdapter adapter, LoadMoreListener loadMoreListener) {
        LoadMoreView loadMoreView = createContainer(adapter.getContext());

        RecyclerLoadMoreView loadingView = new RecyclerLoadMoreView(adapter.getContext());
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerLoadMoreView errorView = new RecyclerLoadMoreView(adapter.getContext());
        errorView.setLabel("网络加载失败，点击重试");

        RecyclerLoadMoreView noMoreView = new RecyclerLoadMoreView(adapter.getContext());
        noMoreView.setLabel("再有趣的灵魂也是有底线的(*ﾉωﾉ)");

        loadMoreView.setLoadingView(loadingView);
        loadMoreView.setErrorView(errorView);
        loadMoreView.setNoMoreView(noMoreView);
        loadMoreView.setLoadMoreListener(loadMoreListener);
        loadMoreView.hideState();
        adapter.addFooter(loadMoreView);
        return loadMoreView;
    }

    /**
     * The three child views are added to the container lazily, the first time refreshState needs
     * each one.
     */
    private View     loadingView;
    private View     noMoreView;
    private View     errorView;
    private int      state                   = STATE_NONE;
    private LoadMoreListener loadMoreListener;
    private StateListener    stateListener;
    /**
     * True between notifyAttached and notifyDetached; autoLoadRunnable does nothing while it is
     * false.
     */
    private boolean          attached        = false;
    /**
     * When true, entering the loading state posts autoLoadRunnable.
     */
    private boolean          autoLoadMore    = false;

    // Triggers loading when this footer is the last item of a vertical list
    private Runnable autoLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // Bails out unless the item is attached to a RecyclerView with a vertical
            // LinearLayoutManager, since only then does the last visible position mean the bottom
            // of the list.
            if (attached && itemView.getParent() instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) itemView.getParent();
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                    LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = layout.findLastVisibleItemPosition();
                    // Fires only if this holder is the last visible item and the state is still
                    // loading when the runnable runs; switching to idle first lets the next
                    // showLoadingMore get past its early-return guard. With no listener, the state
                    // stays loading.
                    if (LoadMoreView.this == recyclerView.findViewHolderForAdapterPosition(lastPosition)
                        && state == STATE_LOADING) {
                        if (loadMoreListener != null) {
                            showIdle();
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        }
    };

    public LoadMoreView(View itemView) {
        super(itemView);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
        attached = true;
        // An item that comes on screen while loading asks for more at once; for example,
        // showLoadingMore on an off-screen footer waits until the footer is attached.
        if (state == STATE_LOADING) {
            if (loadMoreListener != null) {
                showIdle();
                loadMoreListener.onLoadMore();
            }
        }
        if (stateListener != null) {
            stateListener.onAttached(state);
        }
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
        attached = false;
        if (stateListener != null) {
            stateListener.onDetached(state);
        }
    }

    /**
     * Throws ClassCastException if the item view is not a FrameLayout.
     */
    private FrameLayout getContainer() {
        return (FrameLayout) getItemView();
    }

    private void refreshState() {
        // STATE_NONE hides the item view itself and leaves the children as they were.
        if (state == STATE_NONE) {
            getItemView().setVisibility(View.GONE);
            return;
        }
        FrameLayout container = getContainer();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        // Every child is hidden first, so after the switch only the view for the current state is
        // visible; for example, going from error to loading hides errorView, then adds loadingView
        // on first use and shows it.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }

        switch (state) {
            case STATE_IDLE:
            case STATE_LOADING: {
                // A missing view for the chosen state throws, so setLoadingView, setNoMoreView and
                // setErrorView must be called before the matching show method.
                if (loadingView == null) {
                    throw new NullPointerException("You should invoking setLoadMoreView() first");
                }
                // The parent check stops a view from being added twice; a view that already sits
                // in another parent is also skipped, and only its visibility is set.
                if (loadingView.getParent() == null) {
                    getContainer().addView(loadingView);
                }
                loadingView.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_NO_MORE: {
                if (noMoreView == null) {
                    throw new NullPointerException("You should invoking setNoMoreView() first");
                }
                if (noMoreView.getParent() == null) {
                    getContainer().addView(noMoreView);
                }
                noMoreView.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_ERROR: {
                if (errorView == null) {
                    throw new NullPointerException("You should invoking setErrorView() first");
                }
                if (errorView.getParent() == null) {
                    getContainer().addView(errorView);
                }
                errorView.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_NONE:
            default:
                getItemView().setVisibility(View.GONE);
                break;
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public void resetLoadMore() {
        hideState();
    }

    @Override
    public void showLoadingMore() {
        // Each show method returns early when already in that state, so repeated calls neither
        // redo the layout nor repost the auto-load runnable.
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        refreshState();
        if (autoLoadMore) {
            // Posting instead of running inline lets the runnable read list positions after the
            // current call has returned.
            itemView.postDelayed(autoLoadRunnable, 0);
        }
    }

    @Override
    public void showLoadFailed() {
        if (state == STATE_ERROR) {
            return;
        }
        state = STATE_ERROR;
        refreshState();
    }

    @Override
    public void showIdle() {
        if (state == STATE_IDLE) {
            return;
        }
        state = STATE_IDLE;
        refreshState();
    }

    @Override
    public void showNoMore() {
        if (state == STATE_NO_MORE) {
            return;
        }
        state = STATE_NO_MORE;
        refreshState();
    }

    /**
     * Returns to STATE_NONE, which hides the whole item; resetLoadMore does the same.
     */
    public void hideState() {
        if (state == STATE_NONE) {
            return;
        }
        state = STATE_NONE;
        refreshState();
    }

    /**
     * The setters only store the view; it is added to the container the next time refreshState
     * shows it, and a replaced view that was already added stays in the container, hidden by the
     * next refresh.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setNoMoreView(View noMoreView) {
        this.noMoreView = noMoreView;
    }

    /**
     * Call this after setErrorView, because the retry click is wired only to an error view that
     * already exists. Every factory follows that order.
     */
    public void setLoadMoreListener(final LoadMoreListener listener) {
        this.loadMoreListener = listener;
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the error view switches to idle before requesting more, just as the
                    // attach and auto-load paths do.
                    if (listener != null) {
                        showIdle();
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getNoMoreView() {
        return noMoreView;
    }

    public View getErrorView() {
        return errorView;
    }

    /**
     * Both container setters style the FrameLayout behind all three state views.
     */
    public void setContainerBackground(Drawable drawable) {
        if (itemView != null) {
            ViewCompat.setBackground(itemView, drawable);
        }
    }

    public void setContainerColor(int color) {
        if (itemView != null) {
            itemView.setBackgroundColor(color);
        }
    }
}
