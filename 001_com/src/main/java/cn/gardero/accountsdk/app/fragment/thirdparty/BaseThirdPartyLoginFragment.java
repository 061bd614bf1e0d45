package cn.gardero.accountsdk.app.fragment.thirdparty;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.gardero.accountsdk.app.R;
import cn.gardero.accountsdk.app.fragment.BaseAccountFragment;
import cn.gardero.accountsdk.app.fragment.LoginBundles;
import cn.gardero.accountsdk.app.fragment.model.BaseViewModel;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginType;

import com.renlaro.app.libraries.channel.ToastUtil;

/**
 * A third-party login page: shows the waiting layout, asks the third-party app to authorise (when
 * it is installed) and returns the outcome as the page's result bundle (1 success, 0 error,
 * -1 cancel).
 */
public abstract class BaseThirdPartyLoginFragment<T extends BaseViewModel> extends BaseAccountFragment<T> {

    private String appId;
    private String appSecret;
    private boolean requestPending;

    abstract String getLoginName();

    protected abstract LoginType getLoginType();

    protected abstract void startLogin(android.app.Activity activity, ThirdPartyLoginCallback listener);

    /**
     * The package of the third-party app that authorises the login.
     */
    protected abstract String getWechatPackage();

    @Override
    public int getLayoutId() {
        return R.layout.account_pullup_loading;
    }

    protected void setAppInfo(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getAppSecret() {
        return appSecret;
    }

    protected boolean isRequestPending() {
        return requestPending;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String type = getLoginType().typeName();
        if (!isAppInstalled()) {
            String message = getString(R.string.ac_login_third_party_not_installed, getLoginName());
            ToastUtil.showToast(message);
            finishWith(LoginBundles.toErrorBundle(type, message, -101));
            return;
        }
        requestPending = true;
        startLogin(getActivity(), new ThirdPartyLoginCallback() {
            @Override
            public void onLoginRequestError(String loginEntryName, String message) {
                finishWith(LoginBundles.toErrorBundle(type, message, -103));
            }

            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {
                finishWith(LoginBundles.toSuccessBundle(loginInfo));
            }

            @Override
            public void onLoginCancelled(String accountType) {
                finishWith(LoginBundles.toCancelBundle(type));
            }

            @Override
            public void onLoginFailed(String accountType, String message, int code) {
                finishWith(LoginBundles.toErrorBundle(type, message, code));
            }
        });
    }

    private boolean isAppInstalled() {
        try {
            return getContext() != null
                    && getContext().getPackageManager().getPackageInfo(getWechatPackage(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void finishWith(Bundle result) {
        requestPending = false;
        onResult(result);
        finishFragment();
    }
}
