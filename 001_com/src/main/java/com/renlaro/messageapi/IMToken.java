/*
 * Plain data holder for an IM token and its expiry time.
 */
package com.renlaro.messageapi;

import android.support.annotation.Keep;

@Keep
public class IMToken {
    public long expiredTime;
    public String token;
}
