package com.renlaro.app.module.lineme.pojo;

import android.support.annotation.Keep;

/**
 * The callee's answer to a line-mic invite (push cmd_custom_invite_confirm).
 */
@Keep
public class ConfirmInfo {
    private long userId;
    private boolean agree;
    private int errorCode;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
