/*
 * Full-screen loading screen for a cloud game launch, started by setLaunchInfo with a background
 * image, a list of tips and a simulated progress bar. Progress moves in one-second animation
 * steps, each covering a share of the gap to 95% of the max that depends on the estimated load
 * time, so on its own it slows down and never reaches the end. finishAndHide runs the bar to the
 * max, fades the view out and then runs a callback. stop cancels the step chain, the tip timer and
 * the delayed slow-loading notice. Tips change every five seconds and can be paged with two
 * buttons.
 */
package com.renlaro.app.cloudgame.view;

import com.renlaro.app.cloudgame.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.cloudgame.model.pojo.StartGameTip;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadingView extends FrameLayout {

    private final GameLoadingProgressView progressView;
    private final LinearLayout tipsDialog;
    private final TextView tipsMessage;
    private final ImageLoadView tipsIcon;
    private final TextView leftButton;
    private final TextView rightButton;
    /**
     * Tips in display order as built by sortTips; null when the launch info supplies none.
     */
    private List<StartGameTip> tips;
    /**
     * The tip on screen; its position in tips decides paging and which buttons are greyed out.
     */
    private StartGameTip currentTip;

    private CountDownTimer tipTimer;
    /**
     * Counts timer ticks so that the immediate first tick can be skipped; reset when a timer is
     * replaced.
     */
    private int tipTickCount = 0;
    private static final int TICK_INTERVAL = 5000;

    private final TextView versionText;
    private final TextView stepCodeText;
    private final View slowTipsView;

    /**
     * Progress scale, so 6250 means 62.5% and 95% means 9500.
     */
    private static final int MAX_PROGRESS = 10000;
    private ValueAnimator progressAnimator;

    private CloudGameRuntime launchInfo;
    /**
     * True from startLoading until stop; setGameInfoCode ignores codes outside that window.
     */
    private boolean running;
    /**
     * When true, progress below 6250 goes straight to 6250 in one step.
     */
    private boolean slowMode;

    /**
     * Posted 30 s after loading starts to show the slow-loading notice; stop removes it if it has
     * not run yet.
     */
    private final Runnable slowTipsRunnable = new Runnable() {
        @Override
        public void run() {
            slowTipsView.setVisibility(View.VISIBLE);
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_loading_view, this, true);

        progressView = findViewById(R.id.loading_progress_view);

        tipsDialog = findViewById(R.id.ll_tips_dialog);
        tipsMessage = findViewById(R.id.tv_tips_msg);
        tipsIcon = findViewById(R.id.iv_tips_icon);
        leftButton = findViewById(R.id.tv_tips_btn_left);
        rightButton = findViewById(R.id.tv_tips_btn_right);
        versionText = findViewById(R.id.tv_version);
        stepCodeText = findViewById(R.id.tv_step_code);
        slowTipsView = findViewById(R.id.tv_slow_tips);
        // Paging by hand restarts the rotation, so the next automatic change is a full five
        // seconds away.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousTip();
                startTipRotation();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextTip();
                startTipRotation();
            }
        });

    }

    /**
     * The max is set before the first step so the target calculation uses the 10000 scale.
     */
    private void startLoading() {
        running = true;
        progressView.setProgress(0);
        progressView.setMax(MAX_PROGRESS);
        advanceProgress();
        postDelayed(slowTipsRunnable, 30_000);
    }

    private void advanceProgress() {
        int progress = progressView.getProgress();
        int target;
        if (slowMode && progress < 6250) {
            target = 6250;
        } else {
            // The estimated load time in whole seconds, never less than 10. The clock gives a seed
            // between 0.6 and 1.0.
            int time = (int) (Math.max(launchInfo.getGameEstimateLoadTime(), 10_000L) / 1000);
            float seed = (float) (6 + System.currentTimeMillis() % 5) / 10f;
            // Each step covers 1/(seed*time) of the gap to 95%. Example: progress 0, time 20 and
            // seed 0.8 give 9500/16, so the target is 593. Because seed*time is at least 6, a step
            // never passes 9500, and progress approaches it more and more slowly.
            target = (int) (progress + (0.95f * progressView.getMax() - progress) / (seed * time));
        }
        // Progress never moves backwards: above 9500 the formula gives a lower target, which is
        // clamped here.
        if (target < progress) {
            target = progress;
        }
        ValueAnimator progressAnimator = ValueAnimator.ofInt(progress, target);
        progressAnimator.setDuration(1_000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // Kept in the field so that stop and finishAndHide can cancel the running step.
        this.progressAnimator = progressAnimator;
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                progressView.setProgress(currentValue);
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            // A cancelled ValueAnimator also reports its end. This per-step flag stops a cancelled
            // step from chaining the next one.
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Each finished step starts the next one, so progress keeps moving until it is
                    // cancelled.
                    advanceProgress();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.start();
    }

    public void stop() {
        running = false;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (tipTimer != null) {
            tipTimer.cancel();
        }
        removeCallbacks(slowTipsRunnable);
    }

    public void finishAndHide(final Runnable finishCallback) {
        // Cancelling first keeps the step chain from restarting while the final 700 ms run to the
        // max plays.
        stop();
        final ValueAnimator progressAnimator = ValueAnimator.ofInt(progressView.getProgress(), progressView.getMax())
            .setDuration(700);
        this.progressAnimator = progressAnimator;
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                progressView.setProgress(currentValue);
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the bar is full, the whole view fades out over 300 ms; only then is it
                // hidden and the callback run.
                LoadingView.this.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setVisibility(View.GONE);
                            if (finishCallback != null) {
                                finishCallback.run();
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.start();
    }

    public void setVersion(String version) {
        versionText.setText(version);
    }

    public void setGameInfoCode(int code) {
        // Codes that arrive before loading starts or after stop are dropped.
        if (!running) {
            return;
        }
        // Only the listed codes are shown; any other code leaves the previous text on screen.
        switch (code) {
            case 80001:
            case 80008:
            case 80009:
            case 80016:
            case 80017:
            case 80018:
            case 80021:
            case 80033:
            case 80035:
            case 80036:
            case 80037:
            case 80043:
                stepCodeText.setText(String.valueOf(code));
                break;
        }
    }

    private void startTipRotation() {
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTickCount = 0;
        }
        // The long countdown serves as a repeating 5 s ticker. onFinish does nothing, so automatic
        // changes stop after about 1000 s.
        tipTimer = new CountDownTimer(1000000, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // the first tick fires right away, so skip it
                if (tipTickCount > 0) {
                    showNextTip();
                }
                tipTickCount++;
            }

            @Override
            public void onFinish() {

            }
        };
        tipTimer.start();
    }

    private void showFirstTip() {
        if (tips == null || tips.size() == 0) {
            return;
        }
        showTip(tips.get(0));
    }

    /**
     * Shows the tip's HTML content and a round avatar with a default placeholder. The left button
     * is greyed out on the first tip and the right one on the last. With a single tip, both are
     * greyed out.
     */
    private void showTip(StartGameTip tip) {
        if (tip == null) {
            return;
        }
        currentTip = tip;
        tipsDialog.setVisibility(VISIBLE);
        tipsMessage.setText(Html.fromHtml(tip.content));

        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions();
        options.placeholder(tipsIcon.getResources().getDrawable(R.drawable.ng_yy_user_default_icon));
        ImageLoader.load(tipsIcon, tip.avatar, options);
        tipsIcon.setCircle(true);

        if (tips != null && tips.size() > 0) {
            // indexOf returns the first matching entry, which sets the button states.
            int index = tips.indexOf(tip);
            if (index == 0) {
                leftButton.setBackgroundResource(R.drawable.ng_left_tips_unclickable);
                leftButton.setTextColor(getContext().getResources()
                    .getColor(R.color.color_main_grey_4));
            } else {
                leftButton.setBackgroundResource(R.drawable.ng_left_tips_clickable);
                leftButton.setTextColor(getContext().getResources().getColor(R.color.white));
            }

            if (index == tips.size() - 1) {
                rightButton.setBackgroundResource(R.drawable.ng_right_tips_unclickable);
                rightButton.setTextColor(getContext().getResources()
                    .getColor(R.color.color_main_grey_4));
            } else {
                rightButton.setBackgroundResource(R.drawable.ng_right_tips_clickable);
                rightButton.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        }
    }

    private void showPreviousTip() {
        if (tips == null) {
            return;
        }
        // Does nothing on the first tip, or when currentTip is not in the list (index -1).
        int index = tips.indexOf(currentTip);
        if (index <= 0) {
            return;
        }
        showTip(tips.get(index - 1));
        tipsDialog.setVisibility(VISIBLE);
    }

    private void showNextTip() {
        if (tips == null) {
            return;
        }
        int index = tips.indexOf(currentTip);
        // At the last tip nothing happens, so rotation stops there rather than wrapping. If
        // currentTip is null or absent, the index is -1 and the first tip is shown.
        if (index == tips.size() - 1) {
            return;
        }
        showTip(tips.get(index + 1));
        tipsDialog.setVisibility(GONE);
        tipsDialog.setVisibility(VISIBLE);
    }

    private void showBackground(String url) {
        ImageView bgImage = findViewById(R.id.iv_loading_bg);
        ImageLoadHelper.loadImage(bgImage, url, ImageLoadHelper.getDefaultOptions()
            .placeholder(R.drawable.ng_video_bg)
            .error(R.drawable.ng_video_bg));
    }

    /**
     * Order matters here: launchInfo must be stored before startLoading, whose first step reads
     * the estimated load time, and tips must be set before showFirstTip. A null launchInfo throws
     * on the next line.
     */
    public void setLaunchInfo(CloudGameRuntime launchInfo) {
        this.launchInfo = launchInfo;
        launchInfo.requestGameInfo(null);
        String logo = launchInfo.getGameLoadingCover();
        tips = sortTips(launchInfo.getTopTips());
        showBackground(logo);
        startLoading();
        showFirstTip();
        startTipRotation();
    }

    /**
     * Shuffles the given list in place, then puts tips of type 2 first. Each group keeps its
     * shuffled order, and an empty list gives an empty result.
     */
    private List<StartGameTip> sortTips(List<StartGameTip> tips) {
        if (tips == null) {
            return null;
        }
        List<StartGameTip> newTips = new ArrayList<>();
        List<StartGameTip> remarkTips = new ArrayList<>();
        List<StartGameTip> wellTips = new ArrayList<>();
        Collections.shuffle(tips);

        for (StartGameTip tip : tips) {
            if (2 == tip.type) {
                remarkTips.add(tip);
            } else {
                wellTips.add(tip);
            }
        }
        newTips.addAll(remarkTips);
        newTips.addAll(wellTips);

        return newTips;
    }
}
