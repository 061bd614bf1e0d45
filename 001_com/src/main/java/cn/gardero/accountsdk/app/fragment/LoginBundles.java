/*
 * Encodes login outcomes as Bundles whose "result" int is 1 for success, 0 for error, -1 for
 * cancel and -2 for a switch of login method. createLoginCallback decodes those bundles back into
 * LoginListener calls.
 */
package cn.gardero.accountsdk.app.fragment;

import android.os.Bundle;

import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.core.model.LoginInfo;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.LoginListener;

public class LoginBundles {

    /**
     * Adapts a page result into LoginListener calls tagged with accountType. A -2 switch result
     * falls through the switch and produces no listener call.
     */
    public static ResultCallback createLoginCallback(final String accountType, final LoginListener listener) {
        return new ResultCallback() {
            @Override
            public void onResult(Bundle result) {
                if (listener == null) {
                    // With no listener there is nowhere to report, so the result is only logged
                    // when logging is enabled.
                    if (ChannelLogger.isEnabled()) {
                        ChannelLogger.logInfo("", "onResultCallback > loginCallback is NULL");
                    }

                    return;
                }

                // A null result is reported as a cancel, the same as result -1.
                if (result == null) {
                    listener.onLoginCancelled(accountType);
                    return;
                }

                // A bundle with no "result" key reads as -1 and is treated as a cancel.
                switch (result.getInt("result", -1)) {
                    case 1: {
                        LoginInfo loginInfo = LoginInfo.toObject(result);
                        listener.onLoginSuccess(loginInfo);
                        break;
                    }
                    case 0: {
                        String errorMessage = result.getString("errorMessage");
                        // A missing "errorCode" reads as 0.
                        int errorCode = result.getInt("errorCode");

                        listener.onLoginFailed(accountType, errorMessage, errorCode);
                        break;
                    }
                    case -1: {
                        listener.onLoginCancelled(accountType);
                        break;
                    }
                }
            }
        };
    }

    //登录成功
    public static Bundle toSuccessBundle(LoginInfo loginInfo) {
        // The login fields come from loginInfo.toBundle(), and the code 1 is added on top.
        Bundle result = loginInfo.toBundle();
        result.putInt("result", 1);

        return result;
    }

    //登录失败
    public static Bundle toErrorBundle(String accountType, String errorMsg, int errorCode) {
        // errorData is set to an empty string so readers of "errorData" get a value rather than
        // null.
        return toErrorBundleWithData(accountType, errorMsg, errorCode, "");
    }

    public static Bundle toErrorBundleWithData(String accountType, String errorMsg, int errorCode, String errorData) {
        Bundle errorResult = new Bundle();
        errorResult.putString("accountType", accountType);
        errorResult.putString("errorMessage", errorMsg);
        errorResult.putInt("errorCode", errorCode);
        errorResult.putString("errorData", errorData);
        // 0 marks the error case that createLoginCallback and MainLoginFragment look for.
        errorResult.putInt("result", 0);

        return errorResult;
    }

    //登录取消
    public static Bundle toCancelBundle(String accountType) {
        Bundle cancelResult = new Bundle();
        cancelResult.putString("accountType", accountType);
        cancelResult.putInt("result", -1);

        return cancelResult;
    }

    //切换登录方式
    public static Bundle toSwitchBundle(String fromAccountType, String toAccountType) {
        Bundle result = new Bundle();
        result.putString("accountType", fromAccountType);
        result.putInt("result", -2);
        result.putString("toAccountType", toAccountType);

        return result;
    }

    /**
     * A cancel with an empty account type, plus the cancel_by_pullup flag to mark how it was
     * cancelled.
     */
    public static Bundle toPullUpCancelBundle() {
        Bundle cancelResult = new Bundle();
        cancelResult.putString("accountType", "");
        cancelResult.putBoolean("cancel_by_pullup", true);
        cancelResult.putInt("result", -1);

        return cancelResult;
    }
}
