/*
 * Provides one process-wide entry point for login: init builds a single LoginManager from a
 * config, installs the result listener, logging sink and executor, restores any stored session,
 * then starts a LoginStateMachine. The static calls either read the shared session model directly
 * (isLoggedIn, getUserId, getLoginInfo) or post messages to the state machine (login,
 * loginWithOptions, logout), which runs the actual flows. Most calls throw RuntimeException until
 * init has run. getUserId, getLoginTime, saveLoginInfo, reportEvent, getConfig and clearSession
 * instead return a default or do nothing.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.gardero.accountsdk.core.model.LoginInfo;

public class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * Set only after doInit has finished, so the unlocked fast path in init skips the lock once
     * setup is complete; volatile makes that write visible to other threads.
     */
    private static volatile boolean sInitialized;
    private static LoginManager sInstance;

    /**
     * Double-checked locking: once the first init has completed, any later call is ignored, even
     * one with a different config.
     */
    public static void init(@NonNull LoginManagerConfig config) {
        if (sInitialized) {
            return;
        }
        synchronized (LoginManager.class) {
            if (!sInitialized) {
                doInit(config);
                sInitialized = true;

                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logInfo(TAG, "init complete!");
                }
            }
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    private static void doInit(LoginManagerConfig config) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "init beigin!");
        }
        // sInstance must be assigned before setLoginCallback runs, because that method throws when
        // sInstance is still null.
        sInstance = new LoginManager(config);

        //注册登录结果监听器
        LoginManager.setLoginCallback(config.getLoginListener());

        //设置上报的默认实现
        ChannelLogger.setSink(config.getReporter());
        //设置线程池的实现
        ChannelExecutor.setExecutor(config.getExecutor());

        // The session is restored before the machine is built, because InitingState chooses
        // Logined or Tourist from hasServiceTicket as soon as the machine starts.
        sInstance.restoreSession(config.getProvider());
        sInstance.initStateMachine(config);
    }

    private LoginManagerConfig config;
    private LoginResultListener loginCallback;
    private cn.gardero.accountsdk.core.model.LoginSessionModel accountManager;

    /**
     * Only the session model over config.getStorage() is built here; stateMachine stays null until
     * doInit reaches initStateMachine.
     */
    public LoginManager(@NonNull LoginManagerConfig config) {
        this.config = config;

        accountManager = new cn.gardero.accountsdk.core.model.LoginSessionModel(config.getStorage());
    }

    private LoginStateMachine stateMachine;

    public static boolean isLoggedIn() {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        return sInstance.accountManager.hasServiceTicket();
    }

    public static boolean isLogining() {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        return sInstance.stateMachine.isLogining();
    }

    public static boolean isSwitching() {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        return sInstance.stateMachine.isSwitching();
    }

    public static void login(LoginListener listener) {
        loginWithOptions(null, listener);
    }

    /**
     * Chooses the message from the options: null options or no flag give MSG_LOGIN, and auto_login
     * true gives MSG_AUTO_LOGIN. switch_login true gives MSG_SWITCH_LOGIN only when auto_login is
     * false, so with both flags true the result is MSG_AUTO_LOGIN. The bundle rides along as
     * message data for the state that handles it.
     */
    public static void loginWithOptions(Bundle options, LoginListener listener) {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        Message msg = sInstance.stateMachine.obtainMessage(LoginStateMachine.MSG_LOGIN, listener);
        if (options != null) {
            if (options.getBoolean("auto_login", false)) {
                msg = sInstance.stateMachine.obtainMessage(LoginStateMachine.MSG_AUTO_LOGIN, listener);
            } else if (options.getBoolean("switch_login", false)) {
                msg = sInstance.stateMachine.obtainMessage(LoginStateMachine.MSG_SWITCH_LOGIN, listener);
            }
        }
        msg.setData(options);
        msg.sendToTarget();
    }

    /**
     * Before init this silently does nothing, unlike most other calls, which throw.
     */
    public static void saveLoginInfo(LoginInfo loginInfo) {
        if (sInstance != null) {
            sInstance.accountManager.updateSessionFromLoginInfo(loginInfo);
        }
    }

    public static LoginInfo getLoginInfo() {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        return sInstance.accountManager != null ? sInstance.accountManager.toLoginInfo() : null;
    }

    public static LoginInfo getCachedLoginInfo() {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        return sInstance.accountManager != null ? sInstance.accountManager.loadLoginInfo() : null;
    }

    /**
     * Returns 0 instead of throwing when init has not run; getLoginTime behaves the same way.
     */
    public static long getUserId() {
        if (sInstance != null) {
            return sInstance.accountManager.getUserId();
        } else {
            return 0;
        }
    }

    public static long getLoginTime() {
        if (sInstance != null) {
            return sInstance.accountManager.getLastLoginSuccessTime();
        } else {
            return 0;
        }
    }

    /**
     * Asynchronous: callback hears the result only after the state machine has processed
     * MSG_LOGOUT.
     */
    public static void logout(LogoutListener callback) {
        if (sInstance == null || sInstance.stateMachine == null) {
            throw new RuntimeException("not initialized");
        }

        sInstance.stateMachine.sendMessage(LoginStateMachine.MSG_LOGOUT, callback);
    }

    public static void setLoginCallback(LoginResultListener callback) {
        if (sInstance == null) {
            throw new RuntimeException("not initialized");
        }

        sInstance.loginCallback = callback;
    }

    public static void reportEvent(int id, String params) {
        if (sInstance == null) {
            return;
        }

        sInstance.config.getCounter().notifyCount(params, id);
    }

    public static LoginManagerConfig getConfig() {
        if (sInstance == null) {
            return null;
        }
        return sInstance.config;
    }

    /**
     * Skipped during a switch, because a failed or cancelled switch returns to Logined only if the
     * previous ticket is still stored.
     */
    public static void clearSession() {
        if (sInstance == null) return;

        if (!isSwitching()) {
            sInstance.accountManager.clearSession();
        }
    }

    private void restoreSession(LoginInfoProvider provider) {
        applyCachedLogin(provider);

        accountManager.loadServiceTicket();
    }

    /**
     * 使用外置的缓存
     */
    private void applyCachedLogin(LoginInfoProvider provider) {
        // Provider data is applied only when it has a non-zero userId and a non-empty
        // serviceTicket. For example, userId 0 leaves the stored session as it was.
        if (provider != null) {
            LoginInfo loginInfo = provider.getLoginInfo();
            if (loginInfo != null && loginInfo.userId != 0 &&
                    !TextUtils.isEmpty(loginInfo.serviceTicket)) {
                accountManager.updateSessionFromLoginInfo(loginInfo);
            }
        }
    }

    private void initStateMachine(LoginManagerConfig config) {
        stateMachine = new LoginStateMachine(accountManager, config.getHandler(), innerCallback);
        stateMachine.start();
    }

    /**
     * Passed to the state machine at construction and forwards to whichever listener
     * setLoginCallback last stored, so that listener can be swapped later without rebuilding the
     * machine.
     */
    private LoginResultListener innerCallback = new LoginResultListener() {
        @Override
        public void onLoginResult(boolean statue, LoginInfo loginInfo) {
            if (loginCallback != null) {
                loginCallback.onLoginResult(statue, loginInfo);
            }
        }
    };
}
