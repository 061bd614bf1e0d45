/*
 * Scrolls bullet-comment views from right to left across a fixed number of horizontal lines inside
 * a FrameLayout. An Adapter holds a queue of pending data. An endlessly repeating short
 * ValueAnimator calls doMove on each repeat. doMove shifts every running item left, returns items
 * that have left the screen to per-type idle pools, and pulls the next queued item into a line
 * once that line has enough free space. Adding data to the Adapter fires a DataSetObserver that
 * restarts the animator, and doMove stops it again once no item is left running.
 */
package com.jalvevia.videoplayer.api.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuScreen extends FrameLayout implements Animator.AnimatorListener {

    private static final String TAG = "DanmakuScreen";
    /**
     * Static, so one switch covers every instance; log() prints nothing while it is false.
     */
    private static boolean sDebug = false;

    /**
     * Length of one animator cycle in milliseconds. doMove runs once per repeat, so this is also
     * the time step used to turn mMoveTime into a distance per step.
     */
    private static final int REFRESH_FREQUENCY = 16;// 更新频率
    private static final int MOVE_TIME = 5000;// 弹幕滑过屏幕的默认时间(毫秒)
    private final LayoutInflater mLayoutInflater;
    private final Paint mDefaultPaint;

    /**
     * Recycled holders keyed by item type; nextItemHolder takes from here before it asks the
     * Adapter to create a new one.
     */
    private final SparseArray<ArrayList<ItemHolder>> mIdleItems = new SparseArray<>();
    /**
     * Items on screen keyed by line index. Readers fetch line i by position with valueAt(i), so
     * this matches key i only while keys 0..i are all present. Lists are never removed except by
     * stop().
     */
    private final SparseArray<ArrayList<ItemHolder>> mRunningItems = new SparseArray<>();
    private Adapter mAdapter;
    private Animator mAnimator;
    /**
     * Only the very first start() gets the 500 ms start delay.
     */
    private boolean mHasStarted;

    /**
     * True from start() until stopAnim(); it keeps start() from creating a second animator while
     * one is running.
     */
    private boolean mRunning;//是否正在运行
    private int mLines = 3;//弹幕滚动的行数
    private int mItemHorizontalSpace;//弹幕水平间隔
    private int mItemVerticalSpace;//弹幕竖向间隔
    private long mMoveTime = MOVE_TIME;//弹幕滚动的时间

    public DanmakuScreen(Context context) {
        this(context, null, 0);
    }

    public DanmakuScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
        // Default gaps are 80 dp between items on a line and 5 dp between lines, converted with
        // the screen density.
        mItemHorizontalSpace = dpToPxInt(context, 80.0f);
        mItemVerticalSpace = dpToPxInt(context, 5.0f);
        mDefaultPaint = new Paint();
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setFilterBitmap(true);
    }

    /**
     * 转换dp to px，浮点数值
     *
     * @param context 上下文
     * @param dip     dp值
     * @return 转换后的px值
     */
    private static float dpToPx(Context context, float dip) {
        // A null context yields -1; dpToPxInt then rounds -1 + 0.5 toward zero, giving 0 px for a
        // positive dip.
        if (context == null) {
            return -1;
        }
        return context.getResources().getDisplayMetrics().density * dip;
    }

    /**
     * 转换dp to px，整数值
     *
     * @param context 上下文
     * @param dip     dp值
     * @return 转换后的px值
     */
    private static int dpToPxInt(Context context, float dip) {
        float pxValue = dpToPx(context, dip);
        // Adds ±0.5 and then truncates toward zero, which rounds half away from zero. For example,
        // density 2.75 with 5 dp gives 13.75 + 0.5 = 14.25, which truncates to 14.
        return (int) (pxValue + (dip >= 0 ? 0.5f : -0.5f));
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * doMove reads this on every step, so a change applies on the next step without a restart.
     */
    public void setLines(int lines) {
        mLines = lines;
    }

    public void setItemSpace(int itemHorizontalSpace, int itemVerticalSpace) {
        mItemHorizontalSpace = itemHorizontalSpace;
        mItemVerticalSpace = itemVerticalSpace;
    }

    /**
     * This is the divisor of the per-step distance in doMove, so it should be positive.
     */
    public void setMoveTime(long moveTime) {
        mMoveTime = moveTime;
    }

    /**
     * Rebinds each on-screen holder to its own current data so that onBind runs again. Only lines
     * below mLines that exist in mRunningItems are visited.
     */
    public void updateAllRunningItem() {
        for (int i = 0; i < mLines; i++) {
            if (i < mRunningItems.size()) {
                ArrayList<ItemHolder> itemHolders = mRunningItems.valueAt(i);// 获取每一行
                for (ItemHolder itemHolder : itemHolders) {
                    itemHolder.bind(itemHolder.getData());
                }
            }
        }
    }

    /**
     * Passing the adapter that is already set does nothing. Otherwise the screen is stopped and
     * emptied, the old adapter's observer is cleared, and a non-null new adapter is observed and
     * started. A null adapter leaves the screen stopped and empty.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter != mAdapter) {
            Adapter oldAdapter = mAdapter;
            stop();
            if (oldAdapter != null) {
                oldAdapter.setDataSetObserver(null);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.setDataSetObserver(mDataSetObserver);
                start();
            }
        }
    }

    /**
     * Unlike pause(), this also drops both holder pools and removes all child views, so the next
     * start begins from an empty screen.
     */
    public void stop() {
        stopAnim();
        mRunningItems.clear();
        mIdleItems.clear();
        removeAllViews();
    }

    /**
     * Keeps running items and their translations, so a later start() resumes moving them from
     * where they stopped.
     */
    public void pause() {
        stopAnim();
    }

    /**
     * 开始弹幕
     */
    public void start() {
        // A fresh animator is built on each start; the cancelled one from an earlier stop is
        // simply replaced.
        if (!mRunning) {
            // The animated values 0 and 1 are never read; the animator only acts as a timer
            // through onAnimationRepeat.
            ValueAnimator animator = ValueAnimator.ofInt(0, 1);
            mAnimator = animator;
            animator.setDuration(REFRESH_FREQUENCY);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addListener(this);
            if (!mHasStarted) {
                animator.setStartDelay(500);
            }
            animator.start();
            mHasStarted = true;
            mRunning = true;
        }
    }

    private void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mRunning = false;
    }

    /**
     * Handles one step. For each line it moves the existing items, records the rightmost edge,
     * recycles items that have left the screen, and then adds at most one new item if there is
     * space. top holds the vertical offset for the line being handled.
     */
    private void doMove() {
        int width = getWidth();
        // Nothing can be placed before the view has been laid out with a width.
        if (width <= 0) return;
        int line = mLines;
        int top = 0;
        for (int i = 0; i < line; i++) {
            float maxRight = 0;
            int lineBottom = 0;// 按本行最后一个弹幕的高度算出的下一行起始位置
            boolean canAddItem = true;
            int size = mRunningItems.size();
            ArrayList<ItemHolder> itemHolders = null;
            if (i < size) {
                itemHolders = mRunningItems.valueAt(i);// 获取每一行
                if (itemHolders != null) {
                    // 遍历这一行的每一个ItemView
                    for (Iterator<ItemHolder> iterator = itemHolders.iterator(); iterator.hasNext(); ) {
                        ItemHolder itemHolder = iterator.next();
                        View itemView = itemHolder.itemView;

                        int viewWidth = itemView.getWidth();// 获取滚动View的宽度
                        int viewHeight = itemView.getHeight();// 获取滚动View的高度
                        if (viewWidth <= 0 || viewHeight <= 0) {
                            // A MeasureSpec of 0 means UNSPECIFIED, so a view that has not yet
                            // been laid out reports its natural size.
                            itemView.measure(0, 0);
                            viewWidth = itemView.getMeasuredWidth();
                            viewHeight = itemView.getMeasuredHeight();
                        }
                        // Ends up holding the bottom of the line's last item plus the vertical
                        // gap, and is used as the next line's top when no item is added.
                        lineBottom = viewHeight + top + mItemVerticalSpace;
                        // Items are added with only a top margin, so their left edge is the
                        // translation and their right edge is translation plus width.
                        float tx = itemView.getTranslationX() + viewWidth;
                        if (tx > maxRight) {
                            maxRight = tx;
                        }

                        // 当滚出屏幕后,移除弹幕
                        if (tx <= 0) {
                            removeView(itemView);
                            iterator.remove();
                            int type = itemHolder.type;
                            ArrayList<ItemHolder> idleItems = mIdleItems.get(type);
                            if (idleItems == null) {
                                idleItems = new ArrayList<>();
                                mIdleItems.put(type, idleItems);
                            }
                            idleItems.add(itemHolder);
                            itemHolder.idle();
                            continue;
                        }

                        // 计算每次需要滚动的距离
                        // 每次滚动=(屏幕宽度+View的宽度)/滚动屏幕所需时间 * 频率
                        float time = (width + viewWidth) * REFRESH_FREQUENCY * 1.0f / mMoveTime + 0.5f;
                        itemView.setTranslationX(itemView.getTranslationX() - time);
                    }
                    // A new item may enter only when the gap between the rightmost edge and the
                    // screen's right side is at least the horizontal spacing. An empty line has
                    // maxRight 0, so the gap is the full width.
                    if (width - maxRight >= mItemHorizontalSpace) {
                        canAddItem = true;
                    } else {
                        canAddItem = false;
                    }
                }
            }

            // Lines without room take nothing from the queue, so pending data waits for a line
            // that has space.
            ItemHolder itemHolder = canAddItem ? nextItemHolder() : null;
            if (itemHolder != null) {
                if (itemHolders == null) {
                    itemHolders = new ArrayList<>();
                    mRunningItems.put(i, itemHolders);
                }

                float x = width;
                if (itemHolders.isEmpty()) {
                    x = width + mItemHorizontalSpace * i * 0.6f;
                }
                itemHolder.itemView.setTranslationX(x);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = top + mItemVerticalSpace;
                addView(itemHolder.itemView, layoutParams);
                itemHolders.add(itemHolder);
                // The item is measured right away so that the next line's top can use the height
                // of the item just added.
                itemHolder.itemView.measure(0, 0);
                top += itemHolder.itemView.getMeasuredHeight() + mItemVerticalSpace;
            } else {
                top = lineBottom;
            }
        }

        // 计算总弹幕数
        int totalCount = 0;
        for (int i = 0; i < mRunningItems.size(); i++) {
            ArrayList<ItemHolder> itemHolders = mRunningItems.valueAt(i);
            if (itemHolders != null) {
                totalCount += itemHolders.size();
            }
        }

        // Reports the number of tracked holders next to the actual number of children.
        log("totalCount: " + totalCount + ", viewCount: " + getChildCount());

        if (totalCount <= 0) {
            // With nothing on screen the timer stops; new data restarts it through
            // mDataSetObserver.
            stopAnim();
        }
    }

    /**
     * Polls one datum from the adapter, reuses the oldest idle holder of the same type or else
     * asks the adapter to create one, and binds the data. It returns null when there is no
     * adapter, the queue is empty or creation gives null.
     */
    private ItemHolder nextItemHolder() {
        ItemHolder itemHolder = null;
        Adapter adapter = mAdapter;
        if (adapter == null) return null;
        Object data = adapter.poll();
        if (data == null) return null;
        int type = adapter.getItemType(data);
        ArrayList<ItemHolder> itemHolders = mIdleItems.get(type);
        if (itemHolders != null && itemHolders.size() > 0) {
            itemHolder = itemHolders.remove(0);
        }
        if (itemHolder == null) {
            itemHolder = adapter.createItemHolder(type, mLayoutInflater, this);
        }
        if (itemHolder == null) return null;
        itemHolder.bind(data);
        return itemHolder;
    }

    private static final void log(Object o) {
        if (sDebug && o != null) Log.d(TAG, o.toString());
    }

    /**
     * Restarts scrolling only while data is queued; start() does nothing if the animator is
     * already running.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            Adapter adapter = mAdapter;
            if (adapter != null && adapter.getItemCount() > 0) {
                start();
            }
        }
    };

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        log("BulletScreen onAnimationEnd");
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        log("BulletScreen onAnimationCancel");
    }

    /**
     * Each repeat of the timer advances the screen by one doMove step.
     */
    @Override
    public void onAnimationRepeat(Animator animator) {
        doMove();
    }

    /**
     * Keeps pending data in a FIFO queue. poll() removes from the head, so each datum is handed
     * out once. Each mutator notifies the attached observer.
     */
    public static abstract class Adapter<D> {
        private final ArrayDeque<D> mDataList = new ArrayDeque<>();
        private final ArrayList<D> mRunningList = new ArrayList<>();
        private DataSetObserver mObserver;

        void setDataSetObserver(DataSetObserver observer) {
            mObserver = observer;
        }

        D poll() {
            return mDataList.poll();
        }

        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * Replaces the whole queue and notifies even when the new list is null or empty.
         */
        public void set(List<D> items) {
            mDataList.clear();
            if (items != null && items.size() > 0) {
                mDataList.addAll(items);
            }
            notifyDataSetChange();
        }

        /**
         * A null or empty list is ignored without a notification.
         */
        public void add(List<D> items) {
            if (items != null && items.size() > 0) {
                mDataList.addAll(items);
                notifyDataSetChange();
            }
        }

        /**
         * Puts the item at the head of the queue so it is shown next. ArrayDeque rejects nulls,
         * which the check avoids.
         */
        public void addFirst(D item) {
            if (item != null) {
                mDataList.addFirst(item);
                notifyDataSetChange();
            }
        }

        public void add(D item) {
            if (item != null) {
                mDataList.add(item);
                notifyDataSetChange();
            }
        }

        /**
         * Notifies only if something was removed; items already on screen keep scrolling.
         */
        public void clear() {
            if (mDataList.size() > 0) {
                mDataList.clear();
                notifyDataSetChange();
            }
        }

        public void notifyDataSetChange() {
            DataSetObserver observer = mObserver;
            if (observer != null) {
                observer.onChanged();
            }
        }

        /**
         * Every item shares type 0 and so one idle pool; override this to keep separate pools per
         * view type.
         */
        public int getItemType(D data) {
            return 0;
        }

        ItemHolder createItemHolder(int viewType, LayoutInflater layoutInflater, ViewGroup parent) {
            return onCreateItemHolder(viewType, layoutInflater, parent);
        }

        /**
         * Must return a holder whose type matches viewType, since recycling files the holder by
         * its type field.
         */
        protected abstract ItemHolder onCreateItemHolder(int viewType, LayoutInflater layoutInflater, ViewGroup parent);

    }

    /**
     * Pairs an item view with its type and its current data. bind and idle are package-private, so
     * subclasses react through onBind and onIdle.
     */
    public static abstract class ItemHolder<D> {
        public final int type;
        protected final View itemView;
        private D mData;

        protected ItemHolder(int viewType, View itemView) {
            this.type = viewType;
            this.itemView = itemView;
        }

        public D getData() {
            return mData;
        }

        void bind(D data) {
            // Data is stored before onBind runs, so getData() returns the new value inside onBind.
            mData = data;
            onBind();
        }

        void idle() {
            // Cleared before onIdle, so getData() returns null inside onIdle.
            mData = null;
            onIdle();
        }

        protected void onBind() {
        }

        protected void onIdle() {
        }
    }

}
