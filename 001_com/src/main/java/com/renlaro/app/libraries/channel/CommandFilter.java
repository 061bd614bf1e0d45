package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

/**
 * 针对命令做出响应的元数据.
 */
public interface CommandFilter {
    /**
     * 是否接受处理消息.
     *
     * @param command 消息对象
     * @return true 业务模块接受处理, false 不响应消息
     */
    boolean accept(@NonNull CommandMessage command);
}
