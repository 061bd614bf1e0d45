/*
 * Plain data holder of four public fields, kept from shrinking by @Keep.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

@Keep
public class PositionApplyResponse {
    public long currentTime;

    public int  addGamePosition;

    public long queueTime;

    public long expireTime;
}
