/*
 * A plain holder for a single inviteToken string; @Keep stops shrinking tools from removing or
 * renaming it.
 */
package com.renlaro.app.module.lineme.pojo;

import android.support.annotation.Keep;

@Keep
public class CancelRingInfo {
    public String inviteToken;
}
