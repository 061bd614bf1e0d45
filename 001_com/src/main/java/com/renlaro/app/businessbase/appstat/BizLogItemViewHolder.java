/*
 * Base view holder that tracks whether its item counts as seen for logging and reports it through
 * onBecomeVisible, onBecomeHidden and a delayed onPageTick. An item is visible only while all of
 * these hold: it is attached; an ancestor view tagged with a PageStatProvider reports its page
 * visible; and at least half of it lies inside its parent RecyclerView along the scroll axis. When
 * the parent is not a RecyclerView, the last condition is dropped. Attaching, detaching, scrolling
 * and page notifications all call updateVisibility. On each change, it starts or stops timing and
 * pushes the new state into holders of a nested list given by findRecyclerView.
 */
package com.renlaro.app.businessbase.appstat;

import com.renlaro.app.businessbase.R;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewParent;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.AppTaskExecutor;

public abstract class BizLogItemViewHolder<D> extends BaseViewHolder<D> implements NotificationObserver {

    /**
     * Fraction of the item's length along the scroll axis that must lie inside the list.
     */
    private static final float VISIBLE_RATIO = 0.5f;
    /**
     * Time in ms the item must stay visible before onPageTick runs.
     */
    private static final int DELAY_MILLIS = 500;

    private final ScrollListener scrollListener = new ScrollListener();
    private PageStatProvider pageLogger;
    private RecyclerView recyclerView;
    private boolean visible;
    private boolean foreground;
    private boolean horizontal;
    /**
     * Uptime in ms when the item last became visible; stayDuration holds the length of the last
     * visible span and is set when the item becomes hidden.
     */
    private long startTime;
    private long stayDuration;

    private final Runnable pageRunnable = new Runnable() {
        @Override
        public void run() {
            onPageTick();
        }
    };

    public BizLogItemViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isLogVisible() {
        return visible;
    }

    public long getStayDuration() {
        return stayDuration;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns null by default; a subclass that hosts a nested RecyclerView returns it so the inner
     * holders follow this holder's visibility.
     */
    protected RecyclerView findRecyclerView() {
        return null;
    }

    /**
     * 变为可见一段时间后回调
     */
    @CallSuper
    protected void onPageTick() {

    }

    /**
     * 变为可见时回调
     */
    @CallSuper
    protected void onBecomeVisible() {

    }

    /**
     * 变为不可见时回调
     */
    @CallSuper
    protected void onBecomeHidden() {
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // The notification's content is ignored; any non-null notification triggers a
        // recomputation.
        if (notification == null) {
            return;
        }
        updateVisibility(true);
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {

        protected ScrollListener() {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibility(true);
        }
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
        foreground = true;
        findListAndPageLogger();
        // The observer key combines the logger's class name and hashCode. Detach builds the same
        // key from the cached logger, so attach and detach must see the same instance.
        if (pageLogger != null) {
            Framework.getInstance().getNavigator()
                .addObserver("on_page_foreground_changed_"
                    + pageLogger.getClass().getName() + "_" + pageLogger.hashCode(), this);
        }

        if (recyclerView != null) {
            // Removing first keeps the listener from being registered twice when the holder is
            // attached again.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // The first visibility check after attaching is deferred through AppTaskExecutor instead
        // of running inline.
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                updateVisibility(true);
            }
        });
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
        foreground = false;
        findListAndPageLogger();
        if (pageLogger != null) {
            Framework.getInstance().getNavigator()
                .removeObserver("on_page_foreground_changed_"
                    + pageLogger.getClass().getName() + "_" + pageLogger.hashCode(), this);
        }

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // With foreground false this always computes hidden, so a visible item fires
        // onBecomeHidden and records its stay duration.
        updateVisibility(true);
    }

    private void findListAndPageLogger() {
        // The list is looked up only once, from the direct parent. Layout managers other than
        // linear or staggered grid leave horizontal false, so visibility is measured vertically.
        if (recyclerView == null && itemView.getParent() instanceof RecyclerView) {
            recyclerView = (RecyclerView) itemView.getParent();
            RecyclerView.LayoutManager lam = recyclerView.getLayoutManager();
            if (lam instanceof LinearLayoutManager) {
                horizontal = ((LinearLayoutManager) lam).getOrientation() == LinearLayoutManager.HORIZONTAL;
            } else if (lam instanceof StaggeredGridLayoutManager) {
                horizontal = ((StaggeredGridLayoutManager) lam).getOrientation() == StaggeredGridLayoutManager.HORIZONTAL;
            }
        }

        if (pageLogger == null) {
            ViewParent vp = itemView.getParent();
            // Walks up the ancestors to the first one tagged with a PageStatProvider under
            // R.id.tag_fragment.
            while (vp != null && vp instanceof View) {
                View pv = (View) vp;
                Object tag = pv.getTag(R.id.tag_fragment);
                if (tag instanceof PageStatProvider) {
                    pageLogger = (PageStatProvider) tag;
                    break;
                }
                vp = pv.getParent();
            }
            if (pageLogger == null) {
                return;
            }
        }
    }

    /**
     * 重新计算可见状态
     */
    private void updateVisibility(boolean refresh) {
        // b stays false unless the holder is attached and refresh is true. Passing refresh false
        // forces hidden, which is how a hidden parent hides nested holders.
        boolean b = false;
        if (foreground && refresh) {
            findListAndPageLogger();
            if (shouldLogPage()) {
                if (recyclerView != null) {
                    b = isViewVisible(recyclerView, this.itemView, horizontal);
                } else if (foreground && refresh) {
                    b = true;
                }
            }
        }

        // Callbacks fire only on a change, so repeated scroll events while the item stays visible
        // do nothing.
        if (b != visible) {
            visible = b;
            dispatchVisibilityChange();
            updateChildren(b);
        }
    }

    private void updateChildren(boolean refresh) {
        RecyclerView rv = findRecyclerView();
        if (rv != null) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View c = rv.getChildAt(i);
                RecyclerView.ViewHolder holder = rv.getChildViewHolder(c);
                if (holder instanceof BizLogItemViewHolder) {
                    ((BizLogItemViewHolder) holder).updateVisibility(refresh);
                }
            }
        }
    }

    /**
     * 判断当前页面是否应该记录日志
     */
    private boolean shouldLogPage() {
        if (pageLogger == null) {
            return false;
        }

        if (!pageLogger.isPageVisible()) {
            return false;
        }

        return true;
    }

    private void dispatchVisibilityChange() {
        if (visible) {
            // Removing before posting keeps at most one tick pending; hiding within 500 ms cancels
            // it.
            AppTaskExecutor.remove(pageRunnable);
            startTime = SystemClock.uptimeMillis();
            onBecomeVisible();
            AppTaskExecutor.postDelayed(DELAY_MILLIS, pageRunnable);
        } else {
            AppTaskExecutor.remove(pageRunnable);
            stayDuration = SystemClock.uptimeMillis() - startTime;
            onBecomeHidden();
        }
    }

    /**
     * Returns false when the list is not attached to a window. Otherwise it tests the item's end
     * edge: for a 200 px item, max and min are both 100. In a 1000 px list the item is then
     * visible while its top is between -100 and 900, that is, while at least half of it shows.
     */
    private static boolean isViewVisible(RecyclerView parentRecyclerView, View child, boolean horizontal) {
        if (!parentRecyclerView.isAttachedToWindow()) {
            return false;
        }
        int parentSize = horizontal ? parentRecyclerView.getWidth() : parentRecyclerView.getHeight();
        int viewSize = horizontal ? child.getWidth() : child.getHeight();
        int viewEndPoint = (horizontal ? child.getLeft() : child.getTop()) + viewSize;
        int max = (int) (viewSize * VISIBLE_RATIO);
        int min = viewSize - max;
        return viewEndPoint >= max && viewEndPoint <= parentSize + min;
    }

}
