/*
 * Receives login errors from the channel layer, logs each one when channel logging is enabled, and
 * clears the stored login session for two specific error codes.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.CounterListener;
import com.renlaro.app.libraries.channel.LoginManager;

public class LoginErrorHandlerImpl implements CounterListener {

    private static final String TAG = "LoginErrorHandlerImpl";

    @Override
    public void notifyCount(String errMsg, int errCode) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logError(TAG, "handleLoginError errMsg:" + errMsg + ", errCode:" + errCode);
        }

        // Only 50051 and 50052 clear the session; any other code is at most logged.
        switch (errCode) {
            case 50051:
            case 50052:
                clearSession();
                break;

            default:
                break;
        }
    }

    private void clearSession() {
        LoginManager.clearSession();
    }
}
