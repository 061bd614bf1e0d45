/*
 * Holds one user's played time, parsed per user from the fetcher's JSON response.
 */
package com.renlaro.app.im.message.floatstatusbar;

import android.support.annotation.Keep;

@Keep
public class PlayTime {
    public long playedTime;
}
