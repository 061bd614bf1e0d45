/*
 * Ties the SDK's current user to the IM channel. login and logout update the stored user id and
 * refresh the token. disconnect switches to another user and, once the SDK is started, sends a
 * change-user command carrying a freshly fetched token. At creation it listens for the kickoff
 * command, which stops the SDK and reports error 300002. onStart checks the stored id and records
 * login statistics, and shared preferences keep the first start time and the last user.
 */
package com.renlaro.app.libraries.channel;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.gardero.im.common.stat.BizLogBuilder;

import org.json.JSONObject;

/**
 * IM用户模块
 */

public class ChannelUserModule extends BaseModule implements ChannelUserOperations {

    private static final String TAG = "User";

    @Override
    public void onCreate(SdkContext sdkContext) {
        super.onCreate(sdkContext);
        // 踢用户登出
        ModuleManager.get(ImChannelService.class).addListeners(new String[]{CMD_KICKOFF_USER}, new CommandFilter() {
            @Override
            public boolean accept(@NonNull CommandMessage command) {
                // Runs for each kickoff command that reaches this filter: it stops the SDK and
                // emits error 300002 naming the current user.
                kickOffCurrentUser();
                // 阻止将此命令通知抛出
                command.consume();
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        SdkContext sdkContext = getSdkContext();
        String appUid = sdkContext.getUserId();
        // A non-empty stored id is written back, the cached token is cleared and the login is
        // recorded. An empty id only raises error 300001.
        if (!TextUtils.isEmpty(appUid)) {
            sdkContext.setUserId(appUid);
            sdkContext.getTokenManager().clearToken();
            recordLogin(appUid);
        } else {
            reportInvalidUser(sdkContext, appUid);
        }
    }

    @Override
    public void login(String appUid) {
        SdkContext sdkContext = getSdkContext();
        // The id is updated before fetchToken, so the refresh runs after the change of user.
        sdkContext.updateUserId(appUid);
        // 立即刷新一次
        sdkContext.getTokenManager().fetchToken();
    }

    @Override
    public void logout() {
        SdkContext sdkContext = getSdkContext();
        // Same order as login: the id is cleared first, then the token is refreshed.
        sdkContext.clearUserId();
        // 立即刷新一次
        sdkContext.getTokenManager().fetchToken();
    }

    /**
     * 切换登录用户，并向服务端发送切换命令
     */
    @Override
    public void disconnect(final String appUid) {
        // Null or empty ids are rejected with a warning, and the user is left unchanged.
        if (appUid == null || TextUtils.isEmpty(appUid)) {
            ImLog.warn(TAG, "Argument 'appUid' is null or empty!");
            return;
        }

        SdkContext sdkContext = getSdkContext();
        // updateUserId returns false when the id did not change. Switching to the current user is
        // therefore a no-op, and no command is sent.
        if (!sdkContext.updateUserId(appUid)) {
            ImLog.info(TAG, "Request to change login user, but the user haven't changed, appUid: %s", appUid);
            return;
        }

        ImLog.info(TAG, "login user change, appUid: %s", appUid);

        // The id is read back from the context rather than reusing appUid, and a blank result
        // aborts the switch before any token work.
        final String newAppUid = sdkContext.getUserId();
        if (TextUtils.isEmpty(newAppUid)) {
            ImLog.warn(TAG, "New user id not found after user changed!");
            return;
        }

        // IMSDK已启动时尝试发送切换命令
        sdkContext.getTokenManager().fetchToken();
        // The command path only runs when the module manager reports started. Otherwise the
        // refresh above is the only effect of the switch.
        if (ModuleManager.isStarted()) {
            sdkContext.getTokenManager().fetchTokenFrom(new DataResultCallback<Token>() {
                @Override
                public void onSuccess(Token connectorInfo) {
                    // Another switch can happen while this token request is pending. When that
                    // happens, both the command and the user-change stat are skipped, so only the
                    // latest user is sent.
                    if (!newAppUid.equals(sdkContext.getUserId())) {
                        // 用户已经变更, 不可执行当前冲突的切换用户的命令
                        ImLog.warn(TAG, "Abort sending change user command, because the user has been changed again.");
                        return;
                    }

                    sendChangeUserCommand(newAppUid, connectorInfo);
                    recordUserChange(newAppUid);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // Without a token the switch is abandoned: error 200003 is emitted and the
                    // channel is disconnected.
                    sdkContext.emitError(200003, "fail to update token, give up change login user");
                    ModuleManager.get(ImChannelService.class).disconnect();
                }
            }, "usermodule");
        }
    }

    /**
     * 发送切换用户指令
     *
     * @param newAppUid 新用户
     */
    private void sendChangeUserCommand(@NonNull final String newAppUid, Token connectorInfo) {
        // The body is a JSON object with toAppUid set to the new id and token set to the fetched
        // token string. Any exception while building or sending is only logged, so no command goes
        // out.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("toAppUid", newAppUid);
            requestJson.put("token", connectorInfo.getToken());
            String requestParam = requestJson.toString();
            ModuleManager.get(ImChannelService.class).sendCommand(CMD_CHANGE_USER, requestParam,
                    new DataResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            ImLog.debug(TAG, "send change user command success, newAppUid: %s", newAppUid);
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ImLog.warn(TAG, "Fail to send change user command, newAppUid: %s, restart IM SDK: [%s] %s", newAppUid, errorCode, errorMsg);
                            // 重启IM SDK
                            ImSdk.getInstance().stop();
                            // stop() has already been called when this posted task runs. The task
                            // logs the new user in and reconnects, restarting the SDK as that
                            // user.
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImSdk.getInstance().login(newAppUid);
                                    ImSdk.getInstance().reconnect();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            ImLog.warn(TAG, e);
        }
    }

    private void reportInvalidUser(SdkContext sdkContext, String appUid) {
        int errorCode = 300001;
        // The only caller passes an empty id, so the message in practice is always "appUid is null
        // or empty".
        String errorMsg = TextUtils.isEmpty(appUid) ? "appUid is null or empty" : "user id is invalid";
        sdkContext.emitError(errorCode, errorMsg);
    }

    private void kickOffCurrentUser() {
        SdkContext sdkContext = getSdkContext();
        String appUid = sdkContext.getUserId();
        ImLog.warn(TAG, "kickoff current user, appUid: %s", appUid);

        // 停止IMSDK
        ImSdk.getInstance().stop();

        // 通知宿主 err=300002
        int errorCode = 300002;
        // The id is concatenated as is, so a null id shows up as the text "null" in the message.
        String errorMsg = "current user (appUid: " + appUid + ") has been kickoff";
        sdkContext.emitError(errorCode, errorMsg);
    }

    private void recordLogin(String appUid) {
        SharedPreferences preferences = getSdkContext().getPrefs();
        // A missing key reads as 0. A value of 0 or less marks the first launch and stamps the
        // current time, while every call stores the last login user.
        long firstStartTime = preferences.getLong(FIRST_START_TIME, 0);
        if (firstStartTime <= 0) {
            preferences.edit()
                    .putLong(FIRST_START_TIME, System.currentTimeMillis())
                    .putString(LAST_LOGIN_USER, appUid)
                    .apply();
        } else {
            preferences.edit()
                    .putString(LAST_LOGIN_USER, appUid)
                    .apply();
        }
        // Example: on the first run the stored value is 0, so k1 is "1". Later runs read the saved
        // millisecond time and send "0".
        boolean firstLaunch = firstStartTime <= 0;
        BizLogBuilder.forStat("sdk_login")
                .put("k1", firstLaunch ? "1" : "0")
                .commit();
    }

    private void recordUserChange(String newAppUid) {
        // The stat is committed before the last-user preference is updated. The first-start time
        // is not touched on a user switch.
        BizLogBuilder.forStat("sdk_user_change")
                .commit();
        getSdkContext().getPrefs().edit().putString(LAST_LOGIN_USER, newAppUid).apply();
    }
}
