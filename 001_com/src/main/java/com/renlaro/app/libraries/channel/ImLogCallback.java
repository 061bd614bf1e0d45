package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

/**
 * SDK 内部记录日志统一通过该接口输出.
 */
public interface ImLogCallback {

    /**
     * SDK 内部输出日志接口
     *
     * @param level     日志级别
     * @param message   日志信息
     * @param throwable 异常信息
     */
    void log(int level, String message, @Nullable Throwable throwable);
}
