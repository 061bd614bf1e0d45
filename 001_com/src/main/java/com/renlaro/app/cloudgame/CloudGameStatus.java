/*
 * Integer codes 0 to 5 for cloud-game states; the first three are set in the static block, so they
 * are not compile-time constants.
 */
package com.renlaro.app.cloudgame;

public class CloudGameStatus {
    public static final int statusIdle;
    public static final int statusPlaying;
    public static final int statusPaused;
    public static final int statusLoading = 3;
    public static final int statusError = 4;
    public static final int statusExited = 5;

    static {
        statusIdle = 0;
        statusPlaying = 1;
        statusPaused = 2;
    }
}
