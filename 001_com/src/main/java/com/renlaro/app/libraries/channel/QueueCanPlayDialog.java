/*
 * Confirm starts the runtime's game from its model and cancel ends it. A timer refreshes the time
 * text every second until dismissal. When CloudGameControlManager reports playing, the secondary
 * runtime is ended before the start, and the order text and outside-touch behaviour change.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.view.View;

import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.R;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.cloudgame.manager.CloudGameManager;

public class QueueCanPlayDialog extends BaseChannelDialog {
    private CloudGameRuntime host;

    public QueueCanPlayDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_queue_can_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportQueueSucDialogCancel(host);
                host.destroyGame();
            }
        });

        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CloudGameControlManager.INSTANCE.isPlaying()) {
                    //帮玩中, 先断开帮玩
                    CloudGameRuntime secondary = CloudGameManager.getInstance().getSecondaryRuntime();
                    if (secondary != null) {
                        secondary.destroyGame();
                    }
                }

                GameStatTracker.reportQueueSucDialogEnter(host);
                host.startGameByModel();
            }
        });

        setShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportQueueSucDialogShow(host);
            }
        });

        // Runs once immediately to fill in the time, then reschedules itself. It never touches the
        // order text set below.
        refreshTask.run();

        // 如果当前在帮玩中, 修改提示文案
        if (CloudGameControlManager.INSTANCE.isPlaying()) {
            setOrderText("轮到你了，是否断开帮玩，\n进入游戏？");
            // Outside touches no longer cancel in that case, so the user must pick a button or
            // press back.
            setCanceledOnTouchOutside(false);
        }
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Session duration divided by 1000; for an integer value of 65400 this shows "65".
            setTimeText(String.valueOf(host.getSessionDuration() / 1000));

            AppTaskExecutor.postDelayed(1000, refreshTask);
        }
    };

    @Override
    public void dismiss() {
        // Removing the callback stops the one-second loop. Dialog.cancel() also ends in dismiss(),
        // so both ways of closing pass through here.
        AppTaskExecutor.removeCallbacks(refreshTask);
        super.dismiss();
    }
}
