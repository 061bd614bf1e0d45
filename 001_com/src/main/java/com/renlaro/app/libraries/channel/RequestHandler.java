package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

/**
 * Sends one request on a registered channel.
 */
public interface RequestHandler {

    /**
     * 发送请求
     */
    EmptyResponse2 execute2(@NonNull HttpClient builder);
}
