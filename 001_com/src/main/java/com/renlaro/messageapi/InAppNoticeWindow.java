/*
 * Shows one incoming conversation message as an in-app floating notice and lets the user tap it,
 * swipe it away or leave it to time out. The constructor fills the avatar, title and text from the
 * ConversationViewModel. onShow records the window's resting position, slides the card in and
 * starts a countdown that fades it out. onRootTouchEvent turns each gesture into a click, a fling
 * dismissal or a snap back to that resting position. While any animation runs, isAnimating makes
 * touch handling swallow every event. Each show, click, dismissal and timeout is reported through
 * reportStat.
 */
package com.renlaro.messageapi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardero.im.core.entity.ChatType;
import com.renlaro.app.libraries.base.floating.FloatWindow;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.model.ConversationViewModel;

/**
 * 应用内消息通知，为一个浮窗
 */
class InAppNoticeWindow extends FloatWindow implements View.OnClickListener {

    /**
     * Duration in milliseconds of the fling, snap-back and fade-out animations; the slide-in uses
     * its own 320 ms.
     */
    private static final int ANIMATION_DURATION = 240;

    private final ImageLoadView iconView;
    private final TextView titleView;
    private final TextView contentView;
    private final ProgressBar progressBar;

    private final ConversationViewModel model;

    /**
     * Set in onShow and cancelled in onDismiss, so a dismissed window gets no more progress ticks
     * or timed fade-out.
     */
    private CountDownTimer autoDismissTimer;
    /**
     * Told by onDismiss which window went away; it may be null.
     */
    private DismissListener dismissListener;

    // 当前是否在动画过程中
    private boolean isAnimating;
    /**
     * True from the start of fadeOutAndDismiss until its animation ends or is cancelled, so a
     * second call, such as a click racing the timeout, starts no second fade.
     */
    private boolean isDismissing;

    // touch slop square
    private final int touchSlopSquared;
    /**
     * The touch-down point and time set on ACTION_DOWN are the baseline for the click test, the
     * drag offset and the fling velocity.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    /**
     * Drag thresholds derived from the screen height; with a 2000 px screen, dismissDistance is
     * 200 px, dismissVelocity about 666.7 px/s and fadeDistance 400 px.
     */
    private final float screenHeight;
    private final float dismissDistance;
    private final float dismissVelocity;
    private final float fadeDistance;

    /**
     * Resting position captured in onShow; drag, scale, fade and snap-back all measure against it.
     */
    private int startX;
    private int startY;

    public InAppNoticeWindow(ConversationViewModel model) {
        super(AppContext.getInstance().getContext(), 1);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        screenHeight = DensityUtil.getScreenHeight();
        dismissDistance = screenHeight / 10F;
        dismissVelocity = dismissDistance / 0.3f;
        fadeDistance = screenHeight / 5F;

        this.model = model;
        setContentView(R.layout.window_notification_in_app);

        // The card width is a fixed fraction of the screen width; on a 1080 px screen it comes to
        // 983 px after the int cast.
        int width = (int) (DensityUtil.getScreenWidth() * 0.911111F);
        getContentLayoutParams().width = width;

        iconView = (ImageLoadView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The avatar is drawn as a circle only for single chats.
        iconView.setCircle(model.messageInfo.getChatType() == ChatType.SINGLE);
        ImageLoadHelper.loadImage(iconView, model.getChatAvatarUrl());
        titleView.setText(model.getDisplayTitle());
        contentView.setText(model.getNotificationContent());

        findViewById(R.id.btn_settings).setOnClickListener(this);
    }

    public String getTargetId() {
        return model.messageInfo.getTargetId();
    }

    public String getMessageId() {
        return model.messageInfo.getMessageId();
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected boolean onRootTouchEvent(MotionEvent event) {
        // A gesture that begins during an animation is consumed and ignored, so the window cannot
        // be dragged while it is already moving.
        if (isAnimating) {
            return true;
        }
        int action = event.getActionMasked();
        float eventX = event.getX();
        float eventY = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = eventX;
            touchDownY = eventY;
            touchDownTime = SystemClock.uptimeMillis();
            return true;
        }

        float diffX = eventX - touchDownX;
        float diffY = eventY - touchDownY;

        long time = SystemClock.uptimeMillis();
        float distance;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long clickDuration = time - touchDownTime;
                // A click needs all three conditions: a release and not a cancel, at most 100 ms
                // since touch-down, and movement within the touch slop, compared squared to avoid
                // a square root.
                if (action == MotionEvent.ACTION_UP && clickDuration <= 100 && ((diffX * diffX + diffY * diffY) <= touchSlopSquared)) {
                    // 点击
                    handleContentClick();
                    break;
                }

                // 拖动
                int dis = currentPosition()[1] - startY;
                float velocity = 0;
                if (clickDuration > 0) {
                    // The velocity is averaged over the whole gesture in px/s; for example, 150 px
                    // in 200 ms gives 750 px/s, which passes a 666.7 px/s threshold even though
                    // 150 px is under a 200 px dismiss distance.
                    velocity = dis * 1000F / clickDuration;
                }
                if (Math.abs(dis) >= dismissDistance || Math.abs(velocity) >= dismissVelocity) {
                    flingDismiss(velocity);
                } else {
                    animateBackToPosition();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 进行 Y 轴移动
                distance = diffY * 0.5F;
                move(0, (int) distance);
                int currentY = currentPosition()[1];
                updateScaleByPosition(currentY);

                int currentDistance = Math.abs(currentY - startY);
                // Opacity falls linearly from 1 at the resting position to 0 at fadeDistance and
                // stays at 0 beyond it; 100 px away with a 400 px fadeDistance gives 0.75.
                float alpha = 0;
                if (currentDistance < fadeDistance) {
                    alpha = 1 - currentDistance / fadeDistance;
                }
                getRootView().setAlpha(alpha);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Shrinks the card linearly with its vertical distance from startY, reaching zero at one
     * screen height; 500 px away on a 2000 px screen gives a scale of 0.75.
     */
    private void updateScaleByPosition(int currentY) {
        float currentDistance = Math.abs(currentY - startY);
        float scale = 0;
        if (currentDistance >= screenHeight) {
            scale = 0;
        } else {
            scale = 1 - currentDistance / screenHeight;
        }
        getRootView().setScaleX(scale);
        getRootView().setScaleY(scale);
    }

    private void flingDismiss(float velocity) {
        View view = getRootView();

        final float alpha = view.getAlpha();
        // A card already fully faded by the drag is dismissed at once, with no animation and no
        // stat report.
        if (alpha <= 0) {
            dismiss();
            return;
        }

        final int startPosition = currentPosition()[1];
        // The card keeps moving in the fling's direction for as far as the measured velocity would
        // carry it in 240 ms; 750 px/s gives 180 px.
        final float distance = velocity * ANIMATION_DURATION * 0.001F;

        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(ANIMATION_DURATION).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                getRootView().setAlpha((1 - fraction) * alpha);
                int newY = (int) (startPosition + distance * fraction);
                updatePosition(startX, newY);

                updateScaleByPosition(currentPosition()[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissal runs on cancel as well as on end, so an interrupted fling never leaves
                // an invisible window on screen.
                dismiss();
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dismiss();
                isAnimating = false;
            }
        });
        animator.start();
        isAnimating = true;
        reportStat("innotice_ignore");
    }

    /**
     * Eases the card back to startY over 240 ms, restoring its opacity from the current value to 1
     * and its scale through updateScaleByPosition.
     */
    private void animateBackToPosition() {
        float alpha = getRootView().getAlpha();

        final int startPosition = currentPosition()[1];

        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator());
        final float finalAlpha = alpha;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // alpha
                getRootView().setAlpha(finalAlpha + (1 - finalAlpha) * fraction);
                // y
                int newPosition = (int) (startPosition + (startY - startPosition) * fraction);
                updatePosition(startX, newPosition);

                updateScaleByPosition(currentPosition()[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }
        });
        animator.start();
        isAnimating = true;
    }

    /**
     * Slides the content in from one full height above its place with translationY, which leaves
     * the window position, and so startY, unchanged.
     */
    private void animateIn() {
        View view = getRootView();
        final View finalView = view;
        int height = view.getMeasuredHeight();
        // A view not yet laid out reports height 0, so it is measured with unspecified specs
        // first; otherwise the slide would start from its final place.
        if (height <= 0) {
            view.measure(0, 0);
            height = view.getMeasuredHeight();
        }
        final int finalHeight = height;
        view.setTranslationY(-finalHeight);
        view.setAlpha(1);

        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(320).setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                finalView.setTranslationY(finalHeight * (fraction - 1F));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }
        });
        animator.start();
        isAnimating = true;
    }

    /**
     * Fades from the current opacity to 0 over 240 ms and then dismisses; it does nothing if the
     * window is hidden or a fade is already under way.
     */
    public void fadeOutAndDismiss() {
        if (!isShowing() || isDismissing) {
            return;
        }
        final float alpha = getRootView().getAlpha();
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                getRootView().setAlpha((1 - fraction) * alpha);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
                isDismissing = false;
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dismiss();
                isDismissing = false;
                isAnimating = false;
            }
        });
        animator.start();
        isDismissing = true;
        isAnimating = true;
    }

    @Override
    protected void onShow() {
        super.onShow();

        // currentPosition is read as x at index 0 and y at index 1; this becomes the baseline for
        // all later drag math.
        int[] pos = currentPosition();
        startX = pos[0];
        startY = pos[1];
        animateIn();

        // 启动倒计时
        if (autoDismissTimer != null) {
            autoDismissTimer.cancel();
        }
        // The progress bar's maximum doubles as the timeout in milliseconds; a maximum of 5000
        // gives a 5 s countdown.
        long duration = progressBar.getMax();
        autoDismissTimer = new CountDownTimer(duration, 16L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is set to the time left, so the bar empties as the timeout approaches.
                progressBar.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The reference is cleared before fading out, since the timer has finished and has
                // nothing left to cancel.
                autoDismissTimer = null;
                fadeOutAndDismiss();
                reportStat("innotice_autoignore");
            }
        };
        autoDismissTimer.start();

        reportStat("innotice_show");
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();

        if (autoDismissTimer != null) {
            autoDismissTimer.cancel();
        }

        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    /**
     * Starts the fade and then opens the chat, so the notice leaves while the navigation happens.
     */
    private void handleContentClick() {
        fadeOutAndDismiss();
        // 跳转
        openNotificationLink();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_settings) {
            fadeOutAndDismiss();
            // 跳转
            openSettings();
        }
    }

    private void openNotificationLink() {
        Uri uri = model.getChatUri();
        if (uri != null) {
            Navigation.navigate(uri, (Bundle) null);
            reportStat("innotice_click");
        }
    }

    /**
     * Opens the profile URI from the model; as with the chat link, nothing is navigated or
     * reported when the URI is null.
     */
    private void openSettings() {
        Uri uri = model.getProfileUri();
        if (uri != null) {
            Navigation.navigate(uri, (Bundle) null);
            reportStat("innotice_setup");
        }
    }

    /**
     * Group details take precedence over user details; when the model has neither, only the event
     * name is committed.
     */
    private void reportStat(String event) {
        BizLogBuilder builder = BizLogBuilder.map(event);
        if (model.group != null) {
            builder.putValue("status", model.group.typeToStatStatus());
            builder.putValue("type", model.group.typeToStatType());
            builder.putValue("game_id", model.group.gameId);
            builder.putValue("ch_id", model.group.bizGroupId);
        } else if (model.user != null) {
            builder.putValue("status", "user");
        }
        builder.commitAsync();
    }

    /**
     * Called from onDismiss with the window that closed, whether the close came from a fling, a
     * fade or some other dismiss() call.
     */
    public interface DismissListener {
        void onDismiss(InAppNoticeWindow window);
    }
}
