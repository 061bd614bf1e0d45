/*
 * Asynchronous contract to send and check an SMS code for a mobile number; results come back
 * through Listener as success or failure details.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

public interface SmsApi {

    void requestSms(String mobile, Listener listener);

    void verifySms(String mobile, String smsCode, Listener listener);

    interface Listener {

        void onSuccess(Bundle bundle);

        void onFailure(String accountType, String errorMessage, int errorCode, Bundle bundle);
    }
}
