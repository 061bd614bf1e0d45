/*
 * Hosts exactly two full-size pages stacked vertically, the second placed one page height below
 * the first, and lets the user drag them up or down together with a ViewDragHelper. Dragging
 * either page shifts the other by the same amount, so they always stay one page apart. On release
 * the dragged page settles either back to 0 or to plus or minus the page height, depending on drag
 * distance and fling speed. computeScroll drives that settling and updates currentPage. A
 * GestureDetector decides whether a move should be intercepted, so only vertical-dominant scrolls
 * are taken from the children. Listeners get page-shown events and a 0-to-1 drag progress.
 */
package com.renlaro.app.index.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * 实现一个垂直滑动的布局,要求子View有且仅有两个
 */
public class VerticalSlideLayout extends ViewGroup {

    // 用来滑动有两页面view的ViewGroup
    // 支持上拉显示第二页 下拉重置到第一页面

    // 重写 onMeasure 和 onLayout 达到重叠效果
    private static final int flingVelocity = 6000;

    /**
     * Filled from the children on the first layout only and used by index afterwards; index 0 is
     * the upper page and index 1 the lower one.
     */
    private View[] pages;
    private ViewDragHelper dragHelper;
    private ReadyListener readyListener;
    private PageScrollListener pageScrollListener;
    /**
     * Index of the page whose top was within 100 px of this view's top at the last settling frame,
     * as computed in computeScroll.
     */
    private int currentPage;
    private GestureDetectorCompat gestureDetector;

    /**
     * Starts as 30 dp and is replaced by its pixel value in initDragHelper, so every later read of
     * this field gets pixels.
     */
    private int slideThreshold = 30; // 初始化时由dp转换为px
    /**
     * Height of the first page, taken during layout; it is both the second page's resting offset
     * and the distance a page slides when switching.
     */
    private int pageHeight = 0;

    public VerticalSlideLayout(Context context) {
        this(context, null);
    }

    public VerticalSlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        currentPage = 0;
        // 初始化threshold
        slideThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, slideThreshold, getResources().getDisplayMetrics());
        // Creates the helper with this view as the parent, so it moves this view's direct
        // children, that is, the two pages.
        dragHelper = ViewDragHelper.create(this, 10, new DragCallback());
        // 设定触摸区域为边界
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
        // 手势检测器
        gestureDetector = new GestureDetectorCompat(getContext(), new ScrollGestureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量child
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with this view's own specs first, so each page can later be laid
        // out at the full size of this view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 初始化获取pages
        if (pages == null) {
            pages = new View[getChildCount()];
            for (int i = 0; i < getChildCount(); i++) {
                pages[i] = getChildAt(i);
            }
        }

        // The stacking logic needs at least two children; with fewer, no child is laid out at all.
        if (getChildCount() > 1) {
            // When the first page is still at the top, both pages are stacked at the origin and
            // the second is pushed down by one page height, for example a 1000 px page gives the
            // second page a top of 1000.
            if (pages[0].getTop() == 0) {
                // 重叠
                for (int i = 0; i < getChildCount(); i++) {
                    pages[i].layout(0, 0, r - l, b - t);
                }
                pageHeight = pages[0].getMeasuredHeight();
                // 首页在上 , 第二页处于第一页下方
                pages[1].offsetTopAndBottom(pageHeight);
            } else {
                // 还原位置
                for (int i = 0; i < getChildCount(); i++) {
                    // Any other position means a drag or slide has moved the pages, so they are
                    // laid out where they already are, and a relayout does not snap them back.
                    pages[i].layout(pages[i].getLeft(), pages[i].getTop(), pages[i].getRight(), pages[i].getBottom());
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both statements always run, so the gesture detector sees every event, including the down
        // event it needs to measure scroll distances.
        boolean interrupt = dragHelper.shouldInterceptTouchEvent(ev) && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
        boolean result = gestureDetector.onTouchEvent(ev);
        // Intercepts only when the helper is already dragging and the detector reports a
        // vertical-dominant scroll that ScrollGestureListener allows.
        return interrupt && result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不滑动也需要消化事件
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception ignore) {
            // ignore
        }
        // Returning true keeps this view as the target for the rest of the gesture, so the helper
        // receives the following move and up events.
        return true;
    }

    @Override
    public void computeScroll() {
        // 继续滑动操作
        if (dragHelper.continueSettling(true)) {
            // Keeps requesting frames while the settle animation is still running, so this method
            // is called again on the next frame.
            ViewCompat.postInvalidateOnAnimation(this);
            // 更新 currentPage
            for (int i = pages.length - 1; i >= 0; i--) {
                // Scans from the last page down, so the higher index wins when both tops are close
                // to 0. After settling to the second page, pages[1] has top 0 and currentPage
                // becomes 1.
                if (Math.abs(pages[i].getTop()) < 100) {
                    currentPage = i;
                    break;
                }
            }
        }
    }

    ///////////////////////////// 外部api
    public void slideToSecondPage() {
        if (pages == null || pages.length <= 1) {
            return;
        }
        // Slides the second page to a top of pageHeight; computeScroll animates the movement frame
        // by frame.
        if (dragHelper.smoothSlideViewTo(pages[1], 0, pageHeight)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setOnShowPageListener(PageScrollListener listener) {
        pageScrollListener = listener;
    }

    public void setOnPageReadyListener(ReadyListener listener) {
        readyListener = listener;
        if (readyListener != null) {
            // The ready callback runs as soon as it is set, before any slide starts.
            readyListener.onReady();
        }

        // Restores the second page when currentPage already points at it and reports it as shown
        // and fully scrolled. This relies on pages being filled, which is the case once
        // computeScroll has set currentPage above 0.
        if (currentPage > 0) {
            // 滑动到第二页面
            if (dragHelper.smoothSlideViewTo(pages[currentPage], 0, pageHeight)) {
                ViewCompat.postInvalidateOnAnimation(this);
                if (pageScrollListener != null) {
                    pageScrollListener.onSecondPageShow();
                    pageScrollListener.onSecondPageScrolled(1);
                }
            }
        }
    }

    /**
     * 手动触发切换页面
     **/
    public void switchPage() {
        if (pageScrollListener != null) {
            if (currentPage > 0) {
                pageScrollListener.onSecondPageShow();
                pageScrollListener.onSecondPageScrolled(1);
            } else {
                pageScrollListener.onFirstPageShow();
                pageScrollListener.onFirstPageScrolled(1);
            }
        }
        // Needs a finished layout, since pages is read without a null check. With pageHeight 1000,
        // page 0 is slid to -1000 when currentPage is 0, and page 1 to 1000 otherwise.
        if (dragHelper.smoothSlideViewTo(pages[currentPage], 0, currentPage > 0 ? pageHeight : -pageHeight)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public boolean isFirstPageShown() {
        if (pages == null) {
            return true;
        }
        // True only while the first page's top is in [0, pageHeight/2). With pageHeight 1000, a
        // top of 0 or 499 is true, while -10 or 500 is false.
        return !(pages[0].getTop() >= (pageHeight) / 2 || pages[0].getTop() < 0);
    }

    public boolean isSecondPageShown() {
        if (pages == null) {
            return false;
        }
        // True only while the second page's top is in [0, pageHeight/2). Like isFirstPageShown, it
        // returns its default before the first layout.
        return pages[1].getTop() < (pageHeight / (2)) && pages[1].getTop() >= 0;
    }

    // callback listener

    /**
     * 告知滑动页面到第二个页面
     **/
    public interface PageScrollListener {

        void onSecondPageShow();

        void onFirstPageShow();

        void onFirstPageScrolled(float percent);

        void onSecondPageScrolled(float percent);
    }

    /**
     * view 中的内容就绪
     **/
    public interface ReadyListener {

        void onReady();
    }

    // 拉动整个界面
    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // 无条件返回
            return true;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (changedView == pages[0]) {
                // Moving the other page by the same dy keeps both pages exactly one page height
                // apart during drags and slides.
                pages[1].offsetTopAndBottom(dy);
                if (currentPage == 0 && top < 0) {
                    // Progress is reported only while the first page is raised within this
                    // threshold. For example, with a threshold of 90 px and a top of -45,
                    // onFirstPageScrolled receives 0.5; beyond 90 px nothing is reported.
                    float headThreshold = DensityUtil.dpToPx(getContext(), slideThreshold);
                    if (pageScrollListener != null && headThreshold >= Math.abs(top)) { // 没有滑动超过阈值
                        pageScrollListener.onFirstPageScrolled(((float) Math.abs(top)) / headThreshold);
                    }
                }
            } else if (changedView == pages[1]) {
                pages[0].offsetTopAndBottom(dy);
                if (currentPage == 1 && top > 0) {
                    float tailThreshold = DensityUtil.dpToPx(getContext(), slideThreshold);
                    if (pageScrollListener != null && tailThreshold >= top) {
                        pageScrollListener.onSecondPageScrolled(((float) top) / tailThreshold);
                    }
                }
            }
            ViewCompat.postInvalidateOnAnimation(VerticalSlideLayout.this);
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat the page as vertically draggable when it
            // checks touch slop.
            return child.getHeight();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Defaults to 0, so a release that meets neither condition slides the page back to its
            // resting top.
            int finalTop = 0;
            if (releasedChild == pages[0]) {
                // The first page moves to -pageHeight when its top is above -slideThreshold or the
                // vertical velocity is exactly -6000. Velocities here are in pixels per second.
                if (yvel == -flingVelocity || releasedChild.getTop() < -slideThreshold) {
                    finalTop = -pageHeight;
                    if (pageScrollListener != null) {
                        pageScrollListener.onFirstPageShow();
                    }
                }
            } else {
                // Any other released child moves to pageHeight when it is more than slideThreshold
                // below the top or is flung downward faster than 6000.
                if (yvel > flingVelocity || releasedChild.getTop() > slideThreshold) {
                    finalTop = pageHeight;
                    if (pageScrollListener != null) {
                        pageScrollListener.onSecondPageShow();
                    }
                }
            }
            if (dragHelper.smoothSlideViewTo(releasedChild, 0, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(VerticalSlideLayout.this);
            }
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Ignores the proposed top and advances by a third of the finger movement, so a 30 px
            // move shifts the page 10 px. Integer division turns moves of 1 or 2 px into 0.
            return child.getTop() + dy / 3;
        }

    }

    /**
     * 控制滑动手指的方向
     **/
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        // 只拦截以垂直方向为主的滑动
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector's distanceY is the previous Y minus the current Y, so a negative
            // value means the finger is moving down.
            if (distanceY < 0 && isFirstPageShown()) { // 显示第一页时不拦截向下的滑动
                return false;
            }
            if (distanceY > 0 && isSecondPageShown()) { // 显示第二页时不拦截向上的滑动
                return false;
            }
            // Otherwise intercepts only when vertical movement exceeds horizontal movement; for
            // example, distanceY 12 and distanceX 5 returns true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

}
