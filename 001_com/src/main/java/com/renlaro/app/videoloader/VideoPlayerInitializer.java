/*
 * Startup task that, only in the main process, asks the shared video loader to check for the
 * player plugin. It reports success as soon as checkUpdate returns and in every process, so task
 * success says nothing about whether the plugin actually loaded.
 */
package com.renlaro.app.videoloader;

import android.app.Application;

import com.renlaro.app.libraries.base.ipc.ProcessRole;
import com.renlaro.app.libraries.channel.InitTask;
import com.renlaro.app.libraries.channel.InitTaskCallback;

/**
 * 提前将依赖的资源加载到本地
 *
 */

public class VideoPlayerInitializer extends InitTask {

    @Override
    protected void execute(Application application, InitTaskCallback callback) {

        if (ProcessRole.getInstance().isMainProcess()) {
            HostAppVideoLoader.getInstance(application).checkUpdate();
        }

        callback.onSuccess();
    }

    @Override
    protected String getTaskName() {
        return "VideoPlayerInitializer";
    }
}
