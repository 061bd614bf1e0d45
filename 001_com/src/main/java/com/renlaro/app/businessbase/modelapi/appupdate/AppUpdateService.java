/*
 * Contract for checking for app updates, prompting on a manual check, and loading a patch from a
 * URL.
 */
package com.renlaro.app.businessbase.modelapi.appupdate;

import com.renlaro.app.libraries.channel.DataResultCallback;

public interface AppUpdateService {

    /**
     * 检查更新
     *
     * @param callback 收到更新信息后，用于进一步操作的callback
     */
    void checkUpdate(DataResultCallback<AppUpdateInfo> callback);

    /**
     * 手动检查更新，有更新时提示
     */
    void forceCheckUpdate();

    /**
     * 从给定地址下载补丁并预加载
     */
    void updateFromUrl(String url);

    /**
     * By default this is just the manual check that prompts when an update exists.
     */
    default void doUpdate() {
        forceCheckUpdate();
    }

}
