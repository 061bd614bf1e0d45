package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.gardero.accountsdk.app.adapter.impl.SpStorageImpl;
import cn.gardero.accountsdk.app.adapter.impl.TaskExecutorImpl;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginSessionModel;
import cn.gardero.accountsdk.core.model.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login state: a login through LoginManager's state machine stores the ticket in the SDK's
 * session, an auto login without a session fails with -2, and logout clears the session. The login
 * page's answer (the machine's ChannelHandler) is given here. The SMS login machine reports its steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginManagerTest {

    private final String[] result = new String[1];

    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLoginSuccess(LoginInfo loginInfo) {
            result[0] = "ok " + loginInfo.serviceTicket;
        }

        @Override
        public void onLoginCancelled(String accountType) {
            result[0] = "error";
        }

        @Override
        public void onLoginFailed(String accountType, String message, int code) {
            result[0] = "failed " + code;
        }
    };

    private String await() throws InterruptedException {
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String out = result[0];
        result[0] = null;
        return out;
    }

    @Test
    public void loginStoresTheTicketAndLogoutClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process for the login core, which sets itself up once per process.
        ReflectionHelpers.setStaticField(LoginManager.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(LoginManager.class, "sInstance", null);
        SpStorageImpl storage = new SpStorageImpl(app);
        LoginManager.init(new LoginManagerConfig.Builder(app)
                .setStorage(storage)
                .setExecutor(new TaskExecutorImpl())
                .setHandler(new ChannelHandler() {
                    @Override
                    public void handleLogin(Bundle bundle, LoginListener l) {
                        LoginInfo info = new LoginInfo();
                        info.userId = 42;
                        info.serviceTicket = "st-42";
                        info.loginType = LoginType.PHONE;
                        l.onLoginSuccess(info);
                    }

                    @Override
                    public void handleSwitchLogin(Bundle bundle, LoginListener l) {
                    }

                    @Override
                    public void handleSilentLogin(Bundle bundle, LoginListener l) {
                    }

                    @Override
                    public Context getContext() {
                        return app;
                    }
                })
                .build());

        Bundle auto = new Bundle();
        auto.putBoolean("auto_login", true);
        LoginManager.loginWithOptions(auto, listener);
        assertEquals("failed -2", await());

        LoginManager.login(listener);
        assertEquals("ok st-42", await());
        assertTrue(LoginManager.isLoggedIn());
        assertEquals(42, new LoginSessionModel(storage).loadLoginInfo().userId);

        final boolean[] loggedOut = new boolean[1];
        LoginManager.logout(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                loggedOut[0] = true;
                result[0] = "out";
            }

            @Override
            public void onLogoutFailed(String message, int code) {
                result[0] = "logout failed";
            }
        });
        assertEquals("out", await());
        assertFalse(LoginManager.isLoggedIn());
    }

    @Test
    public void aFailedSwitchWithoutASessionLeavesTheGuestSignedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LoginManager.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(LoginManager.class, "sInstance", null);
        LoginManager.init(new LoginManagerConfig.Builder(app)
                .setStorage(new SpStorageImpl(app))
                .setExecutor(new TaskExecutorImpl())
                .setHandler(new ChannelHandler() {
                    @Override
                    public void handleLogin(Bundle bundle, LoginListener l) {
                    }

                    @Override
                    public void handleSwitchLogin(Bundle bundle, LoginListener l) {
                        l.onLoginFailed("phone", "wrong code", 7);
                    }

                    @Override
                    public void handleSilentLogin(Bundle bundle, LoginListener l) {
                    }

                    @Override
                    public Context getContext() {
                        return app;
                    }
                })
                .build());

        Bundle auto = new Bundle();
        auto.putBoolean("auto_login", true);
        LoginManager.loginWithOptions(auto, listener);
        assertEquals("failed -2", await());

        Bundle switchLogin = new Bundle();
        switchLogin.putBoolean("switch_login", true);
        LoginManager.loginWithOptions(switchLogin, listener);
        assertEquals("failed 7", await());
        assertFalse(LoginManager.isLoggedIn());

        // Still a guest: an auto login fails at once for want of a session.
        LoginManager.loginWithOptions(auto, listener);
        assertEquals("failed -2", await());
    }

    /** A code request that succeeds is reported as the code sent, once, and not as a resend. */
    @Test
    public void aSentSmsCodeIsReportedOnceAndNotAsAResend() throws Exception {
        ChannelExecutor.setExecutor(new TaskExecutorImpl());
        final List<String> steps = new CopyOnWriteArrayList<>();
        SmsLoginCallback callbacks = (SmsLoginCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SmsLoginCallback.class}, (p, m, a) -> {
                    steps.add(m.getName());
                    return null;
                });
        SmsLoginMachine machine = new SmsLoginMachine(callbacks, new SmsApi() {
            @Override
            public void requestSms(String mobile, Listener l) {
                l.onSuccess(new Bundle());
            }

            @Override
            public void verifySms(String mobile, String smsCode, Listener l) {
            }
        }, listener);
        machine.start();
        machine.requestSmsCode("13800000001");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        machine.stop();
        assertEquals(Arrays.asList("onIdle", "onSmsSending", "onCodeSent"), steps);
    }
}
