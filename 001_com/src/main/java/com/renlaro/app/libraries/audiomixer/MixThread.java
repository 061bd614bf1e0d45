/*
 * A HandlerThread that runs mixer tasks one at a time, in the order they were posted. start
 * launches the thread, waits in getLooper until the looper exists, creates the Handler, and only
 * then sets the running flag that execute checks. release clears that flag first, so later execute
 * calls post nothing, then quits with quitSafely so tasks already posted still run.
 */
package com.renlaro.app.libraries.audiomixer;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * description: 混音器所用的线程
 */

class MixThread extends HandlerThread {
    private Handler mHandler;
    private boolean mIsRunning;

    MixThread() {
        super("Audio-Mixer-Single-Thread");
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public synchronized void start() {
        super.start();
        mHandler = new Handler(this.getLooper());
        mIsRunning = true;
    }

    void execute(Runnable runnable) {
        if (mIsRunning) this.mHandler.post(runnable);
    }

    void release() {
        mIsRunning = false;
        if (this.getLooper() != null) {
            this.getLooper().quitSafely();
        }
    }
}
