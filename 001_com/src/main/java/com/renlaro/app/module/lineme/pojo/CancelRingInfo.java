package com.renlaro.app.module.lineme.pojo;

import androidx.annotation.Keep;

@Keep
public class CancelRingInfo {
    public String inviteToken;
}
