/*
 * Builds a card-style dialog panel that slides up from the bottom, or in from the left when the
 * "disable" argument is set. It is dismissed by a tap above the card, a downward fling or a long
 * drag. The constructor reads offsets from the argument bundle and inflates the layout. It then
 * asks the callback for the top, bottom and content views, picks full-screen or content-height
 * mode and starts the entry animation. Touches go through dispatchTouchEvent into handleTouch,
 * which drags the card's translationY and, on release, taps, flings or snaps it to a rest
 * position. The animating and dismissing flags, shared by all these paths, block touches and new
 * animations while an animation runs.
 */
package com.renlaro.app.businessbase.gundamadapter;

import com.renlaro.app.businessbase.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;

/**
 * @description:底部弹窗
 */
public class BottomSheetView extends FrameLayout {

    /**
     * Supplies the views and is told when the entry animation ends and when dismissal finishes.
     * Its isContentScrolled answer gates dragging.
     */
    protected BottomSheetCallback callback;
    /**
     * Set from the "disable" argument. It switches to a horizontal slide in and out and a
     * transparent root, and handleTouch then passes every event straight through with no dragging.
     */
    protected boolean disabled;
    /**
     * Defaults come from initSizes (26dp and 30% of screen height). The bundle keys key_min_y and
     * key_show_y override them only with values >= 0.
     */
    private int minY;
    private int showY;

    /**
     * Card translationY positions in px. minTranslationY is the highest the card can be dragged,
     * showTranslationY is where it settles when shown, and hiddenTranslationY is the entry start
     * and exit target.
     */
    private int minTranslationY;
    private int showTranslationY;
    private int hiddenTranslationY;

    @Nullable
    protected Bundle arguments;
    /**
     * Set when the exit animation starts and never cleared in this class. Once dismissal begins,
     * every touch is swallowed and further dismiss or animateTo calls return false.
     */
    private boolean dismissing;
    /**
     * True during the entry animation and during snap animations started by animateTo.
     */
    private boolean animating;
    private float minFlingVelocity;
    private float maxFlingVelocity;
    /**
     * Obtained on the first touch, cleared after a release and recycled when the view is detached.
     */
    private VelocityTracker velocityTracker;
    private float lastRawY;
    private float lastRawX;
    private float touchDownY;
    private float touchDownX;
    /**
     * Fixed at 10 px. A release within 10 px of the down point on both axes counts as a tap.
     */
    private int touchSlop = 10;
    /**
     * True when the content is MATCH_PARENT or measures taller than the space below
     * minTranslationY.
     */
    private boolean fullMode;

    /**
     * True when the down event's raw Y lies above the card's current translationY, so a tap there
     * dismisses the sheet.
     */
    private boolean touchStartedOnSheet;
    protected FrameLayout bottomContainer;
    protected FrameLayout bottomSpace;
    protected CardView contentCard;

    public BottomSheetView(Context context, Bundle arguments, @NonNull BottomSheetCallback callback) {
        super(context);

        // Defaults must be set before the bundle is read, because bundle values only override
        // them.
        initSizes();

        this.arguments = arguments;
        disabled = BundleUtils.getBoolean(arguments, "disable");
        int contentWidth = BundleUtils.getInt(arguments, "contentWidth");
        this.callback = callback;

        if (arguments != null && arguments.containsKey("key_min_y")) {
            int v = BundleUtils.getInt(arguments, "key_min_y");
            if (v >= 0) {
                this.minY = v;
            }
        }

        if (arguments != null && arguments.containsKey("key_show_y")) {
            int v = BundleUtils.getInt(arguments, "key_show_y");
            if (v >= 0) {
                this.showY = v;
            }
        }

        // minTranslationY starts at minY. When disabled it is zeroed, so a full-screen card
        // reaches the top.
        this.minTranslationY = minY;

        if (disabled) {
            this.minTranslationY = 0;
        }

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        // The layout is inflated into this view, so its ids are found directly below.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_base, this, true);

        contentCard = (CardView)findViewById(R.id.dialog_content_view);

        if (disabled) {
            findViewById(R.id.dialog_root_view).setBackgroundColor(Color.TRANSPARENT);
        }
        bottomContainer = (FrameLayout)findViewById(R.id.dialog_content_bottom_view);
        bottomSpace = (FrameLayout)findViewById(R.id.space_content_bottom);

        View topView = callback.createTopView(this);
        if (topView != null) {
            bottomContainer.addView(topView);
        }

        View bottomButton = callback.createBottomView(this);
        if (bottomButton != null) {
            bottomSpace.addView(bottomButton);
        }

        View contentView = null;
        // cardParam is changed in place below; the new margin and height take effect at the next
        // layout.
        ViewGroup.MarginLayoutParams cardParam = (ViewGroup.MarginLayoutParams)contentCard.getLayoutParams();
        contentView = callback.createContentView(contentCard);
        int contentNewHeight = 0;
        if (contentView != null) {
            ViewGroup.MarginLayoutParams contentParam = (ViewGroup.MarginLayoutParams)contentView.getLayoutParams();
            if (contentParam != null) {
                contentCard.addView(contentView, contentParam);
                contentNewHeight = contentParam.height;
                // Content with an explicit or WRAP_CONTENT height is measured with unspecified
                // specs to learn its natural height.
                if (contentNewHeight != LayoutParams.MATCH_PARENT) {
                    //先测量内容高度
                    contentCard.measure(0, 0);
                    contentNewHeight = contentView.getMeasuredHeight();
                    // Example: on a 2000 px screen with minTranslationY 78, content taller than
                    // 1922 px is switched to MATCH_PARENT, which means full-screen mode.
                    if (contentNewHeight > DensityUtil.getScreenHeight() - minTranslationY) {
                        //高度大于可用高度，要全屏显示
                        contentParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        contentParam.bottomMargin = 0;
                        contentNewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            } else {
                // Content without layout params fills the card and forces full-screen mode.
                contentCard.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                contentNewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        // Full-screen mode keeps the card MATCH_PARENT, rests it at showY and reserves
        // minTranslationY as bottom margin. A positive height sets both rest positions to screen
        // height minus content height, so the card sits flush at the bottom and cannot be dragged
        // higher (2000 px screen, 600 px content gives 1400). A zero height, meaning no content
        // view, rests at showY.
        if (contentNewHeight == LayoutParams.MATCH_PARENT) {
            //全屏模式
            this.fullMode = true;
            this.showTranslationY = this.showY;
            cardParam.bottomMargin = minTranslationY;
            cardParam.height = LayoutParams.MATCH_PARENT;
        } else if (contentNewHeight > 0) {
            //有确定的高度
            this.fullMode = false;
            this.minTranslationY = DensityUtil.getScreenHeight() - contentNewHeight;
            this.showTranslationY = DensityUtil.getScreenHeight() - contentNewHeight;
            cardParam.bottomMargin = 0;
        } else {
            this.showTranslationY = this.showY;
        }

        LogFacade.infoObject("DialogBaseView### fullMode = " + fullMode + " showY = " + showTranslationY
            + " minY = " + minTranslationY + " height = " + cardParam.height, new Object[0]);
        // Places the hidden position 700dp below the show position; the entry animation starts
        // there and dismiss animates back to it.
        this.hiddenTranslationY = showTranslationY + DensityUtil.dpToPx(getContext(), 700f);

        // In disabled mode the card slides in horizontally from -contentWidth; otherwise it rises
        // from hiddenTranslationY to showTranslationY. Both take 240 ms and call onShown at the
        // end. animating is raised right after start, so touches are swallowed until
        // onAnimationEnd clears it.
        if (disabled) {
            contentCard.setTranslationX(-contentWidth);
            contentCard.animate().translationX(0).setDuration(240).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BottomSheetView.this.callback.onShown();
                        animating = false;
                    }
                }).start();
            animating = true;
        } else {
            contentCard.setTranslationY(hiddenTranslationY);
            contentCard.animate().translationY(showTranslationY).setDuration(240).setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BottomSheetView.this.callback.onShown();
                        animating = false;
                    }
                }).start();
            animating = true;
        }

    }

    private void initSizes() {
        // Converts 26dp to px with the AppContext context. showY is 30% of screen height,
        // truncated, so a 2000 px screen gives 600.
        minY = DensityUtil.dpToPx(AppContext.getInstance().getContext(), 26f);
        showY = (int)(DensityUtil.getScreenHeight() * 0.3);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // All touch handling, including dispatch to children, goes through handleTouch. Returning
        // true there consumes the event before children see it.
        return handleTouch(event);
    }

    private boolean handleTouch(MotionEvent ev) {
        if (disabled) {
            return super.dispatchTouchEvent(ev);
        }

        // While any animation runs, events are consumed and children receive nothing.
        if (dismissing || animating) {
            return true;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getRawX();
            touchDownY = ev.getRawY();
            lastRawY = ev.getRawY();
            // A down above the card is consumed at once, so children never see that gesture's
            // down, while later moves still reach the move branch.
            touchStartedOnSheet = touchDownY < contentCard.getTranslationY();

            if (touchStartedOnSheet) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaY = ev.getRawY() - lastRawY;
            float deltaX = ev.getRawX() - lastRawX;

            lastRawY = ev.getRawY();
            lastRawX = ev.getRawX();
            // A move counts as vertical when its angle from horizontal exceeds 50 degrees, that is
            // when |dy| is more than about 1.19 times |dx|. dx 0 with a nonzero dy gives infinity
            // and counts as vertical. dx and dy both 0 give NaN, which compares false.
            boolean verticalScroll = Math.atan(Math.abs(deltaY) / Math.abs(deltaX)) > Math.toRadians(50);

            if (verticalScroll) {
                // A downward move drags the card at 67% of finger travel unless the content
                // reports it is scrolled, in which case the inner content scrolls instead.
                // Example: a 30 px move shifts the card by 20.1 px.
                if (deltaY >= 0 && !callback.isContentScrolled()) {
                    float toY = contentCard.getTranslationY() + deltaY * 0.67f;
                    contentCard.setTranslationY(toY);
                    return true;
                }
                // Other vertical moves drag the card only while it is below minTranslationY, and
                // clamp it there. Once the card is at the top, the event falls through to children
                // so the content can scroll.
                if (contentCard.getTranslationY() > minTranslationY) {
                    float toY = contentCard.getTranslationY() + deltaY * 0.67f;
                    if (toY < minTranslationY) {
                        //不能超出
                        toY = minTranslationY;
                    }
                    contentCard.setTranslationY(toY);
                    return true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            //顶部时不允许下拉退出
            boolean atTop = contentCard.getTranslationY() == minTranslationY && callback.isContentScrolled();

            // Velocity is in px per second, capped at maxFlingVelocity; a positive value means
            // downward.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float yVelocity = velocityTracker.getYVelocity();

            float deltaY = ev.getRawY() - lastRawY;
            float deltaX = ev.getRawX() - lastRawX;
            boolean verticalScroll = Math.atan(Math.abs(deltaY) / Math.abs(deltaX)) > Math.toRadians(50);

            // Only taps that began above the card dismiss it; taps on the card go on to its
            // children.
            if (Math.abs(ev.getRawX() - touchDownX) < touchSlop && Math.abs(ev.getRawY() - touchDownY) < touchSlop) {
                //点击
                if (touchStartedOnSheet) {
                    dismiss(0);
                }
            } else if (yVelocity > maxFlingVelocity * 0.1 && verticalScroll) {
                //快速向下滑动退出
                if (!atTop) {
                    //控制弹窗下滑的距离和时间
                    float flingMinDistY = hiddenTranslationY - contentCard.getTranslationY();
                    // A vertical downward fling faster than 10% of the max fling velocity
                    // dismisses the card unless it is at the top with scrolled content. The
                    // duration is the remaining distance at release speed: 1500 px at 6000 px/s
                    // gives 250 ms, and dismiss caps it at 500 ms.
                    long time = (long)(1000 * flingMinDistY / yVelocity);
                    LogFacade.infoObject("DialogBaseView### y速度" + yVelocity + " 距离:" + flingMinDistY + " 时间:" + time, new Object[0]);
                    dismiss(time);
                }
            } else {
                // Otherwise the card snaps. If a snap or dismissal starts, the release is consumed
                // and not passed to children.
                if (snapToNearest()) {
                    return true;
                }
            }

            // Resets the tracker for the next gesture before the release is handed to children.
            velocityTracker.clear();
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Variant of handleTouch with these differences: atTop is computed for every event, and a down
     * is passed to children when atTop holds. Moves are not filtered by angle and are still
     * dispatched to children. Flings need no vertical test, and the result of snapToNearest is
     * ignored.
     */
    private boolean handleTouchLegacy(MotionEvent ev) {
        if (disabled) {
            return super.dispatchTouchEvent(ev);
        }

        if (dismissing || animating) {
            return true;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        //顶部时不允许下拉退出
        boolean atTop = contentCard.getTranslationY() == minTranslationY && callback.isContentScrolled();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getRawX();
            touchDownY = ev.getRawY();
            lastRawY = ev.getRawY();
            touchStartedOnSheet = touchDownY < contentCard.getTranslationY();

            if (touchStartedOnSheet) {
                return true;
            }

            if (atTop) {
                return super.dispatchTouchEvent(ev);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaY = ev.getRawY() - lastRawY;
            lastRawY = ev.getRawY();

            if (!touchStartedOnSheet && !atTop) {
                if (deltaY >= 0) {
                    float toY = contentCard.getTranslationY() + deltaY * 0.67f;
                    contentCard.setTranslationY(toY);
                } else if (contentCard.getTranslationY() >= minTranslationY) {
                    float toY = contentCard.getTranslationY() + deltaY * 0.67f;
                    if (toY < minTranslationY) {
                        toY = minTranslationY;
                    }
                    contentCard.setTranslationY(toY);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float yVelocity = velocityTracker.getYVelocity();

            if (Math.abs(ev.getRawX() - touchDownX) < touchSlop && Math.abs(ev.getRawY() - touchDownY) < touchSlop) {
                //点击
                if (touchStartedOnSheet) {
                    dismiss(0);
                }
            } else if (yVelocity > maxFlingVelocity * 0.1) {
                //快速向下滑动退出
                if (!atTop) {
                    //控制弹窗下滑的距离和时间
                    float flingMinDistY = hiddenTranslationY - contentCard.getTranslationY();
                    long time = (long)(1000 * flingMinDistY / yVelocity);
                    LogFacade.infoObject("DialogBaseView### y速度" + yVelocity + " 距离:" + flingMinDistY + " 时间:" + time,
                        new Object[0]);
                    dismiss(time);
                }
            } else {
                snapToNearest();
            }

            velocityTracker.clear();
            return super.dispatchTouchEvent(ev);

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Picks a rest position from the card's current offset. At least 300 px below showTranslationY
     * dismisses; between that point and show it returns to show; between min and show it rises to
     * min. Exactly at show, or above min, it returns false. Example: with show 600 and min 78, a
     * card at 950 dismisses, at 700 animates to 600, and at 300 animates to 78.
     */
    private boolean snapToNearest() {
        float translateY = contentCard.getTranslationY();
        if (translateY >= showTranslationY + 300) {
            return dismiss(0);
        } else if (translateY > showTranslationY) {
            return animateTo(showTranslationY);
        } else if (translateY < showTranslationY && translateY >= minTranslationY) {
            return animateTo(minTranslationY);
        }
        return false;
    }

    /**
     * Returns false without animating when another animation runs or the card is already at pos.
     * Otherwise it animates over 250 ms, raising animating at start and clearing it at the end.
     */
    private boolean animateTo(int pos) {
        if (dismissing || animating) {
            return false;
        }
        if (contentCard.getTranslationY() == pos) {
            return false;
        }
        contentCard.animate().translationY(pos).setDuration(250).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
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
     * Returns false if an animation is running. Otherwise it slides the card out, left by its
     * width when disabled or down to hiddenTranslationY otherwise, and calls onDismissed at the
     * end, leaving removal to the callback. Durations above 500 ms become 500, and 0 becomes 250.
     */
    public boolean dismiss(long time) {
        if (dismissing || animating) {
            return false;
        }
        if (time > 500) {
            time = 500;
        }
        if (time == 0) {
            time = 250;
        }

        if (disabled) {
            contentCard.animate().translationX(-contentCard.getWidth()).setDuration(time).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dismissing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onDismissed();
                }
            }).start();
        } else {
            contentCard.animate().translationY(this.hiddenTranslationY).setDuration(time).setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dismissing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callback.onDismissed();
                    }
                }).start();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Hands the velocity tracker back to the system when the view leaves the window.
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (contentCard != null) {
            contentCard.setBackgroundColor(color);
        }
    }

    /**
     * The create methods run once in the constructor, in the order top, bottom, content. A null
     * return leaves that slot empty. isContentScrolled is polled during drags and on release.
     */
    public interface BottomSheetCallback {

        void onDismissed();

        void onShown();

        boolean canDragDown();

        boolean isContentScrolled();

        View createContentView(ViewGroup parent);

        View createTopView(ViewGroup parent);

        View createBottomView(ViewGroup parent);
    }

}
