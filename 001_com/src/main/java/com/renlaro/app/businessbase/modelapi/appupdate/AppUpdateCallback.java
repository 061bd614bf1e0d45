package com.renlaro.app.businessbase.modelapi.appupdate;

import com.renlaro.app.libraries.channel.DataCallback;

public interface AppUpdateCallback {

    /**
     * 发现新版本
     *
     * @param callback 收到更新信息后，用于进一步操作的callback
     */
    void onUpdateFound(DataCallback<AppUpdateInfo> callback);

    /**
     * 已经是最新版本
     */
    void onNoUpdate();

    /**
     * Called when the update check fails, instead of onUpdateFound or onNoUpdate.
     */
    void onError(String msg);

}
