package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import cn.gardero.accountsdk.core.model.LoginParam;

/**
 * What the SMS login form's model tells its view: the code was sent (or not), the code was wrong,
 * and the login parameters to submit.
 */
public interface LoginCallback {

    void bindViewModel();

    void showSmsCodeInput();

    void showSmsInputOnly();

    void onSendCodeFailed(String errorMsg, int errorCode, Bundle bundle);

    void onVerifyError();

    void onLoginParam(LoginParam param, LoginListener listener);

    void onBackRequested();

    void onResume();

    void onPause();

    void onStop();
}
