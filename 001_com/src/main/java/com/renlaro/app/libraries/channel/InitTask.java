/*
 * One startup step: execute must report through its callback, and getTaskName names the step's
 * timing entry.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

/**
 * 应用初始化任务。
 */
public abstract class InitTask {

    protected abstract String getTaskName();

    protected abstract void execute(Application application, InitTaskCallback callback);

}
