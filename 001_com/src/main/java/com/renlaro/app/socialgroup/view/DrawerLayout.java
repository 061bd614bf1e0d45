/*
 * A two-layer horizontal drawer: the back container stays in place while the fore container slides
 * over it by translationX. A translationX of 0 means open, and -width + edgeWidth means closed,
 * which leaves an edgeWidth strip showing. dispatchTouchEvent handles each gesture itself. It
 * moves the fore layer with near-horizontal drags, then on release settles it through animateTo,
 * by fling velocity or by how far it got. The touch path and toggle, setOpen and open all share
 * isOpen and animating. While closed, a tap inside the left strip opens the drawer.
 */
package com.renlaro.app.socialgroup.view;

import com.renlaro.app.socialgroup.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;

public class DrawerLayout extends FrameLayout {
    private FrameLayout backContainer;

    private FrameLayout foreContainer;

    /**
     * Starts true, matching the fore layer's initial translation of 0.
     */
    private boolean isOpen = true;

    private boolean dragging;

    private float lastX;

    private float lastY;

    private VelocityTracker velocityTracker;

    private float minFlingVelocity;

    private float maxFlingVelocity;

    /**
     * A fixed pixel distance, not scaled by density, used only for the edge-tap test.
     */
    private int touchSlop = 20;

    private float downX;

    private float downY;

    public OnDrawerStateListener drawerListener;

    private boolean enabled = true;

    /**
     * True while animateTo's animation runs; in that time touches are swallowed and toggle and
     * setOpen change nothing.
     */
    private boolean animating;

    // 收起后前景露出的边缘宽度
    private static final int edgeWidth = DensityUtil.dpToPx(AppContext.getInstance().getContext(), 26.0F);

    public DrawerLayout(Context context) {
        super(context);
        initView();
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_drawer, this, true);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        backContainer = findViewById(R.id.back_view);
        foreContainer = findViewById(R.id.fore_view);
    }

    /**
     * Records the down point. On release it opens only when all of these hold: the drawer is
     * closed, the finger moved less than touchSlop on both axes, and the raw x at lift is inside
     * the edge strip.
     */
    private void handleTap(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!isOpen) {
                if (Math.abs(ev.getRawX() - downX) < touchSlop && Math.abs(ev.getRawY() - downY) < touchSlop) {
                    if (ev.getRawX() < edgeWidth) {
                        open();
                    }
                }
            }
        }
    }

    /**
     * Region in raw screen coordinates, compared with getRawX and getRawY. It must be set before
     * noTouchEnabled is turned on, because it is read without a null check.
     */
    Rect noTouchRect;

    boolean noTouchEnabled;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return super.dispatchTouchEvent(ev);
        }

        // 判断是否是边缘区域
        if (!isOpen && ev.getRawX() < edgeWidth) {
            // While closed, every event in the strip is consumed here, so children under it never
            // see it; only a tap there has an effect.
            handleTap(ev);
            return true;
        }

        if (animating) {
            return true;
        }
        // Created lazily, also after onDetachedFromWindow recycles it, and fed every event so the
        // release velocity covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // The down event falls through to super, so children still receive it and can handle a
        // tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // These offsets are measured since the previous move, not since down.
            float offsetY = ev.getRawY() - lastY;
            float offsetX = ev.getRawX() - lastX;

            lastY = ev.getRawY();
            lastX = ev.getRawX();

            if (!dragging) {
                // Until a drag starts, moves inside noTouchRect, and moves under 5 px
                // horizontally, go to the children.
                if (noTouchEnabled && noTouchRect.contains((int) lastX, (int) lastY)) {
                    return super.dispatchTouchEvent(ev);
                }
                if (Math.abs(offsetX) < 5) {
                    return super.dispatchTouchEvent(ev);
                }
            }

            // 进行拖动
            boolean dragable = Math.atan(Math.abs(offsetY) / Math.abs(offsetX)) < Math.toRadians(45);
            // A step counts as a drag when it is flatter than 45 degrees, e.g. offsetX 10 and
            // offsetY 4 give atan(0.4), about 22 degrees. The layer moves 0.88 of the finger
            // distance and is clamped only on the side it is moving toward. Right moves stop at 0
            // and left moves at -width + edgeWidth, e.g. -1002 for width 1080 and edgeWidth 78.
            float translationX = foreContainer.getTranslationX() + offsetX * 0.88f;
            if (dragable) {
                if (offsetX >= 0) {
                    if (translationX > 0) {
                        translationX = 0;
                    }
                } else {
                    if (translationX < -getWidth() + edgeWidth) {
                        translationX = -getWidth() + edgeWidth;
                    }
                }

                dragging = true;
                foreContainer.setTranslationX(translationX);
                // Drops pending clicks and long presses on children once the layer moves.
                cancelPendingInputEvents();
                return true;
            } else if (dragging) {
                // Once dragging, steeper moves are still consumed, so children never get part of
                // the gesture.
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // 判断是否需要进行动画

            if (!dragging && noTouchEnabled && noTouchRect.contains((int) lastX, (int) lastY)) {
                return super.dispatchTouchEvent(ev);
            }

            // Release uses the total offset since down and a stricter 30 degree angle.
            float offsetY = ev.getRawY() - downY;
            float offsetX = ev.getRawX() - downX;

            boolean dragable = Math.atan(Math.abs(offsetY) / Math.abs(offsetX)) < Math.toRadians(30);

            // Velocity is in pixels per second, capped at maxFlingVelocity. A fling needs more
            // than a tenth of that cap, e.g. 800 px/s for a cap of 8000; rightward opens and
            // leftward closes.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            // 获取手抬起时，x方向的速度
            float vX = velocityTracker.getXVelocity();
            velocityTracker.clear();
            boolean open = false;
            if (vX > maxFlingVelocity * 0.1 && dragable) {
                open = true;
            } else if (vX < -maxFlingVelocity * 0.1 && dragable) {
                open = false;
            } else {
                // Without a fling, a layer resting at either end hands the release to children so
                // taps still work. Otherwise it opens when at least halfway, e.g. closed at -1002
                // gives a threshold of -501, so -400 opens and -600 closes.
                if (foreContainer.getTranslationX() == 0 || foreContainer.getTranslationX() == -getWidth() + edgeWidth) {
                    return super.dispatchTouchEvent(ev);
                }
                open = foreContainer.getTranslationX() >= (-getWidth() + edgeWidth) / 2;
            }
            isOpen = open;

            // True only when an animation started; if the layer already sits at the target, the
            // release goes to super.
            if (animateTo(isOpen ? 0 : -getWidth() + edgeWidth)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming here keeps the rest of a gesture coming to this view even when no child took
        // the down event.
        return true;
    }

    /**
     * Returns false, without notifying, when the layer is already at value. Otherwise the listener
     * is told true for a negative target, the closed position, and false for 0, before the
     * animation starts.
     */
    private boolean animateTo(int value) {
        if (foreContainer.getTranslationX() == value) {
            return false;
        }

        if (drawerListener != null) {
            drawerListener.onDrawerToggled(value < 0);
        }

        ViewPropertyAnimator animator = foreContainer.animate();
        animator.translationX(value).setDuration(250).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        }).start();
        return true;
    }

    /**
     * When false, dispatchTouchEvent passes every event straight to super and the drawer cannot be
     * dragged.
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Null is ignored; any previous content is removed and the new view fills the container.
     */
    public void setBackView(View view) {
        if (view == null) {
            return;
        }
        backContainer.removeAllViews();
        backContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setForeView(View view) {
        if (view == null) {
            return;
        }
        foreContainer.removeAllViews();
        foreContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getForeViewId() {
        return foreContainer.getId();
    }

    public int getBackViewId() {
        return backContainer.getId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (velocityTracker != null) {
                // Recycled on detach; the next touch obtains a new one through the lazy check.
                velocityTracker.recycle();
                velocityTracker = null;
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

    /**
     * Flips isOpen before animating and returns the new state. During an animation nothing changes
     * and the current state is returned.
     */
    public boolean toggle() {
        if (animating) {
            return isOpen;
        }
        isOpen = !isOpen;
        animateTo(isOpen ? 0 : -getWidth() + edgeWidth);
        return isOpen;
    }

    /**
     * Returns the state after the call; nothing animates when the state already matches or an
     * animation is running.
     */
    public boolean setOpen(boolean open) {
        if (animating) {
            return isOpen;
        }
        if (isOpen == open) {
            return isOpen;
        }
        isOpen = open;
        animateTo(isOpen ? 0 : -getWidth() + edgeWidth);
        return isOpen;
    }

    /**
     * Returns true at once when already open; otherwise it returns toggle's result, which stays
     * false if an animation is running.
     */
    public boolean open() {
        if (isOpen) {
            return true;
        }
        return toggle();
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setNoTouchRect(Rect rect) {
        noTouchRect = rect;
    }

    public void setNoTouchEnabled(boolean enabled) {
        this.noTouchEnabled = enabled;
    }

    public void setDrawerListener(OnDrawerStateListener l) {
        drawerListener = l;
    }

    public interface OnDrawerStateListener {
        void onDrawerToggled(boolean open);
    }

}
