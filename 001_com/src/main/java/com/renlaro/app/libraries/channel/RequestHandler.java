/*
 * Sends one request and returns its response; registerChannel wraps one of these for each channel.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

public interface RequestHandler {

    /**
     * 发送请求
     */
    NetResponse execute(@NonNull HttpClient builder);
}
