/*
 * Channel-layer login handler offering three login paths. The interactive path opens the SDK's
 * main login page. Silent and switch logins skip the UI and run MainLoginViewModel directly, using
 * a LoginParam built from stored login info or from the bundle. The silent and switch paths call
 * the channel LoginListener without a null check, so it must be non-null there. State comes from
 * the AccountContext singleton: the current activity, the context and the AccountManager set up by
 * init.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.app.AccountManager;
import cn.gardero.accountsdk.app.fragment.AccountPageLauncher;
import cn.gardero.accountsdk.app.fragment.LoginBundles;
import cn.gardero.accountsdk.app.fragment.model.LoginParamFactory;
import cn.gardero.accountsdk.app.fragment.model.MainLoginViewModel;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.common.ErrorCode;

import com.renlaro.app.libraries.channel.ChannelHandler;
import com.renlaro.app.libraries.channel.LoginListener;

public class LoginAdapterImpl implements ChannelHandler {

    @Override
    public void handleLogin(Bundle data, LoginListener listener) {
        // The result callback is created with "unknown" as its login type. The page is launched
        // from the current activity when there is one, and otherwise from the stored context.
        ResultCallback callback = LoginBundles.createLoginCallback("unknown", listener);
        Activity activity = AccountContext.getInstance().getCurrentActivity();
        if (activity != null) {
            AccountPageLauncher.launchLoginMainFromActivity(activity, data, callback);
        } else {
            AccountPageLauncher.launchLoginMain(getContext(), data, callback);
        }
    }

    @Override
    public void handleSilentLogin(Bundle data, LoginListener listener) {
        AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            // Error codes are fixed: -1 when init has not run, and -2 when there is no valid
            // session or no stored login info. Each comes with an empty message and the ST login
            // type.
            listener.onLoginFailed(LoginType.ST.typeName(), "", -1);
            return;
        }
        if (!manager.isSessionValid()) {
            listener.onLoginFailed(LoginType.ST.typeName(), "", -2);
            return;
        }
        LoginInfo info = manager.getLoginInfo();
        if (info == null) {
            listener.onLoginFailed(LoginType.ST.typeName(), "", -2);
            return;
        }
        // The ST login parameter is built from the current LoginInfo held by the manager.
        LoginParam param = LoginParamFactory.createStLoginParam(info);
        MainLoginViewModel model = new MainLoginViewModel();
        // The true flag is passed here and in handleSwitchLogin alike.
        model.login(true, param, listener);
    }

    @Override
    public void handleSwitchLogin(Bundle data, LoginListener listener) {
        AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            // Unlike the silent path, the uninitialized case here reports the message ErrorCode
            // gives for -1 instead of an empty one.
            listener.onLoginFailed(LoginType.ST.typeName(),
                ErrorCode.getMessage(-1), -1);
            return;
        }
        // A switch login builds its login parameters from the bundle alone and needs only init to
        // have run.
        LoginParam param = LoginParamFactory.fromBundle(data);
        MainLoginViewModel model = new MainLoginViewModel();
        model.login(true, param, listener);
    }

    @Override
    public Context getContext() {
        // Both handleLogin's fallback launch and channel callers get the context that init stores
        // in AccountContext.
        return AccountContext.getInstance().getContext();
    }

}
