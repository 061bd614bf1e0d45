/*
 * Runs at most one repeating heartbeat, ticking every 5 seconds and calling either the runtime's
 * game heartbeat or its queue heartbeat. Starting the type that is already running does nothing.
 * Starting the other type first stops the current timer. stopHeartbeat cancels the timer and
 * resets the type to none.
 */
package com.renlaro.app.cloudgame.manager;

import android.os.CountDownTimer;

import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.LogFacade;

/**
 * @Description 云游心跳
 */
public class CloudGameHeartbeat {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_GAME = 1;
    private static final int TYPE_QUEUE = 2;

    private CloudGameRuntime runtime;
    private CountDownTimer timer;
    private boolean running;
    private int heartbeatType = TYPE_NONE;

    public CloudGameHeartbeat(CloudGameRuntime runtime) {
        this.runtime = runtime;
    }

    public void startGameHeartbeat() {
        startHeartbeat(TYPE_GAME);
    }

    public void startQueueHeartbeat() {
        startHeartbeat(TYPE_QUEUE);
    }

    public boolean isGameHeartbeat() {
        return heartbeatType == TYPE_GAME;
    }

    private void startHeartbeat(int type) {
        LogFacade.debugObject("CloudGameHeartbeat start type = " + type);
        if (type != TYPE_GAME && type != TYPE_QUEUE) {
            return;
        }

        // Checking the type as well as running lets a call switch from queue to game heartbeat, or
        // back, without a stop in between.
        if (running && type == heartbeatType) {
            return;
        }

        stopHeartbeat();
        heartbeatType = type;

        running = true;
        // A length of Long.MAX_VALUE makes the timer effectively endless. The running check makes
        // a tick that still fires after running was cleared cancel its own timer.
        timer = new CountDownTimer(Long.MAX_VALUE, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (running) {
                    if (heartbeatType == TYPE_GAME) {
                        runtime.gameHeartBeat();
                    } else if (heartbeatType == TYPE_QUEUE) {
                        runtime.queueHeartBeat();
                    }
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Clears the state if the timer ever runs out, so isGameHeartbeat reports false.
                running = false;
                heartbeatType = TYPE_NONE;
            }
        };
        timer.start();
    }

    public void stopHeartbeat() {
        running = false;
        CountDownTimer temp = timer;
        timer = null;
        if (temp != null) {
            temp.cancel();
        }
        heartbeatType = TYPE_NONE;
    }
}
