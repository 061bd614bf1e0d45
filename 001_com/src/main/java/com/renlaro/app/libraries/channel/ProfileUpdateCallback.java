/*
 * Reports success or failure of an update, as passed to AccountService.logout.
 */
package com.renlaro.app.libraries.channel;

public interface ProfileUpdateCallback {

    /**
     * 更新成功后回调
     */
    void onSuccess();

    /**
     * 更新失败后回调
     */
    void onFailure();
}
