/*
 * A FrameLayout that the user drags around inside a container and that then slides to the nearer
 * left or right edge, partly off-screen and faded. Its position is kept either by a
 * FloatContainer, such as a FloatWindow, or as the view's own translation inside its parent, and
 * it can be saved under a preferences key and restored. dispatchTouchEvent turns a drag past the
 * touch slop into clamped position updates. Each setPositionInContainer call schedules a snap
 * through postFacing, or defers it until the first layout. tryFacing then jumps or animates to the
 * edge, setting facing so that touches and further snaps are blocked until the animation ends.
 */
package com.renlaro.app.libraries.base.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.JsonUtils;

/**
 * Description : 漂浮视图，可滑动，依附在容器边缘
 * <p>
 * 使用方法
 * 1. setPositionSaveKey 设置本地保存的key，即可记住初始位置，并在移动后更新位置
 * 2. setFacingThreshold 当小于此值的时候会被定位到边缘
 * 3. setDisableFacing 关闭吸附
 * 4. setDisableMove 关闭移动
 */
public class FloatView extends FrameLayout {

    /**
     * Prepended to the key given to setPositionSaveKey to form the preferences entry.
     */
    private static final String POSITION_KEY_PREFIX = "float_view_position_";

    // 触摸事件处理相关
    private float touchDownX;
    private float touchDownY;
    private boolean moving;
    private boolean touching;
    /**
     * The squared slop is compared with dx²+dy², so no square root is needed. Example: with a slop
     * of 8 px this is 64; a move of (5,6) gives 61 and stays a tap, while (6,6) gives 72 and
     * starts a drag.
     */
    private final int touchSlopSquared;

    // 初始和移动至边缘的动画
    private final Runnable facingRunnable = new Runnable() {
        @Override
        public void run() {
            tryFacing();
        }
    };
    /**
     * When null, the position is the view's translation and the bounds are the parent view's size.
     */
    private final FloatContainer container;
    private boolean disableFacing;
    /**
     * Set on the first onLayout; before that, sizes are not known, so a snap request is held in
     * pendingFacing.
     */
    private boolean laidOut;
    private boolean pendingFacing; // 待定的处理吸附请求

    // 位置记忆
    private String positionSaveKey;

    // 移动至边缘的时候动画效果配置
    private float facingAlpha = 1F; // 贴近边缘时的透明度
    private int facingThreshold; //开始设置透明度和吸附的阈值 0表示关闭
    /**
     * The fraction of the view's width left outside the container after snapping. Example: width
     * 200 and 0.5 put the left snap target at x = -100.
     */
    private float facingHidePercent; // 在屏幕外的比例
    private boolean facing; // 正在吸附
    /**
     * Delay in milliseconds before a posted snap runs; a negative value is treated as 0.
     */
    private int facingWaitTime;
    /**
     * Used only when greater than 0, to give the snap an AnticipateInterpolator; otherwise the
     * animator's default interpolator is used.
     */
    private float facingAnticipateTension;
    private boolean disableMove;

    public FloatView(Context context) {
        this(context, null, 0, null);
    }

    public FloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, null);
    }

    public FloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null);
    }

    public FloatView(Context context, FloatContainer container) {
        this(context, null, 0, container);
    }

    /**
     * Every public constructor ends here; the touch slop comes from the platform ViewConfiguration
     * for this context.
     */
    private FloatView(
        @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, FloatContainer container) {
        super(context, attrs, defStyleAttr);
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        this.container = container;
    }

    public void setContentView(@LayoutRes int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this);
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
    }

    public void setFacingAlpha(float facingAlpha) {
        this.facingAlpha = facingAlpha;
    }

    public void setFacingThreshold(int facingThreshold) {
        this.facingThreshold = facingThreshold;
    }

    public void setFacingHidePercent(float facingHidePercent) {
        this.facingHidePercent = facingHidePercent;
    }

    public void setFacingWaitTime(int facingWaitTime) {
        this.facingWaitTime = facingWaitTime;
    }

    public void setFacingAnticipateTension(float facingAnticipateTension) {
        this.facingAnticipateTension = facingAnticipateTension;
    }

    /**
     * Restores a saved position, stored as a JSON float array, only when it has exactly two
     * entries. Applying it also schedules a snap, or marks one as pending.
     */
    public void setPositionSaveKey(String positionSaveKey) {
        this.positionSaveKey = positionSaveKey;
        if (!TextUtils.isEmpty(positionSaveKey)) {
            String position = AppContext.getInstance().getPreferences()
                .getString(POSITION_KEY_PREFIX + positionSaveKey, null);
            if (!TextUtils.isEmpty(position)) {
                float[] xy = JsonUtils.parseObject(position, float[].class);
                if (xy != null && xy.length == 2) {
                    setPositionInContainer(xy[0], xy[1]);
                }
            }
        }
    }

    /**
     * Flushes a snap request that setPositionInContainer queued before the view had a size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        laidOut = true;
        if (pendingFacing) {
            pendingFacing = false;
            postFacing();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //正在吸附的时候不响应触摸
        if (!this.facing) {

            // Resets the flags so that a drag cut off by setDisableMove cannot resume.
            if (this.disableMove) {
                this.touching = false;
                this.moving = false;
            } else {
                float x = ev.getRawX();
                float y = ev.getRawY();

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        moving = false;
                        touchDownX = x;
                        touchDownY = y;
                        // A new touch cancels any snap still waiting on its delay.
                        removeCallbacks(facingRunnable);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        if (moving) {
                            moving = false;
                            onMoveEnd();
                            // Snaps at once rather than after facingWaitTime, because postFacing
                            // was skipped during the drag while moving was true.
                            tryFacing();
                            return true; // 结束移动，消耗点击事件
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touching) {
                            float dx = x - touchDownX;
                            float dy = y - touchDownY;
                            if (!moving && dx * dx + dy * dy > touchSlopSquared) {
                                // distance to beyond touch slop, is treated as move
                                moving = true;
                                // Undoes the faded alpha a previous snap may have set.
                                setAlpha(1);
                                onMoveStart();
                            }
                            if (moving) {
                                // 移动控件并限制在范围内
                                int maxLeft = getContainerWidth() - getWidth();
                                int maxTop = getContainerHeight() - getHeight();
                                float[] xy = getPositionInContainer();
                                float newX = xy[0] + dx;
                                float newY = xy[1] + dy;
                                newX = Math.min(maxLeft, Math.max(0, newX));
                                newY = Math.min(maxTop, Math.max(0, newY));
                                if (newX != xy[0] || newY != xy[1]) {
                                    setPositionInContainer(newX, newY);
                                    savePosition(newX, newY);
                                }
                                // Resets the reference point, so each dx is the change since the
                                // previous event rather than since the finger went down.
                                touchDownX = x;
                                touchDownY = y;
                            }
                        }
                        break;
                }
            }
        }
        // Children get no events while the view is snapping, yet the event is still reported as
        // consumed.
        if (!this.facing) {
            super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * 投递吸附动画事件
     */
    public void postFacing() {
        // Each call cancels the previous pending snap, so a burst of position changes leads to one
        // snap after the last of them.
        if (this.disableFacing || this.moving || this.facing) {
            return;
        }

        this.removeCallbacks(facingRunnable);
        int time = this.facingWaitTime >= 0 ? this.facingWaitTime : 0;
        postDelayed(facingRunnable, time);
    }

    /**
     * The left branch needs the view's center in the left half and x below the threshold; the
     * right branch needs the gap to the right edge below the threshold. Example: container 1080,
     * width 200, hide 0.5 and threshold 50 give maxDistance 100, so x = 30 goes from 30 to -100,
     * and x = 860 (gap 20) goes to 980.
     */
    private void tryFacing() {
        if (this.disableFacing || this.moving || this.facing) {
            return;
        }

        if (this.facingThreshold > 0) {

            float[] xy = getPositionInContainer();
            int width = getWidth();
            int containerWidth = getContainerWidth();

            float animStart = 0, animEnd = 0;
            float maxDistance = width * this.facingHidePercent;
            if ((xy[0] + width / 2 <= containerWidth / 2) && (xy[0] < this.facingThreshold)) {
                animStart = xy[0];
                animEnd = -maxDistance;
            } else if (containerWidth - xy[0] - width < this.facingThreshold) {
                animStart = xy[0];
                animEnd = containerWidth - width + maxDistance;
            }
            LogFacade.debugObject("FloatView tryFacing animStart=" + animStart + ", animEnd="
                + animEnd);

            // The two values are equal when neither edge qualified (both stay 0) or the view
            // already sits at its target. The second case stops the extra snap that
            // setPositionInContainer posts after a jump.
            if (animStart != animEnd) {
                // 移动距离不足则直接吸附，否则执行动画
                if (Math.abs(animStart - animEnd) < maxDistance) {
                    float facingAlpha = this.facingAlpha;
                    float initY = getPositionInContainer()[1];
                    setAlpha(facingAlpha);
                    setPositionInContainer(animEnd, initY);
                } else {

                    final float startAlpha = getAlpha();
                    final float endAlpha = this.facingAlpha;
                    final float y = getPositionInContainer()[1];

                    // Runs for 300 ms. Alpha moves with the linear fraction while x follows the
                    // interpolator. Each frame's setPositionInContainer calls postFacing, which
                    // returns because facing is true.
                    ValueAnimator anim = ValueAnimator.ofFloat(animStart, animEnd);
                    anim.setDuration(300);
                    if (this.facingAnticipateTension > 0) {
                        anim.setInterpolator(new AnticipateInterpolator(this.facingAnticipateTension));
                    }
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setAlpha(startAlpha + (endAlpha - startAlpha) * animation
                                .getAnimatedFraction());
                            setPositionInContainer((Float) animation.getAnimatedValue(), y);
                        }
                    });
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            facing = false;
                            onFacingEnd();
                        }
                    });

                    // Set before start so that touches and further snaps are ignored from the
                    // first frame.
                    facing = true;
                    onFacingStart();
                    anim.start();
                }
            }
        }
    }

    // 吸附与移动的回调，子类可覆盖
    protected void onFacingStart() {
        LogFacade.debugObject("FloatView onFacingStart");
    }

    protected void onFacingEnd() {
        LogFacade.debugObject("FloatView onFacingEnd");
    }

    protected void onMoveStart() {
        LogFacade.debugObject("FloatView onMoveStart");
    }

    protected void onMoveEnd() {
        LogFacade.debugObject("FloatView onMoveEnd");
    }

    public void setDisableFacing(boolean disableFacing) {
        this.disableFacing = disableFacing;
    }

    public void setDisableMove(boolean disableMove) {
        this.disableMove = disableMove;
    }

    /**
     * Without a container, this needs the view to be attached to a parent View.
     */
    public int getContainerWidth() {
        return container != null ? container.getWidth() : ((View) getParent()).getWidth();
    }

    public int getContainerHeight() {
        return container != null ? container.getHeight() : ((View) getParent()).getHeight();
    }

    public float[] getPositionInContainer() {
        return container != null ? container.getPosition(this) :
            new float[]{this.getTranslationX(), this.getTranslationY()};
    }

    /**
     * Uses the same center test as tryFacing. Example: x = 400, width 200 and container 1080 give
     * 500 <= 540, which is LEFT.
     */
    public int getFloatGravity() {
        int gravity;
        float x = getPositionInContainer()[0];
        if (x + getWidth() / 2 <= getContainerWidth() / 2) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        return gravity;
    }

    /**
     * A container receives truncated ints, so fractional drag deltas are dropped on each step.
     * Every call also requests a snap.
     */
    public void setPositionInContainer(float x, float y) {
        if (this.container != null) {
            this.container.changePosition(this, (int) x, (int) y);
        } else {
            this.setTranslationX(x);
            this.setTranslationY(y);
        }

        if (laidOut) {
            postFacing();
        } else {
            pendingFacing = true;
        }
    }

    /**
     * Saves on every drag step; nothing is written when no key has been set.
     */
    public void savePosition(float x, float y) {
        String key = positionSaveKey;
        if (!TextUtils.isEmpty(key)) {
            float[] xy = new float[]{x, y};
            String xyString = JsonUtils.toJsonString(xy);
            AppContext.getInstance().getPreferences().putString(POSITION_KEY_PREFIX + key, xyString);
        }
    }

    /**
     * Lets an owner other than the parent view hold the position and bounds; FloatWindow
     * implements it with screen-sized bounds.
     */
    public interface FloatContainer {

        int getWidth();

        int getHeight();

        float[] getPosition(FloatView floatView);

        void changePosition(FloatView floatView, int x, int y);
    }

}
