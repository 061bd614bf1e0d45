/*
 * Keeps the current login session in memory and stores it as one JSON string under a single key in
 * the given SettingsStore. The load methods read that JSON back into the fields before returning,
 * while the plain getters return only what is already in memory. A fresh instance therefore
 * reports empty values until loadServiceTicket or loadLoginInfo has run. The update methods change
 * fields and then write the whole session, and a save with an empty ticket clears the stored entry
 * instead.
 */
package cn.gardero.accountsdk.core.model;

import android.text.TextUtils;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionModel {

    private static final String TAG = "LoginSessionModel#";

    private static final String SESSION_DISK_KEY = "ac_login_session_disk_key";

    private String serviceTicket;

    private long userId = 0;

    private long previousUserId = 0;

    private long lastStAutoLoginTime;

    private long lastLoginSuccessTime;

    private String loginType;

    private SettingsStore cache;

    public LoginSessionModel(SettingsStore cache) {
        this.cache = cache;
    }

    public String loadServiceTicket() {
        readSessionFromCache();
        return this.serviceTicket;
    }

    public String getServiceTicket() {
        return this.serviceTicket;
    }

    public long getUserId() {
        return userId;
    }

    public long getLastStAutoLoginTime() {
        return lastStAutoLoginTime;
    }

    public long getLastLoginSuccessTime() {
        return lastLoginSuccessTime;
    }

    public LoginInfo loadLoginInfo() {
        readSessionFromCache();
        // Refreshes the fields from the store first, then builds a LoginInfo that holds only the
        // userId, ticket and type.
        return toLoginInfo();
    }

    public LoginInfo toLoginInfo() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.userId = userId;
        loginInfo.serviceTicket = serviceTicket;
        // An empty or unknown stored type string maps to USER_ID.
        loginInfo.loginType = LoginType.toLoginType(loginType);
        return loginInfo;
    }

    public boolean hasServiceTicket() {
        return !TextUtils.isEmpty(serviceTicket);
    }

    /**
     * Partial update: an empty ticket, or a userId of zero or less, keeps the old value, while the
     * auto-login time is always overwritten. For example, updateSession("", 7, t) keeps the old
     * ticket, moves the old id into previousUserId and sets userId to 7.
     */
    public void updateSession(String serviceTicket, long userId, long lastSuccessAutoLoginST) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "updateSession - userId: " + userId);
        }

        if (!TextUtils.isEmpty(serviceTicket)) {
            this.serviceTicket = serviceTicket;
        }

        if (userId > 0) {
            this.previousUserId = this.userId;
            this.userId = userId;
        }

        this.lastStAutoLoginTime = lastSuccessAutoLoginST;

        saveSessionToCache();
    }

    public void updateSessionFromLoginInfo(LoginInfo loginInfo) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "updateSession(LoginInfo) - user id: " + loginInfo.userId);
        }

        this.userId = loginInfo.userId;
        this.serviceTicket = loginInfo.serviceTicket;
        // loginInfo.loginType must be non-null here, since typeName is called on it.
        this.loginType = loginInfo.loginType.typeName();
        this.lastLoginSuccessTime = System.currentTimeMillis();
        this.previousUserId = this.userId;
        saveSessionToCache();
    }

    public boolean clearSession() {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "clearSession");
        }

        // Only these four fields are reset; loginType and previousUserId keep their values.
        serviceTicket = null;
        userId = 0;
        lastStAutoLoginTime = 0;
        lastLoginSuccessTime = 0;
        return clearSessionCache();
    }

    private void saveSessionToCache() {
        // Nothing is stored without a ticket. The entry is emptied instead, so a later read finds
        // no session.
        if (!TextUtils.isEmpty(serviceTicket)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("service_ticket", this.serviceTicket);
                jsonObject.put("user_id", this.userId);
                jsonObject.put("last_st_auto_login_time", this.lastStAutoLoginTime);
                jsonObject.put("mLastLoginSuccessTime", this.lastLoginSuccessTime);
                jsonObject.put("login_type", this.loginType);
                // The putSetting result is only logged; it is not returned to callers.
                boolean result = cache.putSetting(SESSION_DISK_KEY, String.valueOf(jsonObject));

                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logInfo(TAG, "saveSessionToCache result:" + result + " , userId:" + this.userId);
                }
            } catch (JSONException e) {
                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logError(TAG, "saveSessionToCache failed:" + e);
                }
            }
        } else {
            clearSessionCache();
        }
    }

    private boolean clearSessionCache() {
        boolean result = cache.putSetting(SESSION_DISK_KEY, "");
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "clearSessionCache result:" + result);
        }
        return result;
    }

    private void readSessionFromCache() {
        String value = cache.getSetting(SESSION_DISK_KEY, "");
        try {
            // An empty stored string, or one that is not valid JSON, throws here, and the catch
            // leaves every field as it was.
            JSONObject jsonObject = new JSONObject(value);
            // optString and optLong give an empty string and 0 for keys that are absent.
            serviceTicket = jsonObject.optString("service_ticket");
            lastStAutoLoginTime = jsonObject.optLong("last_st_auto_login_time");
            lastLoginSuccessTime = jsonObject.optLong("mLastLoginSuccessTime");
            userId = jsonObject.optLong("user_id");
            loginType = jsonObject.optString("login_type");

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "readSessionFromCache result userId:" + userId);
            }
        } catch (Exception ignored) {
        }
    }

}
