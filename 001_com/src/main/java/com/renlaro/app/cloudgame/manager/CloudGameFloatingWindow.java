/*
 * Shows a floating badge that mirrors the cloud game status the runtime reports through
 * CloudGameManager.GameStatusListener. onCreate must run before show or any status callback,
 * because it inflates the layout and fills mIvIcon and mTvDecs, which onGameStatusChanged writes
 * to. Each status change reloads the game icon, then sets a label and shows or hides the window.
 * While the status is 3, a repeating timer switches the label between queue position and estimated
 * wait minutes. Tapping the badge asks the runtime to resume the game status.
 */
package com.renlaro.app.cloudgame.manager;

import com.renlaro.app.cloudgame.R;
import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;

import com.renlaro.app.cloudgame.model.pojo.GameHeartBeat;
import com.renlaro.app.cloudgame.model.pojo.QueueGameResult;
import com.renlaro.app.libraries.base.floating.FloatView;
import com.renlaro.app.libraries.base.floating.FloatWindow;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.LogFacade;

public class CloudGameFloatingWindow extends FloatWindow implements CloudGameManager.GameStatusListener {

    private final FloatView mFloatView;
    private ImageView mIvIcon;
    private TextView mTvDecs;
    private CloudGameRuntime mCloudGameRuntime;

    public CloudGameFloatingWindow(Context context, CloudGameRuntime gameConnector) {
        super(context);
        mCloudGameRuntime = gameConnector;
        mFloatView = new FloatView(context, this);
        mFloatView.setFacingThreshold(Integer.MAX_VALUE);
    }

    /**
     * Call this once before any status callback; until then the icon and text views are null.
     */
    public void onCreate() {
        mFloatView.setContentView(R.layout.layout_floating_window);
        setContentView(mFloatView);

        mIvIcon = mFloatView.findViewById(R.id.iv_float_icon);
        mTvDecs = mFloatView.findViewById(R.id.tv_float_desc);

        mFloatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCloudGameRuntime.resumeGameStatus();
            }
        });
    }

    @Override
    public void show() {
        // isShowing is read before super.show(), so the position is set only when the window first
        // appears. Showing an already visible window for a later status does not move it.
        boolean hasShow = isShowing();
        super.show();
        if (!hasShow) {
            mFloatView.post(new Runnable() {

                @Override
                public void run() {
                    // The offset uses the longer screen side, so it does not depend on
                    // orientation: on a 1920x1080 screen y is 614 in a room and 1228 otherwise.
                    Point point = DensityUtil.getScreenSize(getContext());
                    int max = Math.max(point.x, point.y);
                    if (mCloudGameRuntime.isInRoom()) {
                        mFloatView.setPositionInContainer(0.0f, (int) (max * 0.32f));
                    } else {
                        mFloatView.setPositionInContainer(0.0f, (int) (max * 0.64f));
                    }
                }
            });
        }
    }

    @Override
    public void onGameStatusChanged(final int oldStatus, final int newStatus) {
        LogFacade.debugObject("onGameStatusChanged oldStatus=" + oldStatus + "， newStatus=" + newStatus + "， ref=" + this);

        // The icon is reloaded on every status change, with transparent placeholder and error
        // images so nothing else flashes in.
        ImageLoadHelper.loadImage(mIvIcon, mCloudGameRuntime.getGameIcon(),
            ImageLoadHelper.getDefaultOptions()
                .placeholder(R.color.transparent)
                .error(R.color.transparent));

        // Statuses 1, 10, 11 and 12 call show(). Status 9 only hides and leaves a running timer
        // alone. Any unlisted status cancels the timer and hides.
        switch (newStatus) {
            case 1:
                show();
                mTvDecs.setText("加载中");
                break;
            case 3:
                mTvDecs.setText(String.format("第%s位", mCloudGameRuntime.getQueuePosition()));
                // The timer's ticks take over the label from here until a later status cancels it.
                mCountDownTimer.start();
                break;
            case 4:
                mCountDownTimer.cancel();
                mTvDecs.setText("等待进入");
                break;
            case 5:
                mCountDownTimer.cancel();
                mTvDecs.setText("排队失败");
                break;
            case 6:
                mCountDownTimer.cancel();
                mTvDecs.setText("错过排队");
                break;
            case 7:
                mCountDownTimer.cancel();
                mTvDecs.setText("启动中");
                break;
            case 9:
                hide();
                break;
            case 12:
                show();
                mTvDecs.setText("恢复中");
                break;
            case 10:
                show();
                mTvDecs.setText("游戏进行中");
                break;
            case 11:
                show();
                mTvDecs.setText("已退出游戏");
                break;
            default:
                mCountDownTimer.cancel();
                hide();
                break;
        }
    }

    @Override
    public void onQueueHeartbeatResult(QueueGameResult result) {
    }

    @Override
    public void onGameHeartbeatResult(GameHeartBeat result) {

    }

    @Override
    public void onGameHeartbeatError(String errorCode, String errorMessage) {
    }

    // 排队中时交替显示排队位置和预计等待分钟数
    private final CountDownTimer mCountDownTimer = new CountDownTimer(Integer.MAX_VALUE, 2000) {

        // Starts at 1, so the first tick shows the estimate. It is never reset, so after a cancel
        // and restart the rotation continues from where it stopped.
        int showEstimate = 1;

        @Override
        public void onTick(long millisUntilFinished) {
            if (mCloudGameRuntime.getStatus() == 3) {
                if (showEstimate == 0) {
                    mTvDecs.setText(String.format("第%s位", mCloudGameRuntime.getQueuePosition()));
                } else {
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    spannableString.append("预计 ");
                    // start marks where the number begins. INCLUSIVE_EXCLUSIVE keeps the text
                    // appended afterwards out of the blue span, so only the minute count is
                    // coloured.
                    int start = spannableString.length();
                    spannableString.append(String.valueOf(mCloudGameRuntime.getEstimateWaitTime() / 60000));
                    spannableString.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_main_blue)),
                        start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.append(" 分钟");
                    mTvDecs.setText(spannableString);
                }

                // Flips between 1 and 0, so the two labels alternate on each tick.
                showEstimate = (showEstimate + 1) % 2;
            }
        }

        @Override
        public void onFinish() {

        }
    };

}
