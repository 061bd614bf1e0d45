/*
 * Shows queued items one at a time in the same spot, sliding the next item in while the previous
 * one slides out, and uses a ReplyAdapter as the queue. The head of that queue, at position 0, is
 * bound, shown and then removed. setViewHolderFactory must run first: it builds the adapter and a
 * pair of ready-made holders per view type, and the two holders of a pair take turns so the
 * incoming and outgoing views are different instances. addItem and addItems debounce a
 * notifyDataSetChanged, and its observer restarts the cycle when no view is shown. showNext picks
 * or swaps holders, setDisplayedChild binds the head item, and showCurrent animates it, dequeues
 * it and reposts cycleRunnable after flipInterval, all only while running, meaning attached and
 * visible both hold.
 */
package com.renlaro.app.businessbase.ui.flipper;

import com.renlaro.app.businessbase.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.hradapter.viewholder.ViewHolderCreator;

import com.renlaro.app.libraries.channel.ReplyAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 动画效果：
 * <p>
 * 依附于一个位置，每次只显示一条。当添加item的时候，然后依次通过动画的形式显示在这个依附位置
 * <p>
 * 这个依附位置接上一个来的Item的时候，则上一个Item消失，后来的Item显示（有入场动画，出场动画）
 * <p>
 * 没有Item的时候，可view还是依附在上面。
 */
public class DanmakuFlipper extends FrameLayout {
    /**
     * The default interval in milliseconds at which the views will change.
     */
    private static final int DEFAULT_FLIP_INTERVAL = 3000;

    /**
     * The default duration in milliseconds for the flip animation.
     */
    private static final int DEFAULT_FLIP_DURATION = 500;

    /**
     * Delay in ms between the end of one flip and the next showNext call; the
     * ViewsFlipper_flipInterval attribute overrides it when the view is inflated.
     */
    private long flipInterval = DEFAULT_FLIP_INTERVAL;                  // 多长时间切换一次
    private long flipDuration = DEFAULT_FLIP_DURATION;                  // Item入场动画时长


    /**
     * Set true on attach and when the window becomes VISIBLE, false otherwise; together with
     * visible it decides running in updateRunState.
     */
    private boolean attached = false;                                   // 是否依附在window上
    private int orientation = RecyclerView.VERTICAL;                    // 滑动方向
    private boolean visible = false;                                    // 是否可见
    private boolean running = false;                                    // 是否正在运行

    /**
     * adapter
     */
    protected ReplyAdapter adapter;

    /**
     * animator 的集合
     */
    private AnimatorSet animatorSet;
    /**
     * 进入动画
     */
    private ObjectAnimator inAnimator;
    /**
     * 出场动画
     */
    private ObjectAnimator outAnimator;

    /**
     * The other holder of the pair for the current view type; it is swapped into currentHolder on
     * the next flip of an item of the same type.
     */
    private RecyclerView.ViewHolder nextHolder;
    /**
     * Holder whose itemView receives the head item's data and slides in.
     */
    private RecyclerView.ViewHolder currentHolder;
    /**
     * Two holders per view type, filled by setViewHolderFactory: one keyed by the type and one by
     * its bitwise complement, e.g. type 3 is stored at 3 and at ~3 = -4.
     */
    private SparseArray<RecyclerView.ViewHolder> holders;

    /**
     * Last measured size, used as the slide distance of both animators; it stays 0 until
     * onSizeChanged runs.
     */
    private int height;
    private int width;

    /**
     * Posted to move on to the next item; the running check makes a post that arrives after stop
     * do nothing.
     */
    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                showNext(true);
            }
        }
    };

    /**
     * Posted by addItem and addItems so several adds in a row end in one notifyDataSetChanged,
     * which reaches dataObserver.onChanged.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Only onChanged acts, so the cycle reacts to the full-change notification sent by
     * refreshRunnable; the item-range callbacks just call through.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // 动画被移动的view依然可见的时候，后来没有任何的移动view，则把动画停止
            if (animatorSet != null && animatorSet.isRunning() && adapter.getDataCount() <= 0) {
                animatorSet.end();
            }

            if (adapter != null && adapter.getDataCount() > 0) {
                // 当adapter的DataCount大于0，并且getChildCount()为空的时候，则执行动画
                if (getChildCount() == 0) {
                    // The post runs showNext after the current notification has finished; when a
                    // child is still shown nothing is posted, since the cycle in progress
                    // schedules its own next step.
                    postDelayed(cycleRunnable, 0);
                }
                return;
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


    public DanmakuFlipper(Context context) {
        this(context, null);
    }

    public DanmakuFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching is treated as a request to run, so start() is tried here; it does nothing
        // until an adapter exists.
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
        // Window visibility reuses the attached flag, so a hidden window pauses the cycle and
        // showing it again resumes it if start() had set visible.
        attached = visibility == View.VISIBLE;
        refreshRunState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The animators were built in the constructor while width and height were still 0;
        // re-applying the orientation gives them the real slide distance. Example: a vertical
        // flipper 120 px tall gets translationY 120→0 for the in animation and 0→-120 for the out
        // animation.
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        setOrientation(orientation);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        holders = new SparseArray<>();

        initAnimators();

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewsFlipper);
            setFlipDuration(array.getInteger(R.styleable.ViewsFlipper_flipDuration, DEFAULT_FLIP_DURATION));
            setFlipInterval(array.getInteger(R.styleable.ViewsFlipper_flipInterval, DEFAULT_FLIP_INTERVAL));
            array.recycle();
        }
    }

    private void initAnimators() {
        inAnimator = createInAnimator();
        outAnimator = createOutAnimator();
    }

    /**
     * 创建进入动画
     */
    private ObjectAnimator createInAnimator() {
        ObjectAnimator animator;
        if (orientation == RecyclerView.VERTICAL) {
            // No target is given here because showCurrent sets one for each flip; the incoming
            // view starts one full height or width away and slides to 0.
            animator = ObjectAnimator.ofFloat(null, "translationY", height, 0);
        } else {
            animator = ObjectAnimator.ofFloat(null, "translationX", width, 0);
        }
        animator.setDuration(DEFAULT_FLIP_DURATION);
        return animator;
    }

    /**
     * 创建出场动画
     */
    private ObjectAnimator createOutAnimator() {
        ObjectAnimator animator;
        if (orientation == RecyclerView.VERTICAL) {
            animator = ObjectAnimator.ofFloat(null, "translationY", 0, -height);
        } else {
            animator = ObjectAnimator.ofFloat(null, "translationX", 0, -width);
        }
        animator.setDuration(DEFAULT_FLIP_DURATION);
        return animator;
    }

    /**
     * 刷新当前状态
     */
    private void refreshRunState() {
        updateRunState(true);
    }

    /**
     * 更新当前状态
     * 1、当attached && visible 并且当前状态不是running，则显示下一个动画，并设置状态为running
     * 2、当不满足attached && visible 并且当前状态是running，则移除循环任务，并设置状态为不running
     */
    private void updateRunState(boolean immediate) {
        // Example: attached but stopped gives false, so a running cycle loses its queued
        // cycleRunnable; both flags true while not running triggers an immediate animated
        // showNext.
        boolean newRunState = attached && visible;
        if (newRunState != running) {
            if (newRunState) {
                showNext(immediate);
            } else {
                removeCallbacks(cycleRunnable);
            }
            running = newRunState;
        }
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

    /**
     * 设置滑动方向
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        boolean vertical = this.orientation == RecyclerView.VERTICAL;

        // Ending a running set fires its onAnimationEnd, which dequeues the head item and may post
        // the next flip, before the property values are changed.
        if (animatorSet != null) {
            animatorSet.end();
        }

        if (nextHolder != null) {
            // Lines the waiting view up with the shown one on the axis it does not slide along, so
            // the two differ only on the slide axis.
            if (vertical) {
                nextHolder.itemView.setX(currentHolder.itemView.getX());
            } else {
                nextHolder.itemView.setY(currentHolder.itemView.getY());
            }
        }
        if (inAnimator != null) {
            // The same two animator objects are reused for every flip, so changes made here apply
            // to the next flip.
            inAnimator.setPropertyName(vertical ? "translationY" : "translationX");
            inAnimator.setFloatValues(vertical ? height : width, 0);
        }

        if (outAnimator != null) {
            outAnimator.setPropertyName(vertical ? "translationY" : "translationX");
            outAnimator.setFloatValues(0, -(vertical ? height : width));
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * 清除数据
     */
    public void clear() {
        // Drops the shown views and the chosen holders and empties the adapter queue; the
        // ready-made holders in holders are kept for reuse.
        resetViews();
    }

    private void resetViews() {
        removeAllViewsInLayout();
        currentHolder = null;
        nextHolder = null;
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * 启动
     *
     * 如果adapter为null，则说明还没有加入viewHolder，并且visibility不变。
     *
     * 如果已经加入ViewHolder，则说明view也会随之加入，并且做相关左右操作
     */
    public void start() {
        // Without an adapter there are no holders yet, so visible is left unchanged and the cycle
        // cannot start.
        if (adapter == null) {
            return;
        }
        visible = true;
        refreshRunState();
    }

    /**
     * 停止
     */
    public void stop() {
        visible = false;
        refreshRunState();
    }

    /**
     * 显示下一个Item
     *
     * 当有Item的时候
     * 1、第一次执行，则currentHolder，nextHolder都为空，会从数据中取出数据，ViewHolder中取出当前的ViewHolder
     * 2、第二次循环的时候，则currentHolder相对nextHolder的复数(向上或者向下取整)。这样就不用从新取出Item和重新生成ViewHolder
     */
    private void showNext(boolean animate) {
        // Because && binds tighter than ||, a new pair is picked when there is no holder, or when
        // the current holder's type is neither the head item's type nor its complement. Otherwise
        // the pair is kept and swapped, so the holder that was hidden takes the new item.
        if (currentHolder == null || currentHolder.getItemViewType() != adapter.getItemViewType(0)
                && ~currentHolder.getItemViewType() != adapter.getItemViewType(0)) {
            currentHolder = holders.get(adapter.getItemViewType(0));
            nextHolder = holders.get(~adapter.getItemViewType(0));
        } else {
            swapHolders();
        }
        setDisplayedChild(animate);
    }

    /**
     * 交换nextHolder，与currentHolder。因为nextHolder是currentHolder的复数（向上或者向下取整）。
     */
    private void swapHolders() {
        RecyclerView.ViewHolder tmp = currentHolder;
        currentHolder = nextHolder;
        nextHolder = tmp;
    }

    /**
     * 1、把Item数据绑定数据
     * 2、显示当前动画中的ViewHolder（采用present的形式）
     */
    private void setDisplayedChild(boolean animate) {
        // With an empty queue nothing is bound or shown.
        if (adapter.getDataCount() > 0) {
            // 修改ViewHolder的数据
            adapter.bindViewHolder((cn.gardero.hradapter.viewholder.BaseViewHolder) currentHolder, 0);
            // Focus is checked before the views change so it can be given back to this group
            // afterwards.
            boolean hasFocus = getFocusedChild() != null;

            // 显示当前 adapter中的 ViewHolder
            showCurrent(animate);
            if (hasFocus) {
                requestFocus(FOCUS_FORWARD);
            }
        }
    }

    /**
     * 显示当前动画中的ViewHolder
     * 1、保存当前page（viewGroup中的第一个item）
     * 2、把当前ViewHolder的page加入到viewGroup中，加入失败则移除后重新加入。
     * 3、获取当前ViewHolder的page，并且设置可见。
     * 4、创建动画，动画执行的过程。先隐藏当前的页面，然后显示上一个page(进入动画完毕，前一个page隐藏或者移除)
     * 5、如果animate为false，则查看adapter中是否存在item，存在则在handle中进行发送runnable，执行下一次动画。
     */
    private void showCurrent(boolean animate) {
        if (currentHolder == null) {
            return;
        }
        // Child 0 is the view now on screen; it becomes the outgoing view.
        final View current = getChildAt(0);

        // The add is skipped only when exactly one child is shown and the queue is empty.
        if (getChildCount() != 1 || adapter.getDataCount() != 0) {
            try {
                // addView throws when the holder's view already has a parent, for example when
                // that holder's view is still attached from an earlier flip.
                addView(currentHolder.itemView);
            } catch (Exception e) {
                // If the chosen holder's view is the one on screen at index 0, the holders are
                // swapped so the other view of the pair is used instead; the chosen view is then
                // detached if present and added again at the end.
                if (indexOfChild(currentHolder.itemView) == 0) {
                    swapHolders();
                }
                // 如果index不是不存在
                if (indexOfChild(currentHolder.itemView) != -1) {
                    removeView(currentHolder.itemView);
                }
                // After remove, add again.
                addView(currentHolder.itemView);
            }
        }

        currentHolder.itemView.setVisibility(View.VISIBLE);

        View next = currentHolder.itemView;
        if (animate && inAnimator != null) {
            // 获取上一个page
            outAnimator.setTarget(current == null ? new View(getContext()) : current);
            inAnimator.setTarget(next);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(outAnimator, inAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (current != null) {
                        current.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The flip has finished, so the shown item leaves the queue. Then only the
                    // outgoing view is removed, or every view when the queue is now empty, which
                    // lets dataObserver restart the cycle when new data arrives.
                    adapter.removeItemAt(0);
                    if (adapter.getDataCount() == 0) {
                        removeAllViewsInLayout();
                    } else if (getChildCount() > 1) {
                        removeViewAt(0);
                    }
                    if (current != null) {
                        current.setVisibility(View.INVISIBLE);
                    }

                    // The next flip is scheduled only while running and only if items remain;
                    // removeCallbacks first leaves a single pending cycleRunnable. Example: with
                    // the 3000 ms default interval and the 500 ms slide, items change about every
                    // 3.5 s.
                    if (running) {
                        removeCallbacks(cycleRunnable);
                        if (adapter.getDataCount() > 0) {
                            postDelayed(cycleRunnable, flipInterval);
                        }
                    }
                }
            });
            animatorSet.start();
        } else {
            // Without animation the item is dequeued and the views cleaned up at once, the same
            // way as at the end of an animation.
            adapter.removeItemAt(0);
            if (adapter.getDataCount() == 0) {
                removeAllViewsInLayout();
            } else if (getChildCount() > 1) {
                removeViewAt(0);
            }

            if (running) {
                removeCallbacks(cycleRunnable);
                if (adapter.getDataCount() > 0) {
                    postDelayed(cycleRunnable, flipInterval);
                }
            }

            // 如果还存在item的时候，则开启下一个动画
            if (adapter.getDataCount() > 0) {
                postDelayed(cycleRunnable, flipInterval);
            }
        }

    }

    /**
     * 设置数据工场创建
     *
     * @param factory 数据工场
     */
    public void setViewHolderFactory(@NonNull MultiTypeHolderFactory<?> factory) {
        // A new adapter with an empty list replaces any earlier one, and the holder pool is
        // rebuilt from the factory's creators.
        adapter = new ReplyAdapter<>(getContext(), new ArrayList(), factory);
        adapter.registerAdapterDataObserver(dataObserver);
        holders.clear();
        for (int i = 0; i < factory.getHolderFactories().size(); i++) {
            ViewHolderCreator creator = (ViewHolderCreator) factory.getHolderFactories().get(i);
            // createHolder is called twice with this group as parent; the copy under the
            // complemented key lets two items of the same type be on screen during one slide.
            holders.put(creator.getViewType(), creator.createHolder(this, 0));
            holders.put(~creator.getViewType(), creator.createHolder(this, 0));
        }
    }

    /**
     * 向Adapter中添加一条数据
     */
    public void addItem(TypedItem<?> item) {
        if (adapter == null) {
            return;
        }
        // Cancelling and reposting the refresh debounces notifications: adds less than 50 ms apart
        // give one notifyDataSetChanged, 50 ms after the last add.
        removeCallbacks(refreshRunnable);
        adapter.addItem(item);
        postDelayed(refreshRunnable, 50);
    }


    /**
     * 向Adapter中添加多条数据
     */
    public void addItems(Collection<? extends TypedItem> items) {
        if (adapter == null) {
            return;
        }
        removeCallbacks(refreshRunnable);
        adapter.addAllItems(items);
        // A batch needs no delay, so the refresh runs on the next pass of the message queue and
        // still replaces a pending single-item refresh.
        post(refreshRunnable);
    }
}
