/*
 * Lists the thread kinds a task may require: UI, background, network or file.
 */
package cn.gardero.accountsdk.base.taskpool;

public enum TaskMode {
    /**
     * 任务对线程类型要求（运行在UI线程）
     */
    UI,
    /**
     * 任务对线程类型要求（运行在BACKGROUND线程）
     */
    BACKGROUND,
    /**
     * 任务对线程类型要求（运行在NETWORK线程）
     */
    NETWORK,
    /**
     * 任务对线程类型要求（运行在FILE线程）
     */
    FILE
}
