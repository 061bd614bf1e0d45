/*
 * Calls doWork over and over on its own thread until requestStop clears the flag. The flag is
 * checked only between calls, so a doWork call that blocks delays the stop.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoopThread extends Thread {

    private AtomicBoolean running = new AtomicBoolean(true);

    @Override
    public void run() {
        super.run();

        while (running.get()) {
            doWork();
        }
    }

    public void requestStop() {
        running.set(false);
    }

    protected abstract void doWork();

}
