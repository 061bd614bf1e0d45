package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import cn.gardero.accountsdk.app.fragment.LoginBundles;
import cn.gardero.accountsdk.app.fragment.LoginViewType;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;

/**
 * Carrier one-tap login and bind pages (stand-in): without the carrier's auth SDK each page
 * answers at once with an error result, so the callers take their fallback (the SMS form).
 */
public class MobileAuthNavigator {

    private static final int CODE_NOT_AVAILABLE = -1;

    public static void openLoginPage(LoginViewType viewType, boolean cancelable, boolean extreme, ResultCallback callback) {
        answerUnavailable(callback);
    }

    public static void openBindPage(LoginViewType viewType, boolean cancelable, boolean extreme, ResultCallback callback) {
        answerUnavailable(callback);
    }

    private static void answerUnavailable(ResultCallback callback) {
        Bundle result = LoginBundles.toErrorBundle("mobile_auth", "运营商一键登录不可用", CODE_NOT_AVAILABLE);
        callback.onResult(result);
    }
}
