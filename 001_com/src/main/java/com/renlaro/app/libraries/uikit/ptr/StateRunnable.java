package com.renlaro.app.libraries.uikit.ptr;

/**
 * Runs its work at most once until reset: start() from idle calls run(), while running it only
 * records the callback, and once done it fires the callback again.
 */
public abstract class StateRunnable implements Runnable {
    private static final byte STATE_IDLE = 0;
    private static final byte STATE_RUNNING = 1;
    private static final byte STATE_DONE = 2;

    private Runnable callback;
    private byte state = STATE_IDLE;

    /**
     * Same as {@link #start(Runnable)} without changing the callback.
     */
    public void resume() {
        start(null);
    }

    /**
     * Call at the beginning of running
     */
    public void start(Runnable callback) {
        if (callback != null) {
            this.callback = callback;
        }

        switch (state) {
            case STATE_IDLE:
                state = STATE_RUNNING;
                run();
                break;
            case STATE_RUNNING:
                /* change/set callback */
                break;
            case STATE_DONE:
                complete();
                break;
        }
    }

    /**
     * Call to reset and ready for next time running
     */
    public void reset() {
        state = STATE_IDLE;
    }

    /**
     * Alert that the running is complete
     */
    public void complete() {
        if (callback != null) {
            callback.run();
        }
        // Set after the callback, so a start() made inside the callback while running only swaps
        // the callback.
        state = STATE_DONE;
    }

    /**
     * Sets the callback that is run on completion.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
