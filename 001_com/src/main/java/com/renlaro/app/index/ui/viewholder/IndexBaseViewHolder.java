/*
 * Reports how much of an item is visible inside its RecyclerView each time scrolling settles. A
 * private scroll listener is added to the RecyclerView on attach and removed on detach. When the
 * scroll state turns idle under a LinearLayoutManager, it compares the item's on-screen top with
 * the list's top and passes a 0–100 value to updateVisibleRatio, which subclasses override.
 */
package com.renlaro.app.index.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.FloatRange;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;

/**
 * 需要监听Recyclerview的滚动状态以及当前item在recyclerview中的和屏幕中的位置关系
 */
public class IndexBaseViewHolder<D> extends BizLogItemViewHolder<D> {

    /**
     * One listener instance per holder, so removing it before adding it in notifyAttached keeps
     * repeated attach calls from registering it twice.
     */
    private final ScrollListener scrollListener = new ScrollListener();

    private static final int DURATION_MS = 300;
    private static final float DIM_RATIO = 0.9F;

    public IndexBaseViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
        // When getRecyclerView() is null, nothing is registered and updateVisibleRatio is never
        // called for this holder.
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
            getRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Receives 0 when the item is outside the first-to-last visible range, 100 when it fits fully,
     * and otherwise the visible share of its height; overrides must call super.
     */
    @CallSuper
    protected void updateVisibleRatio(@FloatRange(from = 0, to = 100) float percent) {
    }

    private class ScrollListener extends BizLogItemViewHolder.ScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                float percent = 0;
                // Items outside the visible range leave percent at 0, so the callback still fires
                // with 0 after every idle.
                if (getPosition() <= lastVisibleItemPosition && getPosition() >= firstVisibleItemPosition) {
                    int[] location = new int[2];
                    int[] recyclerLocation = new int[2];
                    itemView.getLocationOnScreen(location);
                    recyclerView.getLocationOnScreen(recyclerLocation);
                    // item顶部相对于recyclerView顶部的纵向偏移
                    int y = location[1] - recyclerLocation[1];
                    if (y < 0) {
                        int itemHeight = itemView.getHeight();
                        // item顶部超出recyclerView，按露出部分的高度求比例
                        percent = 100 * (itemHeight + y) / itemHeight;
                    } else if (itemView.getHeight() + y < recyclerView.getHeight()) {
                        // Only a bottom edge strictly above the list's bottom counts as fully
                        // inside; an exact fit falls to the else branch, which also yields 100.
                        percent = 100;
                    } else {
                        int itemHeight = itemView.getHeight();
                        // item底部超出recyclerView，按露出部分的高度求比例
                        int visibleHeight = recyclerView.getHeight() - y;
                        // Example: a 1000 px list and a 200 px item at y = 900 give visible 100,
                        // so 100 * 100 / 200 = 50.
                        percent = 100 * visibleHeight / itemHeight;
                    }
                }
                // 回调item在recyclerView中的可见百分比
                updateVisibleRatio(percent);
            }
        }
    }
}
