/*
 * Panel shown during a trial, with a countdown of the remaining time plus register, login and
 * close actions. The caller sets leftTime with setLeftTime and then calls startCountDown. The
 * timer is stopped and cleared when the view is removed from its parent or detached from the
 * window, so a later startCountDown builds a fresh timer.
 */
package com.renlaro.app.cloudgame.tryplay.view;

import com.renlaro.app.cloudgame.R;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.TimeUtils;

public class TryPlayPlayingView extends BaseTryPlayView {

    private TextView timeView;

    /**
     * Remaining time in milliseconds, since it is passed straight to CountDownTimer.
     */
    private long leftTime;
    private CountDownTimer countDownTimer;

    public TryPlayPlayingView(Context context) {
        super(context);
        initView();
    }

    public TryPlayPlayingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TryPlayPlayingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cg_layout_try_play_playing, this, true);
        initLayout();
        timeView = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    /**
     * Does nothing when leftTime is 0 or less, or when a timer already exists. A new leftTime only
     * takes effect after stopCountDown.
     */
    public void startCountDown() {
        if (leftTime > 0) {
            if (countDownTimer == null) {
                // 多加100毫秒
                countDownTimer = new CountDownTimer(leftTime + 100, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The text is only updated while the view is attached. onFinish leaves the
                        // last tick's value on screen.
                        if (isAttachedToWindow()) {
                            timeView.setText(TimeUtils.formatPattern(millisUntilFinished, "HH : mm : ss"));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            }
        }
    }

    /**
     * Nulling the field makes repeated calls harmless and lets startCountDown create a new timer.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            int id = v.getId();
            if (id == R.id.tv_register) {
                clickListener.onRegisterClick();
            } else if (id == R.id.tv_login) {
                clickListener.onTrialClick();
            } else if (id == R.id.tv_close) {
                clickListener.onCloseClick();
            }
        }
    }

    /**
     * The timer is stopped here as well as on detach, so both ways of dismissing the panel end the
     * countdown.
     */
    @Override
    public void removeFromParent() {
        super.removeFromParent();
        stopCountDown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }
}
