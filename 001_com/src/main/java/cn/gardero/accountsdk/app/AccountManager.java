package cn.gardero.accountsdk.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gardero.accountsdk.app.adapter.impl.LoginAdapterImpl;
import cn.gardero.accountsdk.app.adapter.impl.LoginErrorHandlerImpl;
import cn.gardero.accountsdk.app.adapter.impl.NoOpEventListenerImpl;
import cn.gardero.accountsdk.app.adapter.impl.SpStorageImpl;
import cn.gardero.accountsdk.app.adapter.impl.TaskExecutorImpl;
import cn.gardero.accountsdk.app.adapter.impl.WebContainerImpl;
import cn.gardero.accountsdk.app.callback.AccountVerifier;
import cn.gardero.accountsdk.app.callback.LoginRequest;
import cn.gardero.accountsdk.app.callback.LoginStateListener;
import cn.gardero.accountsdk.app.fragment.AccountPageLauncher;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.UserProfileModel;

import com.renlaro.app.libraries.channel.AccountFacade;
import com.renlaro.app.libraries.channel.LoginManagerConfig;
import com.renlaro.app.libraries.channel.LoginConfig;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.LogoutListener;
import com.renlaro.app.libraries.channel.ProfileListener;
import com.renlaro.app.libraries.channel.SettingsStore;

/**
 * The account SDK's manager, made by AccountSdk.init: it sets up the login core (AccountFacade over
 * LoginManager and its state machine) with the SDK's own adapters, and answers AccountSdk's calls
 * from it.
 */
public class AccountManager {

    private final AccountFacade facade = new AccountFacade();

    public void init(LoginConfig config) {
        Context context = config.getContext();
        facade.init(new LoginManagerConfig.Builder(context)
                .setStorage(storage(config, context))
                .setExecutor(new TaskExecutorImpl())
                .setReporter(new NoOpEventListenerImpl())
                .setCounter(new LoginErrorHandlerImpl())
                .setHelper(new WebContainerImpl())
                .setHandler(new LoginAdapterImpl())
                .setEnabled(config.isDebugMode())
                .build());
    }

    /**
     * The SDK keeps its session and profile in the app's store (the config's AccountVerifier:
     * encrypt reads, matches writes, isValid removes); without one, in its own preferences.
     */
    private static SettingsStore storage(LoginConfig config, Context context) {
        final AccountVerifier store = config.getAccountVerifier();
        if (store == null) {
            return new SpStorageImpl(context);
        }
        return new SettingsStore() {
            @Override
            public String getSetting(String key, String defVal) {
                return store.encrypt(key, defVal);
            }

            @Override
            public boolean putSetting(String key, String val) {
                return store.matches(key, val);
            }

            @Override
            public boolean hasSetting(String key) {
                return store.isValid(key);
            }
        };
    }

    /**
     * Whether the login core is set up (AccountSdk's "logged in" means init has run).
     */
    public boolean isLoggedIn() {
        return facade.isReady();
    }

    public boolean isSessionValid() {
        return facade.isOnline();
    }

    /**
     * Whether a login is in progress.
     */
    public boolean isBusy() {
        return facade.isTokenValid();
    }

    public void initialize(Bundle bundle, LoginListener listener) {
        facade.handleBundle(bundle, listener);
    }

    public void logout(LogoutListener listener) {
        facade.logout(listener);
    }

    public void refreshUserInfo(boolean refresh, ProfileListener listener) {
        facade.fetchProfileMode(refresh, listener);
    }

    public LoginInfo getLoginInfo() {
        return facade.getLoginInfo();
    }

    public LoginInfo getLastLoginInfo() {
        return facade.getLastLoginInfo();
    }

    public long getTokenExpireTime() {
        return facade.getLoginTime();
    }

    public long getServerTime() {
        return facade.getLastLoginTime();
    }

    public void showFragmentFromActivity(FragmentActivity activity, LoginRequest request, LoginStateListener listener) {
        AccountPageLauncher.launchInActivity(activity, request, listener);
    }

    public void requestVerifyCode(String rule, boolean isNew, UserProfileModel.NeedSetInfoCallback callback) {
        facade.queryUserInfo(rule, isNew, callback);
    }
}
