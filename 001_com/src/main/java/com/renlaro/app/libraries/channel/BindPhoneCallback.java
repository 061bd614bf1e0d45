/*
 * Reports a login outcome as success, coded error, or cancellation.
 */
package com.renlaro.app.libraries.channel;

public interface BindPhoneCallback {

    void onSuccess();

    void onError(String channelType, int errorCode, String errorMsg);

    void onCancel();
}
