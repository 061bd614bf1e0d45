package com.renlaro.app.cloudgame;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as in the paused looper mode, except that sleep waits on the real clock and leaves
 * the fake one alone: the engine's background loops (BaseCodec, TtgEngine) sleep all the time,
 * which would otherwise move the main looper's clock ahead and fire its timers (the 15 s invite
 * timeout) early. Named by @Config(shadows = ...) on the tests that start a game.
 */
@Implements(SystemClock.class)
public class ShadowRealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
