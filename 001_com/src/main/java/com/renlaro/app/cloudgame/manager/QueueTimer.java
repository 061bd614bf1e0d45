/*
 * Counts down a queue wait with an Android CountDownTimer, exposes the time left through
 * getRemainingTime, and calls the runtime's onControlRequested when time runs out. startTimer
 * cancels any running timer before starting a new one, and cancelTimer stops the countdown without
 * calling the runtime.
 */
package com.renlaro.app.cloudgame.manager;

import android.os.CountDownTimer;

import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.LogFacade;

public class QueueTimer {

    private long remainingTime;

    private CloudGameRuntime runtime;

    private CountDownTimer timer;

    public QueueTimer(CloudGameRuntime runtime) {
        this.runtime = runtime;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void startTimer(long milliSeconds) {
        if (timer != null) {
            timer.cancel();
        }

        // Adds 100 ms to the requested span. Example: startTimer(5000) counts down from 5100 ms,
        // updated about once per second, until onFinish sets the value to 0.
        remainingTime = milliSeconds + 100;
        timer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                LogFacade.debugObject(" queue service timer end");
                remainingTime = 0;
                timer = null;
                runtime.onControlRequested();
            }
        };
        timer.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
