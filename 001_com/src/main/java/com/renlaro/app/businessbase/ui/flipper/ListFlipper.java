/*
 * Shows a short list, at most itemMaxCount rows, stacked from the bottom in an inner RecyclerView,
 * moving queued items into it over time and dropping the oldest row. Added items go into
 * pendingItems and shownItems, and a debounced notifyDataSetChanged reaches dataObserver, which
 * posts flipRunnable. While attached and visible both hold, flipRunnable calls scheduleNext, which
 * posts pushRunnable after flipDuration. pushRunnable moves items into the adapter, trims it and
 * posts flipRunnable again after flipInterval. With loop set, an empty queue is refilled from
 * shownItems; setViewHolderFactory must run before items are accepted.
 */
package com.renlaro.app.businessbase.ui.flipper;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.libraries.channel.ReplyAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class ListFlipper extends FrameLayout {
    /**
     * The default interval in milliseconds at which the views will change.
     */
    private static final int DEFAULT_FLIP_INTERVAL = 3000;
    /**
     * The default duration in milliseconds for the flip animation.
     */
    private static final int DEFAULT_FLIP_DURATION = 500;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * FIFO of items not yet moved into the adapter; pushRunnable polls from its head.
     */
    private LinkedList pendingItems = new LinkedList<>();           // 当前还没有发送的item
    /**
     * Items of the current batch, kept after they are shown so loop mode can queue them again;
     * cleared when an add finds pendingItems empty.
     */
    private ArrayList shownItems = new ArrayList<>();               // 已经显示过的item,当循环的时候，则从这里读取

    /**
     * Largest number of rows kept in the adapter; the flipItemCount attribute overrides the
     * default of 2.
     */
    private int itemMaxCount = 2;                                   // Item Max Count

    private long    flipInterval          = DEFAULT_FLIP_INTERVAL;  // 多长时间切换一次
    private long    flipDuration          = DEFAULT_FLIP_DURATION;  // Item入场动画时长
    private boolean attached              = false;                  // 是否依附在window上
    private boolean visible               = false;                  // 是否可见
    private boolean running               = false;                  // 是否正在运行
    private boolean loop                  = false;                  // 是否循环

    /**
     * adapter
     */
    protected ReplyAdapter adapter;

    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any other queued copy of this runnable first makes posts from onChanged and
            // from pushRunnable collapse into this single run.
            removeCallbacks(this);

            if (running) {
                scheduleNext(true);
            }
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    private final Runnable pushRunnable = new Runnable() {
        @Override
        public void run() {
            // 当push的时候，当pendingItems的size大于列表的长度，并且adapter中的值小于列表的值的时候，需要补一下adapter
            if (pendingItems.size() >= itemMaxCount && adapter.getDataCount() < itemMaxCount) {
                int pushCount = itemMaxCount - adapter.getDataCount();
                for (int i = 0; i < pushCount; i++) {
                    adapter.addItem((TypedItem) pendingItems.poll());
                }
            } else {
                adapter.addItem((TypedItem) pendingItems.poll());
            }

            // 超过item的列表长度，则进行删除
            if (adapter.getDataCount() > itemMaxCount) {
                // One removal per push is enough for a single add, which takes the count from 3
                // back to 2 with the default maximum.
                adapter.removeItemAt(0);
            }

            // Keeps the chain going, so pushes come flipInterval + flipDuration apart, 3500 ms
            // with the defaults, while running and while items remain or loop refills them.
            postDelayed(flipRunnable, flipInterval);
        }
    };

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // 当有消息的时候，则待消息显示完毕后，将pendingList的数据加入到
            if (adapter != null && pendingItems.size() > 0) {
                // An empty adapter gets its first push without waiting; otherwise the next flip
                // waits one interval.
                postDelayed(flipRunnable, adapter.getDataCount() == 0 ? 0 : flipInterval);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            // Scrolls to the row just before the inserted range, or to row 0; e.g. an insert at
            // position 2 scrolls to position 1.
            layoutManager.scrollToPositionWithOffset(positionStart > 0 ? positionStart - 1 : 0, Integer.MIN_VALUE);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    };

    public ListFlipper(@NonNull Context context) {
        this(context, null);
    }

    public ListFlipper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stop();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility reuses the attached flag, so a hidden window pauses the flips and
        // showing it again resumes them if start() had set visible.
        attached = visibility == View.VISIBLE;
        refreshRunState();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewsFlipper);
            setFlipDuration(array.getInteger(R.styleable.ViewsFlipper_flipDuration, DEFAULT_FLIP_DURATION));
            setFlipInterval(array.getInteger(R.styleable.ViewsFlipper_flipInterval, DEFAULT_FLIP_INTERVAL));
            setItemMaxCount(array.getInteger(R.styleable.ViewsFlipper_flipItemCount, itemMaxCount));
            array.recycle();
        }

        recyclerView = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end, with WRAP_CONTENT and bottom gravity, keeps the rows anchored to
        // the bottom of this view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Rows whose content changes are rebound in place without the default change animation.
        animator.setSupportsChangeAnimations(false);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        addView(recyclerView, params);
    }

    /**
     * 设置多长时间切换一次
     */
    public void setFlipInterval(long flipInterval) {
        this.flipInterval = flipInterval;
    }

    public long getFlipInterval() {
        return flipInterval;
    }

    /**
     * 设置Item入场动画时长
     */
    public void setFlipDuration(long flipDuration) {
        this.flipDuration = flipDuration;
    }

    public long getFlipDuration() {
        return flipDuration;
    }

    public int getItemMaxCount() {
        return itemMaxCount;
    }

    public void setItemMaxCount(int itemMaxCount) {
        this.itemMaxCount = itemMaxCount;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    public int getOrientation() {
        return layoutManager.getOrientation();
    }

    public void start() {
        if (adapter == null) {
            return;
        }
        visible = true;
        refreshRunState();
    }

    public void stop() {
        visible = false;
        refreshRunState();
    }

    private void scheduleNext(boolean immediate) {
        // Queued items come first; only when the queue is empty and loop is set is the whole
        // shownItems batch copied back into the queue, and each branch waits flipDuration before
        // the push.
        if (pendingItems.size() > 0) {
            postDelayed(pushRunnable, flipDuration);
        } else if (loop && adapter != null && shownItems.size() > 0) {
            pendingItems.addAll(shownItems);
            postDelayed(pushRunnable, flipDuration);
        }
    }

    private void refreshRunState() {
        updateRunState(true);
    }

    private void updateRunState(boolean immediate) {
        boolean newRunState = attached && visible;
        if (newRunState != running) {
            if (newRunState) {
                // Becoming runnable schedules a push; stopping only cancels flipRunnable, so a
                // pushRunnable already posted still runs once, and the flipRunnable it posts then
                // finds running false.
                scheduleNext(immediate);
            } else {
                removeCallbacks(flipRunnable);
            }
            running = newRunState;
        }
    }

    /**
     * 设置数据工场创建
     *
     * @param factory 数据工场
     */
    public void setViewHolderFactory(@NonNull MultiTypeHolderFactory<?> factory) {
        // Each call creates a new empty adapter and attaches it to the list; items already in
        // pendingItems stay queued.
        adapter = new ReplyAdapter<>(getContext(), new ArrayList(), factory);
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(adapter);
    }

    public synchronized void clear() {
        // Both runnables are cancelled before the queues are emptied, so no pending push polls the
        // cleared queue.
        removeCallbacks(flipRunnable);
        removeCallbacks(pushRunnable);
        clearQueues();
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * 判断 adapter 中是否存在的model
     *
     * @return 如果list中包含返回true，否则返回false
     */
    public boolean hasItem(TypedItem<?> item) {
        // Only rows already in the adapter count; an item still waiting in pendingItems gives
        // false.
        return adapter != null && adapter.getModel().contains(item);
    }

    public synchronized void clearQueues() {
        pendingItems.clear();
        shownItems.clear();
    }

    /**
     * 向Adapter中添加一条数据
     */
    public void addItem(TypedItem<?> item) {
        if (adapter == null) {
            return;
        }
        // An add after the queue has drained starts a new batch, so the loop set is replaced
        // rather than extended. Example: A and B both pushed, then C added, gives shownItems [C].
        if (pendingItems.size() == 0) {
            shownItems.clear();
        }
        removeCallbacks(refreshRunnable);
        shownItems.add(item);
        pendingItems.add(item);
        // Cancelling and reposting debounces the refresh, so adds less than 50 ms apart cause one
        // notifyDataSetChanged.
        postDelayed(refreshRunnable, 50);
    }

    /**
     * 向Adapter中添加多条数据
     */
    public void addItems(Collection<? extends TypedItem> typedItems) {
        if (adapter == null) {
            return;
        }
        if (pendingItems.size() == 0) {
            shownItems.clear();
        }
        removeCallbacks(refreshRunnable);
        shownItems.addAll(typedItems);
        pendingItems.addAll(typedItems);
        post(refreshRunnable);
    }

    /**
     * 移除一条数据
     */
    public void removeItem(TypedItem<?> item) {
        // Takes the item out of the queue, the loop set and the shown rows; setViewHolderFactory
        // must have run, since adapter is read here.
        if (pendingItems.contains(item)) {
            pendingItems.remove(item);
        }
        if (shownItems.contains(item)) {
            shownItems.remove(item);
        }
        // Removing through the adapter sends the matching change notification.
        if (adapter.getModel().contains(item)) {
            adapter.removeItemAt(adapter.getModel().indexOf(item));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is intercepted here, so the inner RecyclerView gets no touch events and the
        // user cannot scroll or tap it.
        return true;
    }
}
