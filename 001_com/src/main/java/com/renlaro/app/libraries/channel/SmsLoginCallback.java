package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import cn.gardero.accountsdk.core.model.LoginParam;

/**
 * Steps of an SMS login that SmsLoginMachine reports, and the login it hands back to its owner.
 */
public interface SmsLoginCallback {

    void onIdle();

    void onRequestCode();

    void onSmsSending();

    void onCodeSent();

    void onCodeResent();

    void onVerifying();

    void onVerifyFailed();

    void onLoginCompleted();

    void onError(String errorMessage, int errorCode, Bundle data);

    void login(LoginParam param, LoginListener listener);
}
