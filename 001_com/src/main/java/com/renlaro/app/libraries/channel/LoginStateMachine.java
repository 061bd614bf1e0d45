/*
 * Runs the login lifecycle as a message-driven state machine with six states: Initing, Tourist,
 * Logining, Logined, Logouting and Switching. Each state handles a message, defers it to the next
 * state, or converts it into an internal message and transitions. Login work goes to the
 * ChannelHandler, and its results return through the Machine*Callback adapters as messages, so the
 * session is changed only while a message is being processed. Per-call listeners travel in
 * Message.obj and are notified through ChannelExecutor tasks; loginCallback receives the overall
 * login and logout results.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginType;

/**
 * 登录状态机
 */
public class LoginStateMachine extends MessageStateMachine {

    private static final String TAG = "LoginStateMachine#";

    /**
     * Codes 1, 2, 9 and 10 come from LoginManager. Codes 7 and 14 are created by states before a
     * transition, 4–6 and 11–13 carry handler results back, and 3 and 8 drive logout.
     */
    public static final int MSG_LOGIN = 1;
    public static final int MSG_LOGOUT = 2;
    public static final int MSG_LOGOUT_DONE = 3;
    public static final int MSG_LOGIN_SUCCESS = 4;
    public static final int MSG_LOGIN_FAILED = 5;
    public static final int MSG_LOGIN_CANCELLED = 6;
    public static final int MSG_REQUEST_LOGIN = 7;
    public static final int MSG_DO_LOGOUT = 8;
    public static final int MSG_SWITCH_LOGIN = 9;
    public static final int MSG_AUTO_LOGIN = 10;
    public static final int MSG_REFRESH_SUCCESS = 11;
    public static final int MSG_REFRESH_FAILED = 12;
    public static final int MSG_REFRESH_CANCELLED = 13;
    public static final int MSG_SWITCH_LOGIN_TICKET = 14;

    /**
     * Compares by identity against the single LoginingState instance made in the constructor;
     * isSwitching works the same way.
     */
    public boolean isLogining() {
        return getCurrentState() == loginingState;
    }

    public boolean isSwitching() {
        return getCurrentState() == switchingState;
    }

    /**
     * Each state is created once and the machine begins in InitingState; LoginManager calls
     * start() right after construction.
     */
    protected LoginStateMachine(cn.gardero.accountsdk.core.model.LoginSessionModel accountManager, ChannelHandler handler, LoginResultListener loginCallback) {
        super("LoginStateMachine");

        this.accountManager = accountManager;
        this.loginCallback = loginCallback;
        this.loginService = handler;

        initingState = new LoginStateMachine.InitingState();
        touristState = new LoginStateMachine.TouristState();
        loginingState = new LoginStateMachine.LoginingState();
        loginedState = new LoginStateMachine.LoginedState();
        logoutingState = new LoginStateMachine.LogoutingState();
        switchingState = new LoginStateMachine.SwitchingState();
        setInitialState(initingState);
        setLogging(false);

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, ">> LoginStateMachine constructor start!");
        }
    }

    @NonNull
    protected final ChannelHandler getLoginService() {
        return loginService;
    }

    /**
     * This is the same session model LoginManager reads, so updates made by the states show up in
     * isLoggedIn, getLoginInfo and getUserId.
     */
    private cn.gardero.accountsdk.core.model.LoginSessionModel accountManager;
    private LoginResultListener loginCallback;
    private ChannelHandler loginService;

    private LoginStateMachine.InitingState initingState;
    private LoginStateMachine.TouristState touristState;
    private LoginStateMachine.LoginingState loginingState;
    private LoginStateMachine.LoginedState loginedState;
    private LoginStateMachine.LogoutingState logoutingState;
    private LoginStateMachine.SwitchingState switchingState;

    /**
     * Entered first. onEnter moves straight to Logined or Tourist, and MSG_LOGIN, MSG_AUTO_LOGIN
     * and MSG_LOGOUT that arrive meanwhile are deferred so the chosen state handles them.
     */
    public class InitingState extends MessageState {
        @Override
        public void onEnter() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter InitingState");
            }

            prepare();
            initLoginState();
        }

        @Override
        public void onExit() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "exit InitingState");
            }

            super.onExit();
        }

        @Override
        public boolean processMessage(Message msg) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "InitingState processMessage:" + msg.what);
            }

            switch (msg.what) {
                case MSG_LOGIN:
                    deferMessage(msg);
                    return true;
                case MSG_AUTO_LOGIN:
                    deferMessage(msg);
                    return true;
                case MSG_LOGOUT:
                    deferMessage(msg);
                    return true;
                default:
                    break;
            }
            return false;
        }

        private void initLoginState() {
            boolean isSessionValid = accountManager.hasServiceTicket();

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "InitingState isSessionValid:" + isSessionValid);
            }

            if (isSessionValid) {
                transitionTo(loginedState);
            } else {
                transitionTo(touristState);
            }

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "initLoginState complete");
            }
        }

        private void prepare() {
        }
    }

    /**
     * No session is stored here: login and switch requests start a flow, auto-login fails at once,
     * and logout succeeds at once because there is nothing to clear.
     */
    public class TouristState extends MessageState {
        @Override
        public void onEnter() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter TouristState");
            }
        }

        @Override
        public void onExit() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "exit TouristState");
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "TouristState processMessage:" + msg.what);
            }

            switch (msg.what) {
                // MSG_REQUEST_LOGIN is deferred, so it is handled after the machine reaches
                // LoginingState, which is where the login view request is made.
                case MSG_LOGIN: {
                    Message message = obtainMessage(MSG_REQUEST_LOGIN, msg.obj);
                    message.setData(msg.getData());
                    deferMessage(message);
                    transitionTo(loginingState);
                    return true;
                }
                // The deferred MSG_SWITCH_LOGIN_TICKET makes SwitchingState call
                // requestSwitchLogin with the same bundle and listener.
                case MSG_SWITCH_LOGIN:
                    Bundle b = msg.getData();
                    Message message = obtainMessage(MSG_SWITCH_LOGIN_TICKET, msg.obj);
                    message.setData(b);
                    deferMessage(message);
                    transitionTo(switchingState);
                    return true;
                // No silent login is tried without a session. The listener gets code
                // accountNoLogin with its ErrorCode message, and accountType is null when the
                // bundle lacks it.
                case MSG_AUTO_LOGIN:
                    Bundle data = msg.getData();
                    LoginListener callback = (LoginListener) msg.obj;
                    notifyLoginFailed(callback, data.getString("accountType"), cn.gardero.accountsdk.library.network.common.ErrorCode.getMessage(accountNoLogin), accountNoLogin);
                    return true;
                case MSG_LOGOUT: {

                    LogoutListener cb = (LogoutListener) msg.obj;
                    notifyLogoutSuccess(cb);
                    return true;
                }
                // Arrives from LogoutingState after a successful clear; loginCallback then hears
                // false with no LoginInfo.
                case MSG_LOGOUT_DONE: {
                    Bundle loginInfo = msg.getData();
                    loginInfo.putBoolean("state", false);
                    if (loginCallback != null) {
                        loginCallback.onLoginResult(false, null);
                    }
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Code reported when an auto-login request arrives in any state other than Logined.
     */
    private static final int accountNoLogin = -2;

    /**
     * Waits for the handler's outcome. A repeated MSG_LOGIN or MSG_LOGOUT is deferred until the
     * login ends rather than starting a second flow.
     */
    public class LoginingState extends MessageState {
        @Override
        public void onEnter() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter logining state");
            }
        }

        @Override
        public void onExit() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "exit logining state");
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "LoginingState processMessage:" + msg.what);
            }

            switch (msg.what) {
                case MSG_LOGIN:
                    deferMessage(msg);
                    return true;
                case MSG_LOGOUT:
                    deferMessage(msg);
                    return true;
                // The session is saved before the transition. The same message is then deferred so
                // that LoginedState notifies the caller's listener and loginCallback.
                case MSG_LOGIN_SUCCESS: {
                    Bundle data = msg.getData();
                    LoginInfo info = data.getParcelable("login_info");
                    accountManager.updateSessionFromLoginInfo(info);
                    transitionTo(loginedState);

                    deferMessage(msg);

                    return true;
                }
                // Failure and cancellation both notify the caller and fall back to Tourist,
                // leaving the session unchanged.
                case MSG_LOGIN_FAILED: {
                    Bundle data = msg.getData();
                    String accountType = data.getString("accountType");
                    String errMsg = data.getString("errorMessage");
                    int errCode = data.getInt("errorCode");
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginFailed(cb, accountType, errMsg, errCode);
                    transitionTo(touristState);

                    return true;
                }
                case MSG_LOGIN_CANCELLED: {
                    Bundle data = msg.getData();
                    String accountType = data.getString("accountType");
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginCancelled(cb, accountType);
                    transitionTo(touristState);

                    return true;
                }
                // Handles the message TouristState deferred: the handler receives the options and
                // a MachineLoginCallback, so its outcome comes back as MSG_LOGIN_*.
                case MSG_REQUEST_LOGIN: {
                    LoginListener cb = (LoginListener) msg.obj;
                    Bundle data = msg.getData();
                    requestLoginView(data, cb);
                    return true;
                }
                case MSG_AUTO_LOGIN: {
                    Bundle data = msg.getData();
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginFailed(cb, data.getString("accountType"), cn.gardero.accountsdk.library.network.common.ErrorCode.getMessage(accountNoLogin), accountNoLogin);
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * The session exists here. It serves repeated logins, silent refreshes, switches and logouts,
     * and delivers the notifications for successes deferred from Logining and Switching.
     */
    public class LoginedState extends MessageState {
        @Override
        public void onEnter() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter logined state");
            }
        }

        @Override
        public void onExit() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "exit logined state");
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "LoginedState processMessage:" + msg.what);
            }

            switch (msg.what) {
                // 重新登录
                case MSG_LOGIN: {
                    // No handler call is needed: with a ticket the caller gets the current
                    // LoginInfo. Without one, code -6 is reported and the machine drops to
                    // Tourist.
                    LoginListener callback = (LoginListener) msg.obj;
                    LoginInfo loginInfo = accountManager.toLoginInfo();
                    if (accountManager.hasServiceTicket()) {
                        notifyLoginSuccess(callback, loginInfo);
                    } else {
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logWarn(TAG, "SP登录态丢失了，登录失败，切换到游客模式");
                        }
                        notifyLoginFailed(callback, LoginType.ST.typeName(), "登录态丢失", -6);
                        transitionTo(touristState);
                    }

                    return true;
                }
                // Logout happens in two steps: this state defers MSG_DO_LOGOUT and moves to
                // Logouting, which does the clearing.
                case MSG_LOGOUT: {
                    Message message = obtainMessage(MSG_DO_LOGOUT, msg.obj);
                    message.setData(msg.getData());
                    deferMessage(message);

                    transitionTo(logoutingState);
                    return true;
                }
                // A missing or empty service_ticket sends the switch through the login view
                // (MSG_REQUEST_LOGIN), while a present ticket goes to requestSwitchLogin
                // (MSG_SWITCH_LOGIN_TICKET). Either message is deferred to SwitchingState.
                case MSG_SWITCH_LOGIN: {
                    Bundle data = msg.getData();
                    String serviceTicket = null;
                    if (data != null) {
                        serviceTicket = data.getString("service_ticket");
                    }

                    if (TextUtils.isEmpty(serviceTicket)) {
                        Message message = obtainMessage(MSG_REQUEST_LOGIN, msg.obj);
                        message.setData(data);
                        deferMessage(message);
                    } else {
                        Message message = obtainMessage(MSG_SWITCH_LOGIN_TICKET, msg.obj);
                        message.setData(data);
                        deferMessage(message);
                    }

                    transitionTo(switchingState);
                    return true;
                }
                // Only this state starts a silent login. Its outcome returns here as MSG_REFRESH_*
                // and never changes state.
                case MSG_AUTO_LOGIN: {
                    LoginListener cb = (LoginListener) msg.obj;
                    Bundle data = msg.getData();
                    requestSilentLogin(data, cb);
                    return true;
                }

                // A refresh failure keeps both the state and the session. Cancel shares this path,
                // and because its bundle holds only accountType, the listener receives a null
                // message and errorCode 0 from getInt's default.
                case MSG_REFRESH_CANCELLED:
                case MSG_REFRESH_FAILED: {
                    Bundle data = msg.getData();
                    String accountType = data.getString("accountType");
                    String errMsg = data.getString("errorMessage");
                    int errCode = data.getInt("errorCode");
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginFailed(cb, accountType, errMsg, errCode);

                    return true;
                }
                // Only the ticket, userId and loginTime are written. The listener is told of
                // success even when login_info is absent, in which case it receives null, and
                // loginCallback is not called for refreshes.
                case MSG_REFRESH_SUCCESS: {
                    Bundle data = msg.getData();
                    LoginInfo loginInfo = data.getParcelable("login_info");
                    if (loginInfo != null) {
                        accountManager.updateSession(loginInfo.serviceTicket, loginInfo.userId, loginInfo.loginTime);
                    }

                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginSuccess(cb, loginInfo);
                    return true;
                }
                // Arrives deferred from Logining or Switching, where the session was already
                // saved, so this only notifies the per-call listener and loginCallback.
                case MSG_LOGIN_SUCCESS: {
                    Bundle b = msg.getData();
                    LoginInfo loginInfo = b.getParcelable("login_info");
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginSuccess(cb, loginInfo);
                    if (loginCallback != null) {
                        loginCallback.onLoginResult(true, loginInfo);
                    }

                    if (ChannelLogger.isEnabled()) {
                        ChannelLogger.logInfo(TAG, "logined success save cache and send notification, userId:" + loginInfo.userId);
                    }

                    return true;
                }

                default:
                    break;
            }

            return false;
        }

    }

    /**
     * Held while MSG_DO_LOGOUT clears the session. MSG_LOGIN and MSG_LOGOUT are deferred to
     * whichever state comes next.
     */
    public class LogoutingState extends MessageState {
        @Override
        public void onEnter() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter logouting state");
            }
        }

        @Override
        public void onExit() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "exit logouting state");
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "LogoutingState processMessage:" + msg.what);
            }

            switch (msg.what) {

                case MSG_LOGOUT: {
                    deferMessage(msg);

                    return true;
                }
                case MSG_LOGIN: {
                    deferMessage(msg);
                    return true;

                }
                // The login data is captured before accountManager.clearSession() clears it, so
                // MSG_LOGOUT_DONE can carry it. If clearing fails, the machine returns to Logined
                // and reports code -108.
                case MSG_DO_LOGOUT: {
                    Bundle loginInfo = accountManager.toLoginInfo().toBundle();
                    boolean loggedOut = accountManager.clearSession();
                    LogoutListener cb = (LogoutListener) msg.obj;
                    if (loggedOut) {
                        Message logoutDoneMsg = obtainMessage(MSG_LOGOUT_DONE);
                        logoutDoneMsg.setData(loginInfo);

                        // MSG_LOGOUT_DONE is sent after the transition so that TouristState, the
                        // only state that handles it, processes it.
                        transitionTo(touristState);
                        notifyLogoutSuccess(cb);
                        sendMessage(logoutDoneMsg);
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logInfo(TAG, "callbackLogoutSuccess:" + loggedOut);
                        }
                    } else {
                        transitionTo(loginedState);
                        notifyLogoutFailed(cb, null, -108);
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logError(TAG, "callbackLogoutFailed:" + loggedOut);
                        }
                    }

                    return true;
                }

                // Auto-login during logout fails at once with accountNoLogin, as in every state
                // except Logined.
                case MSG_AUTO_LOGIN:
                    Bundle data = msg.getData();
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginFailed(cb, data.getString("accountType"), cn.gardero.accountsdk.library.network.common.ErrorCode.getMessage(accountNoLogin), accountNoLogin);
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * Runs a login while the previous session may still be stored. MSG_LOGIN and MSG_LOGOUT wait
     * until the switch ends.
     */
    public class SwitchingState extends MessageState {
        @Override
        public void onEnter() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter switching state");
            }
        }

        @Override
        public void onExit() {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "exit switching state");
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "SwitchingState processMessage:" + msg.what);
            }

            switch (msg.what) {
                case MSG_LOGIN: {
                    deferMessage(msg);
                    return true;
                }
                // Replaces the stored session with the new account, then defers the message so
                // LoginedState delivers the notifications.
                case MSG_LOGIN_SUCCESS: {
                    Bundle data = msg.getData();
                    LoginInfo info = data.getParcelable("login_info");
                    accountManager.updateSessionFromLoginInfo(info);
                    transitionTo(loginedState);

                    deferMessage(msg);

                    return true;
                }
                // A failed or cancelled switch returns to Logined when the earlier session still
                // exists, because it was never replaced; otherwise it returns to Tourist.
                case MSG_LOGIN_FAILED: {
                    Bundle data = msg.getData();
                    String accountType = data.getString("accountType");
                    String errMsg = data.getString("errorMessage");
                    int errCode = data.getInt("errorCode");
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginFailed(cb, accountType, errMsg, errCode);
                    transitionTo(accountManager.hasServiceTicket() ? loginedState : touristState);

                    return true;
                }
                case MSG_LOGIN_CANCELLED: {
                    Bundle data = msg.getData();
                    String accountType = data.getString("accountType");
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginCancelled(cb, accountType);
                    transitionTo(accountManager.hasServiceTicket() ? loginedState : touristState);

                    return true;
                }
                case MSG_REQUEST_LOGIN: {
                    LoginListener cb = (LoginListener) msg.obj;
                    Bundle data = msg.getData();
                    requestLoginView(data, cb);
                    return true;
                }
                // Handles the ticket-based switch that Tourist or Logined deferred; the outcome
                // returns as MSG_LOGIN_* through MachineLoginCallback.
                case MSG_SWITCH_LOGIN_TICKET: {
                    LoginListener callback = (LoginListener) msg.obj;
                    Bundle b = msg.getData();
                    requestSwitchLogin(b, callback);
                    return true;
                }
                case MSG_AUTO_LOGIN: {
                    Bundle data = msg.getData();
                    LoginListener cb = (LoginListener) msg.obj;
                    notifyLoginFailed(cb, data.getString("accountType"), cn.gardero.accountsdk.library.network.common.ErrorCode.getMessage(accountNoLogin), accountNoLogin);
                    return true;
                }
                case MSG_LOGOUT:
                    deferMessage(msg);
                    return true;

                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Shared by LoginingState and SwitchingState, so the resulting MSG_LOGIN_* is handled by
     * whichever of the two is current.
     */
    private void requestLoginView(Bundle options, LoginListener callback) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "requestLoginView start");
        }

        loginService.handleLogin(options, new MachineLoginCallback(callback));
    }

    /**
     * Silent refresh goes through handleSilentLogin, and its result returns as MSG_REFRESH_*
     * messages, which only LoginedState handles.
     */
    private void requestSilentLogin(Bundle options, LoginListener callback) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "requestSilentLogin start");
        }

        LoginListener refreshCallback = new MachineRefreshStCallback(callback);
        loginService.handleSilentLogin(options, refreshCallback);

    }

    /**
     * Uses MachineLoginCallback rather than the refresh adapter, so switch results arrive as
     * MSG_LOGIN_* and SwitchingState's handlers choose the next state.
     */
    private void requestSwitchLogin(Bundle options, LoginListener callback) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "requestSwitchLogin start");
        }

        LoginListener refreshCallback = new MachineLoginCallback(callback);
        loginService.handleSwitchLogin(options, refreshCallback);
    }

    /**
     * 调用MSG_LOGIN_SUCCESS跳转到logined状态
     */
    private void sendLoginSuccess(LoginInfo loginInfo, LoginListener callback) {
        // The key login_info must match what the MSG_LOGIN_SUCCESS handlers read back with
        // getParcelable.
        Bundle b = new Bundle();
        b.putParcelable("login_info", loginInfo);

        Message msg = obtainMessage(MSG_LOGIN_SUCCESS, callback);
        msg.setData(b);
        sendMessage(msg);
    }

    /**
     * The keys accountType, errorMessage and errorCode are the ones the MSG_LOGIN_FAILED handlers
     * read.
     */
    private void sendLoginFailed(String accountType, String errorMessage, int errorCode, LoginListener callback) {
        Bundle b = new Bundle();
        b.putString("accountType", accountType);
        b.putString("errorMessage", errorMessage);
        b.putInt("errorCode", errorCode);

        Message msg = obtainMessage(LoginStateMachine.MSG_LOGIN_FAILED, callback);
        msg.setData(b);
        sendMessage(msg);
    }

    private void sendLoginCancelled(String accountType, LoginListener callback) {
        Bundle data = new cn.gardero.accountsdk.base.util.BundleBuilder()
                .putString("accountType", accountType)
                .getBundle();

        Message message = obtainMessage(LoginStateMachine.MSG_LOGIN_CANCELLED, callback);
        message.setData(data);
        sendMessage(message);
    }

    /**
     * 通知登录成功
     */
    private void notifyLoginSuccess(final LoginListener callback, final LoginInfo loginInfo) {
        // A null listener is skipped. Otherwise the call runs as a ChannelExecutor task instead of
        // inside message handling, and the other notify methods do the same.
        if (callback == null) {
            return;
        }

        ChannelExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                callback.onLoginSuccess(loginInfo);
            }
        });
    }

    /**
     * 通知登录失败
     */
    private void notifyLoginFailed(final LoginListener callback, final String accountType,
                                   final String errorMessage, final int errorCode) {
        if (callback == null) {
            return;
        }

        ChannelExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                callback.onLoginFailed(accountType, errorMessage, errorCode);
            }
        });
    }

    /**
     * 通知取消登录
     */
    private void notifyLoginCancelled(LoginListener cb, final String type) {
        if (cb == null) {
            return;
        }
        final LoginListener callback = cb;
        ChannelExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                callback.onLoginCancelled(type);
            }
        });
    }

    /**
     * 通知登出成功
     */
    private void notifyLogoutSuccess(final LogoutListener listener) {
        if (listener == null) {
            return;
        }

        ChannelExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                listener.onLogoutSuccess();
            }
        });
    }

    /**
     * 通知退出登录失败
     */
    private void notifyLogoutFailed(final LogoutListener listener,
                                    final String errorMessage, final int errorCode) {
        if (listener == null) {
            return;
        }

        ChannelExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                listener.onLogoutFailed(errorMessage, errorCode);
            }
        });
    }

    /**
     * Turns handler results into machine messages that carry the caller's listener in obj, so the
     * caller is notified only after the current state has processed the result.
     */
    class MachineLoginCallback implements LoginListener {

        final LoginListener callback;

        MachineLoginCallback(LoginListener callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginSuccess(LoginInfo loginInfo) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "MachineLoginCallback onLoginSuccess, userId: " + loginInfo.userId);
            }

            sendLoginSuccess(loginInfo, callback);
        }

        @Override
        public void onLoginFailed(String accountType, String errMsg, int errCode) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG,
                        "MachineLoginCallback onLoginFailed, errMsg: " + errMsg + ", errCode:" + errCode);
            }

            sendLoginFailed(accountType, errMsg, errCode, callback);
        }

        @Override
        public void onLoginCancelled(String accountType) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "MachineLoginCallback onLoginCancelled");
            }

            sendLoginCancelled(accountType, callback);
        }
    }

    /**
     * Mirrors MachineLoginCallback with MSG_REFRESH_* codes and the same bundle keys, so
     * LoginedState reads refresh failures exactly as it reads login failures.
     */
    class MachineRefreshStCallback implements LoginListener {

        final LoginListener callback;

        MachineRefreshStCallback(LoginListener callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginSuccess(LoginInfo loginInfo) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "MachineRefreshStCallback onLoginSuccess, userId: " + loginInfo.userId);
            }

            Bundle b = new Bundle();
            b.putParcelable("login_info", loginInfo);

            Message msg = obtainMessage(MSG_REFRESH_SUCCESS, callback);
            msg.setData(b);
            sendMessage(msg);
        }

        @Override
        public void onLoginFailed(String accountType, String errMsg, int errCode) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "MachineRefreshStCallback onLoginFailed, errMsg: " + errMsg + ", errCode:" + errCode);
            }

            Bundle b = new Bundle();
            b.putString("accountType", accountType);
            b.putString("errorMessage", errMsg);
            b.putInt("errorCode", errCode);

            Message msg = obtainMessage(MSG_REFRESH_FAILED, callback);
            msg.setData(b);
            sendMessage(msg);
        }

        @Override
        public void onLoginCancelled(String accountType) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "MachineRefreshStCallback onLoginCancelled");
            }

            Bundle data = new cn.gardero.accountsdk.base.util.BundleBuilder()
                    .putString("accountType", accountType)
                    .getBundle();

            Message message = obtainMessage(MSG_REFRESH_CANCELLED, callback);
            message.setData(data);
            sendMessage(message);
        }
    }


}
