/*
 * Bean for one login session: service ticket, user id, two time values and login type, each
 * serialized by fastjson under the key given in its JSONField. KEY is the storage key for a
 * session, and toString prints the session as JSON.
 */
package com.renlaro.app.account.base;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.JsonUtils;

/**
 * 功能描述:用户登录的时候存储、恢复用
 */

@Keep
public class LoginSession {
    public static final String KEY = "ac_login_session_disk_key";

    @JSONField(name = "service_ticket")
    private String serviceTicket;

    @JSONField(name = "user_id")
    private long userId;

    @JSONField(name = "last_st_auto_login_time")
    private int lastStAutoLoginTime;

    /**
     * This JSON key keeps the field's m-prefixed name, so stored sessions depend on that exact
     * text rather than on the field name.
     */
    @JSONField(name = "mLastLoginSuccessTime")
    private long mLastLoginSuccessTime;

    /**
     * Stays "phone" when parsed JSON lacks login_type, because only keys that are present
     * overwrite the initializer.
     */
    @JSONField(name = "login_type")
    private String loginType = "phone";

    public String getServiceTicket() {
        return serviceTicket;
    }

    public void setServiceTicket(String serviceTicket) {
        this.serviceTicket = serviceTicket;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getLastStAutoLoginTime() {
        return lastStAutoLoginTime;
    }

    public void setLastStAutoLoginTime(int lastStAutoLoginTime) {
        this.lastStAutoLoginTime = lastStAutoLoginTime;
    }

    public long getMLastLoginSuccessTime() {
        return mLastLoginSuccessTime;
    }

    public void setMLastLoginSuccessTime(long mLastLoginSuccessTime) {
        this.mLastLoginSuccessTime = mLastLoginSuccessTime;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    @NonNull
    @Override
    public String toString() {
        // Delegates to JsonUtils.toJson instead of listing the fields by hand.
        return JsonUtils.toJson(this);
    }
}
