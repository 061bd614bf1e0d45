/*
 * Shows game loading as a progress bar with four labelled steps and an indicator that slides along
 * the bar. Callers set the max and then feed progress values. Each call turns progress into a
 * fraction of the max and colours blue every step whose threshold that fraction has passed. It
 * then moves the indicator by the same fraction of the bar's width. Steps only ever change from
 * the dim colour to blue, so a later, lower progress value does not turn them back.
 */
package com.renlaro.app.cloudgame.view;

import com.renlaro.app.cloudgame.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


public class GameLoadingProgressView extends FrameLayout {

    private final ProgressBar progressBar;
    private final View indicatorView;

    private final TextView step1Text;
    private final TextView step2Text;
    private final TextView step3Text;
    private final TextView step4Text;

    private final View stepLine1;
    private final View stepLine2;
    private final View stepLine3;
    private final View stepLine4;

    /**
     * Dim colour for steps not yet reached; mainBlueColor marks reached steps and their lines.
     */
    private final int accentAlphaColor;
    private final int mainBlueColor;

    public GameLoadingProgressView(@NonNull Context context) {
        this(context, null);
    }

    public GameLoadingProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLoadingProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext())
            .inflate(R.layout.cloudgame_loading_progress_view, this, true);
        accentAlphaColor = getResources().getColor(R.color.color_accent_alpha_3);
        mainBlueColor = getResources().getColor(R.color.color_main_blue);
        progressBar = findViewById(R.id.progress_bar);
        indicatorView = findViewById(R.id.lav_indicator);

        step1Text = findViewById(R.id.tv_step1);
        step2Text = findViewById(R.id.tv_step2);
        step3Text = findViewById(R.id.tv_step3);
        step4Text = findViewById(R.id.tv_step4);

        stepLine1 = findViewById(R.id.tv_step_line1);
        stepLine2 = findViewById(R.id.tv_step_line2);
        stepLine3 = findViewById(R.id.tv_step_line3);
        stepLine4 = findViewById(R.id.tv_step_line4);

        // Every step and line starts dim; only setProgress turns them blue.
        step1Text.setTextColor(accentAlphaColor);
        step2Text.setTextColor(accentAlphaColor);
        step3Text.setTextColor(accentAlphaColor);
        step4Text.setTextColor(accentAlphaColor);

        stepLine1.setBackgroundColor(accentAlphaColor);
        stepLine2.setBackgroundColor(accentAlphaColor);
        stepLine3.setBackgroundColor(accentAlphaColor);
        stepLine4.setBackgroundColor(accentAlphaColor);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);

        // The fraction is clamped to 0..1. With a max of 0, any positive progress takes the last
        // branch, so the division never runs with zero. Example: 5000 of 10000 gives 0.5.
        int max = getMax();
        float percent;
        if (progress <= 0) {
            percent = 0;
        } else if (progress <= max) {
            percent = progress * 1.0f / max;
        } else {
            percent = 1;
        }

        // The thresholds are the midpoints of four equal quarters: 1/8, 3/8, 5/8 and 7/8. At 0.5
        // only steps 1 and 2 are blue; at 0.9 all four are.
        if (percent >= 0.125) {
            step1Text.setTextColor(mainBlueColor);
            stepLine1.setBackgroundColor(mainBlueColor);
        }
        if (percent >= 0.375) {
            step2Text.setTextColor(mainBlueColor);
            stepLine2.setBackgroundColor(mainBlueColor);
        }
        if (percent >= 0.625) {
            step3Text.setTextColor(mainBlueColor);
            stepLine3.setBackgroundColor(mainBlueColor);
        }
        if (percent >= 0.875) {
            step4Text.setTextColor(mainBlueColor);
            stepLine4.setBackgroundColor(mainBlueColor);
        }
        // Before layout the bar's width is 0, so the indicator stays put until a later call. With
        // a width of 800 px and a fraction of 0.5, it moves 400 px.
        int width = progressBar.getWidth();
        if (width <= 0) {
            return;
        }
        indicatorView.setTranslationX(width * percent);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public int getMax() {
        return progressBar.getMax();
    }
}
